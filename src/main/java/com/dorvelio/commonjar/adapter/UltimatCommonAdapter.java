/*
 * Adapts a list to UltimateRecyclerView rows and builds holders the same reflective way as
 * RecyclerCommonAdapter: the holder's first public constructor takes the inflated view, and each
 * declared field gets the view whose id is named after it. Header support is stubbed, with id 0
 * for every position and no header holder, while getItem allows for a custom header view at
 * position 0. The data list is public and changed in place, with each change followed by
 * notifyDataSetChanged.
 */
package com.dorvelio.commonjar.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.dorvelio.commonjar.activity.BaseActivity;
import com.dorvelio.commonjar.network.BFImageCache;
import com.dorvelio.commonjar.network.SingleRequestQueue;
import com.dorvelio.commonjar.utils.RUtils;
import com.dorvelio.commonjar.utils.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: UltimatCommonAdapter
 * @describe:(通用universal RecyclerView适配器)
 */
public abstract class UltimatCommonAdapter<T, K extends UltimateRecyclerviewViewHolder>
		extends UltimateViewAdapter {
	protected BaseActivity activity;
	private Class<?> holderCls;
	private Class<?> rCls;
	private int resId;// 布局文件id
	public List<T> data;
	public RequestQueue mQueue;
	public ImageLoader imageLoader;

	/**
	 * Sets up the same way as RecyclerCommonAdapter: the application's Volley queue, and a re-initialized
	 * shared BFImageCache.
	 */
	public UltimatCommonAdapter(BaseActivity activity, Class holderCls,
			Class<?> rCls, List<T> data, int resId) {
		this.activity = activity;
		this.data = data;
		this.resId = resId;
		this.holderCls = holderCls;
		this.rCls = rCls;
		mQueue = SingleRequestQueue.getRequestQueue(activity);
		BFImageCache.getInstance().initilize(activity);
		imageLoader = new ImageLoader(mQueue, BFImageCache.getInstance());
	}

	@Override
	public K onCreateViewHolder(ViewGroup parent) {
		// Passing parent with attachToRoot false gives the row the parent's layout params and
		// leaves attaching it to the RecyclerView.
		View v = LayoutInflater.from(activity).inflate(resId, parent, false);
		return buildHolder(v);
	}

	/**
	 * 初始化 holder
	 * 
	 * @param convertView
	 * @return
	 */
	private K buildHolder(View convertView) {
		K holder = null;
		try {
			final Constructor<?> cc = holderCls.getConstructors()[0];
			holder = (K) cc.newInstance(convertView);
			Field[] fs = holderCls.getDeclaredFields();
			for (Field f : fs) {
				String name = f.getName();
				f.setAccessible(true);
				f.set(holder, convertView.findViewById(RUtils.getId(name, rCls)));
			}
		} catch (Exception e) {
			throw new RuntimeException("holder初始化出错    " + e);
		}

		return holder;
	}

	@Override
	public int getAdapterItemCount() {
		// Counts only data items; a null list counts as zero.
		return data == null ? 0 : data.size();
	}

	@Override
	public long generateHeaderId(int position) {
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		return null;
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder,
			int position) {

	}

	public T getItem(int pos) {
		int index = pos;
		// With a custom header at position 0, adapter position 3 maps to data index 2.
		if (getCustomHeaderView() != null) {
			index = pos - 1;
		}
		return data.get(index);
	}

	public void addItems(List<T> extras) {
		if (!Utils.isEmpty(extras)) {
			// Null or empty extras are ignored, with no notification.
			data.addAll(extras);
			notifyDataSetChanged();
		}
	}

	public void removeAll() {
		data.clear();
		notifyDataSetChanged();
	}

	/**
	 * 替换item
	 */
	public void replace(T e, int position) {
		if (!Utils.isEmpty(data)) {
			// Removing and then adding at the same index keeps size and order; an index out of
			// range throws.
			data.remove(position);
			data.add(position, e);
			notifyDataSetChanged();
		}
	}

	public void remove(int position) {
		if (!Utils.isEmpty(data)) {
			data.remove(position);
			notifyDataSetChanged();
		}
	}

	public ArrayList<T> getAll() {
		// Returns a copy, so changes to the returned list leave the adapter's data alone.
		return new ArrayList<T>(data);
	}
}
