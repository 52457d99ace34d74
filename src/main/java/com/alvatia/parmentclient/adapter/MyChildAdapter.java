/*
 * Backs an expandable list of children grouped under titles, where each child entry is the string
 * "name,avatar,uid" and each group title is a key into rows. Row views show the name and the
 * avatar. In type 1 they also show a checkbox that adds or removes "student_" plus the uid in the
 * static FragmentContact.names, so selections are shared with that fragment and survive view
 * recycling.
 */
package com.alvatia.parmentclient.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatia.parmentclient.R;
import com.alvatia.parmentclient.chat.chatui.fragment.FragmentContact;
import com.alvatia.parmentclient.constant.Const;
import com.dorvelio.commonjar.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 我的孩子列表，条目为 "名字,头像,uid"
 * type 0 隐藏复选框，type 1 显示复选框，用于选择群聊成员
 */
public class MyChildAdapter extends BaseExpandableListAdapter {
	Context context;
	int type;
	/**
	 * Group titles in display order; each title must be a key in rows, or getChild and
	 * getChildrenCount fail on a null lookup.
	 */
	List<String> groups;
	/**
	 * Maps each group title to its child entries.
	 */
	Map<String, List<String>> rows;

	public MyChildAdapter(FragmentActivity clazz, int type, List<String> groups, Map<String, List<String>> rows) {
		super();
		this.context = clazz;
		this.type = type;
		this.groups = groups;
		this.rows = rows;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return rows.get(groups.get(groupPosition)).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The split is positional, so an entry needs all three fields and no comma inside the name
		// or path; "Tom,img/a.png,15" gives name Tom, avatar img/a.png and uid 15.
		String info[] = ((String) getChild(groupPosition, childPosition)).split(",");
		String name = info[0];
		String url = info[1];
		final String uid = info[2];

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.layout_mychildrenitem, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.name_textview);
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
		CircleImageView img = (CircleImageView) convertView.findViewById(R.id.ni_header);

		// Type 0 hides the checkbox, but its checked state is still restored below.
		cb.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
		tv.setText(name);
		ImageLoader.getInstance().displayImage(Const.DOMAIN + url, img);

		// The old listener is removed before setChecked; otherwise restoring state on a recycled
		// row would fire the listener bound to another uid and add or remove the wrong entry.
		cb.setOnCheckedChangeListener(null);
		// The checked state comes from the shared names, not from the recycled view.
		cb.setChecked(FragmentContact.names.contains("student_" + uid));
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					FragmentContact.names.add("student_" + uid);
				} else {
					FragmentContact.names.remove("student_" + uid);
				}
			}
		});
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return rows.get(groups.get(groupPosition)).size();
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.layout_parent, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.parent_textview);
		ImageView iv_parent = (ImageView) convertView.findViewById(R.id.iv_parent);
		tv.setText(groups.get(groupPosition));
		// The arrow icon follows the group's expanded state each time the view is bound.
		iv_parent.setImageResource(isExpanded ? R.drawable.icon_down_triangle : R.drawable.icon_up_triangle);
		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
