/*
 * Makes an ExpandableListView as tall as all its shown rows so that it can sit in a scrolling
 * parent. setListViewHeight sizes the list at once. On the first call for a list it also adds a
 * global layout listener that sizes the list again after every layout. fitted remembers which
 * lists already have that listener, using weak keys so the set does not keep dropped lists alive.
 */
package com.alvatia.parmentclient.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class ListUtils {

	/** 已经跟随内容调整高度的列表 */
	private static final Set<ExpandableListView> fitted =
			Collections.newSetFromMap(new WeakHashMap<ExpandableListView, Boolean>());

	/**
	 * 计算ExpandableListView的高度: every group row and the child rows of expanded groups are
	 * measured, and the list is set to their sum plus the dividers between them, so it shows all
	 * rows inside a ScrollView. The height follows later changes too (data arriving, groups
	 * expanded or collapsed, a new adapter), measured again after each layout.
	 */
	public static void setListViewHeight(final ExpandableListView listView) {
		fit(listView);
		// add returns false for a list already in the set, so repeated calls do not stack
		// listeners.
		if (fitted.add(listView)) {
			listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					fit(listView);
				}
			});
		}
	}

	private static void fit(ExpandableListView listView) {
		ExpandableListAdapter adapter = listView.getExpandableListAdapter();
		// Without an adapter the current height is left untouched.
		if (adapter == null) {
			return;
		}
		// Before the first layout the width is 0, so rows are measured with no width limit. The
		// layout listener measures them again once the real width is known.
		int widthSpec = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		int rows = 0;
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			boolean expanded = listView.isGroupExpanded(i);
			// Passing null as the convertView inflates a fresh row for every measurement.
			View groupItem = adapter.getGroupView(i, expanded, null, listView);
			groupItem.measure(widthSpec, heightSpec);
			totalHeight += groupItem.getMeasuredHeight();
			rows++;
			if (expanded) {
				int childCount = adapter.getChildrenCount(i);
				for (int j = 0; j < childCount; j++) {
					View childItem = adapter.getChildView(i, j, j == childCount - 1, null, listView);
					childItem.measure(widthSpec, heightSpec);
					totalHeight += childItem.getMeasuredHeight();
					rows++;
				}
			}
		}
		// Dividers sit only between rows. For example, 3 groups with one expanded to 2 children
		// make 5 rows and 4 dividers; at 40px per row and a 1px divider that is 200 + 4 = 204.
		if (rows > 0) {
			totalHeight += listView.getDividerHeight() * (rows - 1);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Parameters are set only when the height changes, because setLayoutParams starts another
		// layout and fires the listener again. Equal heights end that loop.
		if (params.height != totalHeight) {
			params.height = totalHeight;
			listView.setLayoutParams(params);
		}
	}
}
