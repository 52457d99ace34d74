/*
 * Shows a list of items in a RecyclerView, with each row's contents filled in by a subclass
 * through bindData. Rows come from activity.makeView(resId). buildHolder then builds the holder by
 * reflection and injects into each field the holder declares the view whose id RUtils.getId
 * resolves from that field's name and rCls. The constructor keeps the given list without copying,
 * so the add, remove and reload methods change the caller's list and then call
 * notifyDataSetChanged.
 */
package com.dorvelio.commonjar.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.dorvelio.commonjar.activity.BaseActivity;
import com.dorvelio.commonjar.network.BFImageCache;
import com.dorvelio.commonjar.network.SingleRequestQueue;
import com.dorvelio.commonjar.utils.RUtils;
import com.dorvelio.commonjar.utils.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

/**
 * @ClassName: RecyclerCommonAdapter
 * @Description:(通用RecyclerView适配器)
 */
public abstract class RecyclerCommonAdapter<E, K extends RecyclerView.ViewHolder>
		extends RecyclerView.Adapter<K> {
	protected BaseActivity activity;
	private Class<?> holderClass;
	private Class<?> rCls;
	private int resId;// 布局文件id
	private List<E> data;
	public RequestQueue mQueue;
	public ImageLoader imageLoader;

	/**
	 * Each adapter uses the application's one Volley queue. It also re-initializes the shared image cache,
	 * which replaces that cache's in-memory map.
	 */
	public RecyclerCommonAdapter(BaseActivity activity, Class<?> holderClass,
			Class<?> rCls, List<E> data, int resId) {
		super();

		this.activity = activity;
		this.data = data;
		this.resId = resId;
		this.holderClass = holderClass;
		this.rCls = rCls;
		mQueue = SingleRequestQueue.getRequestQueue(activity);
		BFImageCache.getInstance().initilize(activity);
		imageLoader = new ImageLoader(mQueue, BFImageCache.getInstance());
	}

	/**
	 * 绑定数据
	 * 
	 * @param holder
	 * @param item
	 */
	public abstract void bindData(K holder, E item);

	@Override
	public K onCreateViewHolder(ViewGroup parent, int viewType) {
		// parent and viewType are unused, so every row gets the same layout.
		return buildHolder(activity.makeView(resId));
	}

	@Override
	public void onBindViewHolder(K holder, int position) {
		bindData(holder, data.get(position));
	}

	@Override
	public int getItemCount() {
		return data == null ? 0 : data.size();
	}

	private K buildHolder(View convertView) {
		K holder = null;
		try {
			// Element 0 of getConstructors is called with the row view as its only argument; a
			// holder with no public constructor, or one with another signature, fails here and is
			// rethrown below as a RuntimeException.
			Constructor<?> cc = holderClass.getConstructors()[0];
			holder = (K) cc.newInstance(convertView);
			// Only fields declared in the holder class itself are filled, whatever their type: a
			// field named title gets convertView.findViewById of the id resolved for title.
			Field[] fs = holderClass.getDeclaredFields();
			// 按字段名查找同名的视图 id 并注入
			for (Field f : fs) {
				String name = f.getName();
				f.setAccessible(true);
				f.set(holder, convertView.findViewById(RUtils.getId(name,
						rCls)));
			}
		} catch (Exception e) {
			throw new RuntimeException("holder初始化出错    " + e);
		}

		return holder;
	}

	public void addItems(List<E> extras) {
		if (!Utils.isEmpty(extras)) {
			// Inserting at getItemCount() appends to the end; null or empty extras change nothing
			// and send no notification.
			data.addAll(getItemCount(), extras);
			notifyDataSetChanged();
		}
	}

	public void addItems(List<E> extras, int local) {
		if (!Utils.isEmpty(extras)) {
			data.addAll(local, extras);
			notifyDataSetChanged();
		}
	}

	public void addItem(E extras, int local) {
		data.add(local, extras);
		notifyDataSetChanged();
	}

	public void reload(List<E> newData) {
		// The old items are cleared before the new ones are appended through addItems; the list is
		// told even when no new item comes.
		data.clear();
		addItems(newData);
		notifyDataSetChanged();
	}

	public void refresh() {
		if (!Utils.isEmpty(data)) {
			notifyDataSetChanged();
		}
	}

	public void remove(int position) {
		// remove(E) drops the first equal element, so with duplicates an earlier equal item goes
		// rather than the one at this position.
		E e = getItem(position);
		remove(e);
	}

	public E getItem(int position) {
		// A null or empty list yields null instead of throwing; a non-empty list still throws for
		// an index out of range.
		return !Utils.isEmpty(data) ? data.get(position) : null;
	}

	public void remove(E item) {
		data.remove(item);
		notifyDataSetChanged();
	}

	public void removeAll() {
		data.clear();
		notifyDataSetChanged();
	}
}
