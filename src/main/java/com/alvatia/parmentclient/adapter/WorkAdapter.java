/*
 * Adapter that shows WorkVo homework tasks. Each row shows the task name, course and teacher,
 * start lesson and exercise count, a coloured completion status and a remaining count. The list is
 * supplied by reference through setDataSource or addDataSource, and removeAll and removeItem edit
 * it in place.
 */
package com.alvatia.parmentclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvatia.parmentclient.R;
import com.alvatia.parmentclient.vo.WorkVo;
import com.dorvelio.commonjar.activity.BaseActivity;
import com.dorvelio.commonjar.widget.CircleImageView;

import java.util.List;

public class WorkAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Null until a data source is set, so removeAll and removeItem need one first.
	 */
	private List<WorkVo> vo;
	BaseActivity activity;

	public WorkAdapter(FragmentActivity activity) {
		context = activity;
	}

	public void removeAll() {
		vo.clear();
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		vo.remove(position);
		notifyDataSetChanged();
	}

	public void setDataSource(List<WorkVo> _obj) {
		vo = _obj;
		notifyDataSetChanged();
	}

	/**
	 * Every branch ends by replacing the list with _obj and notifying. _obj must not be null,
	 * because its size is read first.
	 */
	public void addDataSource(List<WorkVo> _obj) {
		if (_obj.size() == 0) {
			vo = _obj;
			notifyDataSetChanged();
		} else if (vo == null) {
			setDataSource(_obj);
		} else {
			vo = _obj;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return vo != null ? vo.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when no list is set or the position is past the end. getView only asks for
		// positions below getCount.
		return vo != null && position < vo.size() ? vo.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder {
		RelativeLayout rl_item;
		CircleImageView ni_header;
		TextView tv_name;
		TextView tv_course_info;
		TextView tv_desc;
		TextView tv_status;
		TextView tv_last_time;
	}

	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
		Holder holder = null;
		// A row is inflated only when none is recycled, and the holder in the tag saves repeated
		// lookups.
		if (itemView == null) {
			holder = new Holder();
			itemView = LayoutInflater.from(context).inflate(
					R.layout.item_work, null);
			holder.ni_header = (CircleImageView) itemView.findViewById(R.id.ni_header);
			holder.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			holder.tv_course_info = (TextView) itemView.findViewById(R.id.tv_course_info);
			holder.tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
			holder.tv_status = (TextView) itemView.findViewById(R.id.tv_status);
			holder.tv_last_time = (TextView) itemView.findViewById(R.id.tv_last_time);
			holder.rl_item = (RelativeLayout) itemView.findViewById(R.id.rl_item);
			itemView.setTag(holder);
		} else
			holder = (Holder) itemView.getTag();
		final WorkVo item = (WorkVo) getItem(position);
		holder.tv_name.setText(item.getTask_name());
		// For example, course "C" and teacher "T" give "课程:C   老师:T".
		holder.tv_course_info.setText("课程:" + item.getCourse_name() + "   老师:" + item.getName());
		holder.tv_desc.setText("课节:" + item.getStart_lesson_num() + "   数目:" + item.getExercise_num());
		// Only state "2" counts as completed, shown in orange #f68720. Any other value, including
		// null, shows as not completed in grey #9d9d9d. Both branches set text and colour so
		// recycled rows never keep stale values.
		if ("2".equals(item.getState())) {
			holder.tv_status.setText("已完成");
			holder.tv_status.setTextColor(Color.parseColor("#f68720"));
		} else {
			holder.tv_status.setText("未完成");
			holder.tv_status.setTextColor(Color.parseColor("#9d9d9d"));
		}
		// The remaining count is total_score minus start_lesson_num. For example, 10 and 3 show
		// "剩余:7", and a start lesson above the total gives a negative number.
		holder.tv_last_time.setText("剩余:" + (item.getTotal_score() - item.getStart_lesson_num()));
		
		holder.rl_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("kkkk", item.toString() + "=====");
			}
		});
		return itemView;
	}

}
