/*
 * Shows a paged list of the bound child's courses, filtered by a course type and a status that the
 * user picks from two drop-down popups. Every load goes through query. It posts a page size of 10,
 * the current pageNum, the filter values held in the tags of tv_grade and tv_status, and the child
 * id from shared preferences, then appends the rows it gets back and advances pageNum.
 * Pull-to-refresh and every filter pick reset pageNum to 1 and call query(true), while stopping at
 * the bottom of the list calls query(false) for the next page. query calls toString on both tags,
 * so each view needs a non-null tag before the first load in setListener.
 */
package com.alvatia.parmentclient.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvatia.parmentclient.R;
import com.alvatia.parmentclient.adapter.CourseAdapter;
import com.alvatia.parmentclient.utils.HttpUtils;
import com.alvatia.parmentclient.vo.StudyVo;
import com.dorvelio.commonjar.fragment.BaseFragment;
import com.dorvelio.commonjar.network.PostParams;
import com.dorvelio.commonjar.network.RespJSONArrayListener;
import com.dorvelio.commonjar.utils.GsonTools;
import com.dorvelio.commonjar.utils.SpUtil;
import com.dorvelio.commonjar.utils.Utils;
import com.dorvelio.commonjar.xutils.view.annotation.ViewInject;
import com.dorvelio.commonjar.xutils.view.annotation.event.OnClick;

import java.util.List;

import org.json.JSONArray;

public class CourseTitleFragment extends BaseFragment {

	@ViewInject(R.id.list)
	private ListView list;
	@ViewInject(R.id.swipe_container)
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Created in setListener before the first query; query only appends to it through
	 * addDataSource.
	 */
	private CourseAdapter adapter;
	/**
	 * A 1-based page index sent as now_size. It advances only after a non-empty response, so an
	 * empty page leaves it unchanged and the next bottom scroll asks for the same page again.
	 */
	private int pageNum = 1;

	@ViewInject(R.id.tv_grade)
	private TextView tv_grade;
	@ViewInject(R.id.tv_status)
	private TextView tv_status;
	@ViewInject(R.id.ll_container)
	private LinearLayout ll_container;
	@ViewInject(R.id.tv_tips)
	private TextView tv_tips;

	/**
	 * The status popup's view and window are built on the first open and reused afterwards; a null
	 * view means the popup has not been built yet.
	 */
	private View popupViewStatus;
	private PopupWindow popupWindowStatus;

	/**
	 * The type filter popup's view and window are built lazily in the same way by showGradeWindow.
	 */
	private View popupViewGrade;
	private PopupWindow popupWindowGrade;

	@Override
	protected int setLayoutResID() {
		return R.layout.fragment_coursetitle;
	}

	@Override
	protected void setListener() {
		adapter = new CourseAdapter(activity);
		list.setAdapter(adapter);
		// 滑到底部停下时加载下一页
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads only once scrolling has stopped with the last row on screen. For example,
				// with 10 rows loaded, getCount() - 1 is 9, so the request fires when position 9
				// is the last visible one.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					// false skips the loading dialog, and an empty result then leaves the rows
					// already shown in place.
					query(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reset before the call so the refresh asks for page 1.
				pageNum = 1;
				query(true);
				// The spinner is stopped right after the request starts; getResp and doFailed also
				// stop it when the reply arrives.
				mSwipeLayout.setRefreshing(false);
			}
		});
		mSwipeLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		mSwipeLayout.setDistanceToTriggerSync(20);// 在少于多少像素后触发刷新
		mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);// 改变mSwipeLayout直径的大小.有两种预定义大小：DEFAULT和LARGE.

		// Initial load of page 1 with the dialog shown.
		pageNum = 1;
		query(true);
	}

	@OnClick(R.id.ll_grade)
	void selectGrade(View view) {
		showGradeWindow();
	}

	@OnClick(R.id.ll_status)
	void selectStatus(View view) {
		showStatusWindow();
	}

	/**
	 * isFirst marks a fresh load: it shows the activity's dialog, and on an empty response it
	 * swaps the list for tv_tips. On success the parsed StudyVo rows are appended and pageNum goes
	 * up by one, so after pages 1 and 2 both return rows, the next request sends now_size 3. On
	 * failure only the refresh spinner is stopped.
	 */
	private void query(final boolean isFirst) {
		if (isFirst) {
			activity.showDialog();
		}
		PostParams params = new PostParams();
		params.put("page_size", "10");
		params.put("now_size", pageNum+"");
		// The filters travel as the views' tag strings; the All choices set an empty tag, which is
		// sent as is.
		params.put("course_type_id", tv_grade.getTag().toString());
		// Child id stored under child_client_uid in the parment_client_sp preferences.
		params.put("student_id", new SpUtil(activity, "parment_client_sp").getStringValue("child_client_uid"));
		params.put("state_id", tv_status.getTag().toString());

		HttpUtils.queryOrderList(activity, params, new RespJSONArrayListener(activity) {

			@Override
			public void getResp(JSONArray obj) {
				mSwipeLayout.setRefreshing(false);
				List<StudyVo> data = GsonTools.getList(obj, StudyVo.class);
				if (!Utils.isEmpty(data)) {
					tv_tips.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
					adapter.addDataSource(data);
					pageNum++;
				}else {
					// An empty later page keeps the loaded rows visible; only a fresh load
					// switches to the empty-state tips.
					if (isFirst) {
						tv_tips.setVisibility(View.VISIBLE);
						list.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void doFailed() {
				mSwipeLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * On the first call, builds the status popup and wires every option to set tv_status's label
	 * and tag, dismiss the popup, and reload from page 1. Every call then toggles the popup below
	 * ll_container.
	 */
	private void showStatusWindow() {
		if (popupViewStatus == null) {
			popupViewStatus = activity.makeView(R.layout.window_course_status);
			popupWindowStatus = new PopupWindow(popupViewStatus, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popupWindowStatus.setFocusable(true);

			popupWindowStatus.setOutsideTouchable(true);
			// With outside touch enabled, giving the window a background drawable lets taps
			// outside it close the popup.
			popupWindowStatus.setBackgroundDrawable(new BitmapDrawable());

			LinearLayout window = (LinearLayout) popupViewStatus.findViewById(R.id.ll_window);
			LinearLayout content = (LinearLayout) popupViewStatus.findViewById(R.id.ll_content);

			TextView tv_all = (TextView) popupViewStatus.findViewById(R.id.tv_all);
			TextView tv_wait = (TextView) popupViewStatus.findViewById(R.id.tv_wait);
			TextView tv_ing = (TextView) popupViewStatus.findViewById(R.id.tv_ing);
			TextView tv_finish = (TextView) popupViewStatus.findViewById(R.id.tv_finish);
			TextView tv_cancel = (TextView) popupViewStatus.findViewById(R.id.tv_cancel);
			// 全部
			tv_all.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_status.setText("全部");
					// An empty tag sends an empty state_id, which is the All choice.
					tv_status.setTag("");
					popupWindowStatus.dismiss();
					pageNum = 1;
					query(true);
				}
			});
			// 待开课
			tv_wait.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_status.setText("待开课");
					// The tag, not the label, is what query sends as state_id.
					tv_status.setTag("4");
					popupWindowStatus.dismiss();
					pageNum = 1;
					query(true);
				}
			});
			// 进行中
			tv_ing.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_status.setText("进行中");
					tv_status.setTag("5");
					popupWindowStatus.dismiss();
					pageNum = 1;
					query(true);
				}
			});
			// 已完成
			tv_finish.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_status.setText("已完成");
					tv_status.setTag("6");
					popupWindowStatus.dismiss();
					pageNum = 1;
					query(true);
				}
			});
			// 已取消
			tv_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_status.setText("已取消");
					tv_status.setTag("7");
					popupWindowStatus.dismiss();
					pageNum = 1;
					query(true);
				}
			});
			// Taps on the outer container and on the content area only close the popup and leave
			// the filter unchanged.
			window.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindowStatus.dismiss();
				}
			});
			content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindowStatus.dismiss();
				}
			});
		}

		// Tapping the header again while the popup is open closes it instead of reopening it.
		if (popupWindowStatus.isShowing()) {
			popupWindowStatus.dismiss();
		} else {
			popupWindowStatus.showAsDropDown(ll_container);
		}
	}

	/**
	 * Works like showStatusWindow, but for the course type filter: its three options set
	 * tv_grade's label and tag, which query sends as course_type_id, and each pick reloads from
	 * page 1.
	 */
	private void showGradeWindow() {
		if (popupViewGrade == null) {
			popupViewGrade = activity.makeView(R.layout.window_select_grade);
			popupWindowGrade = new PopupWindow(popupViewGrade, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popupWindowGrade.setFocusable(true);

			popupWindowGrade.setOutsideTouchable(true);
			popupWindowGrade.setBackgroundDrawable(new BitmapDrawable());

			LinearLayout window = (LinearLayout) popupViewGrade.findViewById(R.id.ll_window);
			LinearLayout content = (LinearLayout) popupViewGrade.findViewById(R.id.ll_content);

			TextView tv_all = (TextView) popupViewGrade.findViewById(R.id.tv_all);
			TextView tv_grade1 = (TextView) popupViewGrade.findViewById(R.id.tv_grade1);
			TextView tv_grade2 = (TextView) popupViewGrade.findViewById(R.id.tv_grade2);

			tv_all.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_grade.setText("全部");
					// Empty tag sends an empty course_type_id for All.
					tv_grade.setTag("");
					popupWindowGrade.dismiss();
					pageNum = 1;
					query(true);
				}
			});
			tv_grade1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_grade.setText("一对一");
					tv_grade.setTag("1");
					popupWindowGrade.dismiss();
					pageNum = 1;
					query(true);
				}
			});
			tv_grade2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_grade.setText("班组课程");
					tv_grade.setTag("2");
					popupWindowGrade.dismiss();
					pageNum = 1;
					query(true);
				}
			});
			// Outside and content taps only dismiss, leaving the type filter as it was.
			window.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindowGrade.dismiss();
				}
			});
			content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindowGrade.dismiss();
				}
			});
		}

		if (popupWindowGrade.isShowing()) {
			popupWindowGrade.dismiss();
		} else {
			popupWindowGrade.showAsDropDown(ll_container);
		}
	}
}
