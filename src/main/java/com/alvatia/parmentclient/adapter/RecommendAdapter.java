/*
 * Adapter that shows students as a portrait and nickname. The nickname comes from each
 * ListStudentForApplyVo. The portrait is loaded with Universal Image Loader from Const.DOMAIN plus
 * the item's portrait path. The list is replaced through setDataSource or addDataSource and read
 * by position in getView.
 */
package com.alvatia.parmentclient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvatia.parmentclient.constant.Const;
import com.alvatia.parmentclient.R;
import com.alvatia.parmentclient.vo.ListStudentForApplyVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dorvelio.commonjar.widget.CircleImageView;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {
	List<ListStudentForApplyVo> listStudentForApply_data;
	Context context;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageLoaderOptions;

	public RecommendAdapter(FragmentActivity activity) {
		context = activity;
	}

	public void setDataSource(List<ListStudentForApplyVo> _obj) {
		listStudentForApply_data = _obj;
		notifyDataSetChanged();
	}

	/**
	 * _obj must not be null, because size() is called first. Every path ends by storing _obj as
	 * the whole list and notifying, so nothing is appended.
	 */
	public void addDataSource(List<ListStudentForApplyVo> _obj) {// 调用数据源更新

		if (_obj.size() == 0) {
			listStudentForApply_data = _obj;
			notifyDataSetChanged();
		} else if (_obj == null) {
			setDataSource(_obj);
		} else
		// 直接进行修改
		{
			listStudentForApply_data = _obj;
			notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the view shows nothing before data arrives.
		return listStudentForApply_data == null ? 0 : listStudentForApply_data.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no null or range check here, so callers must pass a position below getCount.
		return listStudentForApply_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		mImageLoader = ImageLoader.getInstance();
		mImageLoader
				.init(ImageLoaderConfiguration.createDefault(context));
		// The loader shows the same placeholder while loading and on failure, and caches in both
		// memory and disk. RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, halving
		// bitmap memory.
		mImageLoaderOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultpicturebackground) // 设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.defaultpicturebackground) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// The row is inflated only when no recycled view is passed in, and its holder is kept in
		// the tag for reuse.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.recommend_item, null);
			holder.circleImageView = (CircleImageView) convertView
					.findViewById(R.id.ni_header);
			holder.mNameTV = (TextView) convertView
					.findViewById(R.id.name_textView);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		holder.mNameTV
				.setText(listStudentForApply_data.get(position).getNick_name());
		// The URL is plain concatenation with no separator added. A portrait of "/img/a.png"
		// yields Const.DOMAIN + "/img/a.png", so the path must carry its own leading slash if the
		// domain lacks a trailing one.
		mImageLoader.displayImage(Const.DOMAIN + listStudentForApply_data.get(position).getPortrait(), holder.circleImageView, mImageLoaderOptions);
		holder.circleImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		return convertView;
	}

	class Holder {
		TextView mNameTV;
		CircleImageView circleImageView;
	}

}
