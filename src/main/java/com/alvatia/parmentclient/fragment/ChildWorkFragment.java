/*
 * Shows a paged list of the selected child's tasks, filtered by subject, deadline and status.
 * setListener wires the adapter, the bottom-of-list paging and pull-to-refresh, then loads the
 * first page. The three filters live as tags on the header TextViews. Every filter change writes a
 * tag, resets pageNum to 1 and calls query(true). query sends the current page and the three tags
 * to HttpUtils.queryTask. It appends any rows it gets back and advances pageNum only when rows
 * arrive. The subject and status popups are built lazily once, then toggled on each tap.
 */
package com.alvatia.parmentclient.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvatia.parmentclient.R;
import com.alvatia.parmentclient.adapter.WorkAdapter;
import com.alvatia.parmentclient.utils.HttpUtils;
import com.alvatia.parmentclient.utils.SimpleUtils;
import com.alvatia.parmentclient.utils.TimePickerCallBack;
import com.alvatia.parmentclient.vo.WorkVo;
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

/**
 * 作业
 */
public class ChildWorkFragment extends BaseFragment {
    /**
     * 科目
     */
    @ViewInject(R.id.tv_subject)
    private TextView tv_subject;
    /**
     * 时间
     */
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    /**
     * 状态
     */
    @ViewInject(R.id.tv_status)
    private TextView tv_status;

    /**
     * 状态选择窗口
     */
    private PopupWindow popupWindowStatus;
    /**
     * 状态选择展示view
     */
    private View popupViewStatus;
    /**
     * 科目选择窗口
     */
    private PopupWindow popupWindowDay;
    /**
     * 科目选择展示view
     */
    private View popupViewDay;
    /**
     * 页面容器
     */
    @ViewInject(R.id.ll_container)
    private LinearLayout ll_container;
    /**
     * 未找到数据时的提示
     */
    @ViewInject(R.id.tv_tips)
    private TextView tv_tips;
    /**
     * Pull-to-refresh wrapper around the list; its spinner is cleared both in onRefresh and in the
     * query callbacks.
     */
    @ViewInject(R.id.swipe_container)
    private SwipeRefreshLayout mSwipeLayout;
    @ViewInject(R.id.list)
    private ListView list;
    /**
     * 当前页码
     */
    private int pageNum = 1;
    /**
     * Shared by every page load: query appends results to it through addDataSource, so it must
     * exist before the first query.
     */
    private WorkAdapter adapter;
    @Override
    protected void setListener() {
        // The adapter is created here rather than at declaration because activity is only usable
        // once the fragment is attached.
        adapter=new WorkAdapter(activity);
        list.setAdapter(adapter);
        // 滑到底部停下时加载下一页
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling has stopped and the last row is visible.
                // For example, with 10 rows and last visible position 9, this fires. Passing false
                // skips the progress dialog and leaves the list untouched if the page is empty.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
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
                // The page is reset before querying so the request asks for now_size 1.
                pageNum = 1;
                query(true);
                // The spinner is cleared right away, without waiting for the response; getResp and
                // doFailed clear it again.
                mSwipeLayout.setRefreshing(false);
            }
        });
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeLayout.setDistanceToTriggerSync(20);// in dips
        mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
        // The initial load always starts at page 1 with the dialog shown.
        pageNum=1;
        query(true);
    }

    @OnClick(R.id.ll_status)
    private void status(View view) {
        showStatusWindow();
    }
    /**
     * 获取作业列表
     *
     * @param isFirst 是否是第一次进入 或下拉刷新
     */
    private void query(boolean isFirst) {
        if (isFirst) {
            activity.showDialog();
        }
        PostParams params = new PostParams();
        // Page size is fixed at 10 and now_size carries pageNum. After two successful loads
        // pageNum is 3, so the next scroll asks for now_size 3.
        params.put("page_size", "10");
        params.put("now_size", pageNum + "");
        /*增加的 子女id*/
        params.put("student_id", new SpUtil(activity, "parment_client_sp").getStringValue("child_client_uid"));
        // Each filter is read from a view tag with toString. All three views must carry a non-null
        // tag before the first query, or this line throws NullPointerException. "All" stores an
        // empty string, which is sent as is.
        params.put("subject_id", tv_subject.getTag().toString());//科目代号    1.化学  2.语文  3.数学  4.音乐  5物理  6英语   7生物
        // The value is whatever tag tv_time carries; tv_time is the view handed to
        // SimpleUtils.pickDate in selectTime.
        params.put("deadline", tv_time.getTag().toString());//最后一次需要完成的日期
        params.put("state", tv_status.getTag().toString());//状态 ==0    未知     1, 已领取  2 ,已打印,3.已寄出,   4待开课   5进行中  6已完成?  7已取消?   null.或者不传值.则为是查询所有
        HttpUtils.queryTask(activity, params, new RespJSONArrayListener(activity) {
            @Override
            public void getResp(JSONArray obj) {
                mSwipeLayout.setRefreshing(false);
                List<WorkVo> data = GsonTools.getList(obj, WorkVo.class);
                // If rows arrive, they are appended, pageNum advances and the list is shown. If
                // the first load or a refresh is empty, the tip replaces the list. An empty scroll
                // load changes nothing and leaves pageNum as is, so the next scroll asks for the
                // same page again.
                if (!Utils.isEmpty(data)) {
                    adapter.addDataSource(data);
                    pageNum++;
                    tv_tips.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                } else if (isFirst) {
                    //第一次进入未找到
                    tv_tips.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                }
            }

            @Override
            public void doFailed() {
                // On failure only the spinner is cleared; pageNum and the list stay as they were.
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected int setLayoutResID() {
        return R.layout.fragment_child_sub;
    }

    /**
     * 弹出状态窗口
     */
    private void showStatusWindow(){
        // The popup and its listeners are built on the first tap only; later taps reuse them.
        if (popupViewStatus == null) {
            popupViewStatus = activity.makeView(R.layout.window_course_status);
            popupWindowStatus = new PopupWindow(popupViewStatus, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // 设置popWindow弹出窗体可点击
            popupWindowStatus.setFocusable(true);
            // Being focusable, touchable outside and having a background drawable lets touches
            // outside the popup dismiss it.
            popupWindowStatus.setOutsideTouchable(true);
            // 设置popWindow的背景
            popupWindowStatus.setBackgroundDrawable(new BitmapDrawable());
            // The outer window and content containers both dismiss the popup when tapped, covering
            // taps that miss every option.
            LinearLayout window =(LinearLayout) popupViewStatus.findViewById(R.id.ll_window);
            LinearLayout content=(LinearLayout)popupViewStatus.findViewById(R.id.ll_content);
            TextView tv_all = (TextView) popupViewStatus.findViewById(R.id.tv_all);
            TextView tv_wait = (TextView) popupViewStatus.findViewById(R.id.tv_wait);
            TextView tv_ing=(TextView) popupViewStatus.findViewById(R.id.tv_ing);
            TextView tv_finish=(TextView) popupViewStatus.findViewById(R.id.tv_finish);
            TextView tv_cancel=(TextView) popupViewStatus.findViewById(R.id.tv_cancel);
            tv_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_status.setText("全部");
                    // An empty tag means no state filter.
                    tv_status.setTag("");
                     popupWindowStatus.dismiss();
                    // Each option follows the same order: set label and code, dismiss, reset to
                    // page 1, then reload with the dialog.
                    pageNum=1;
                    query(true);
                }
            });
            tv_wait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_status.setText("待开课");
                    // Codes follow the state list noted in query: 4 waiting, 5 in progress, 6
                    // finished, 7 cancelled.
                    tv_status.setTag("4");
                    popupWindowStatus.dismiss();
                    pageNum=1;
                    query(true);
                }
            });
            tv_ing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_status.setText("进行中");
                    tv_status.setTag("5");
                    popupWindowStatus.dismiss();
                    pageNum=1;
                    query(true);
                }
            });
            tv_finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_status.setText("已完成");
                    tv_status.setTag("6");
                    popupWindowStatus.dismiss();
                    pageNum=1;
                    query(true);
                }
            });
            //已取消
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_status.setText("已取消");
                    tv_status.setTag("7");
                    popupWindowStatus.dismiss();
                    pageNum=1;
                    query(true);
                }
            });
            //点击外部收回
            window.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowStatus.dismiss();
                }
            });
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowStatus.dismiss();
                }
            });
        }
        // A second tap on the status bar closes an open popup instead of reopening it.
        if (popupWindowStatus.isShowing()) {
            popupWindowStatus.dismiss();
        } else {
            // Anchored just below ll_container.
            popupWindowStatus.showAsDropDown(ll_container);
        }
    }
    /**
     * 弹出科目窗口
     */
    private void showDayWindow(){
        // The subject popup reuses the layout whose rows carry tv_day ids. Their texts are
        // replaced with subject names here, in the same 1 to 7 order used for the subject codes.
        if (popupViewDay == null) {
            popupViewDay = activity.makeView(R.layout.window_select_day);
            popupWindowDay = new PopupWindow(popupViewDay, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // 设置popWindow弹出窗体可点击
            popupWindowDay.setFocusable(true);
            popupWindowDay.setOutsideTouchable(true);
            // 设置popWindow的背景
            popupWindowDay.setBackgroundDrawable(new BitmapDrawable());
            LinearLayout window =(LinearLayout) popupViewDay.findViewById(R.id.ll_window);
            LinearLayout content=(LinearLayout)popupViewDay.findViewById(R.id.ll_content);
            TextView tv_all= (TextView) popupViewDay.findViewById(R.id.tv_all);
            TextView tv_day1 = (TextView) popupViewDay.findViewById(R.id.tv_day1);
            tv_day1.setText("化学");
            TextView tv_day2 = (TextView) popupViewDay.findViewById(R.id.tv_day2);
            tv_day2.setText("语文");
            TextView tv_day3 = (TextView) popupViewDay.findViewById(R.id.tv_day3);
            tv_day3.setText("数学");
            TextView tv_day4 = (TextView) popupViewDay.findViewById(R.id.tv_day4);
            tv_day4.setText("音乐");
            TextView tv_day5 = (TextView) popupViewDay.findViewById(R.id.tv_day5);
            tv_day5.setText("物理");
            TextView tv_day6 = (TextView) popupViewDay.findViewById(R.id.tv_day6);
            tv_day6.setText("英语");
            TextView tv_day7 = (TextView) popupViewDay.findViewById(R.id.tv_day7);
            tv_day7.setText("生物");

            tv_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowDay.dismiss();
                    tv_subject.setText("全部");
                    // An empty tag means all subjects.
                    tv_subject.setTag("");
                    pageNum=1;
                    query(true);
                }
            });
            //化学
            tv_day1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowDay.dismiss();
                    tv_subject.setText("化学");
                    // Subject codes follow the mapping noted in query: 1 chemistry through 7
                    // biology.
                    tv_subject.setTag("1");
                    pageNum=1;
                    query(true);
                }
            });
            //语文
            tv_day2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowDay.dismiss();
                    tv_subject.setText("语文");
                    tv_subject.setTag("2");
                    pageNum=1;
                    query(true);
                }
            });
            //数学
            tv_day3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowDay.dismiss();
                    tv_subject.setText("数学");
                    tv_subject.setTag("3");
                    pageNum=1;
                    query(true);
                }
            });
            //音乐
            tv_day4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowDay.dismiss();
                    tv_subject.setText("音乐");
                    tv_subject.setTag("4");
                    pageNum=1;
                    query(true);
                }
            });
            //物理
            tv_day5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowDay.dismiss();
                    tv_subject.setText("物理");
                    tv_subject.setTag("5");
                    pageNum=1;
                    query(true);
                }
            });
            //英语
            tv_day6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowDay.dismiss();
                    tv_subject.setText("英语");
                    tv_subject.setTag("6");
                    pageNum=1;
                    query(true);
                }
            });
            //生物
            tv_day7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowDay.dismiss();
                    tv_subject.setText("生物");
                    tv_subject.setTag("7");
                    pageNum=1;
                    query(true);
                }
            });
            //点击外部收回
            window.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowDay.dismiss();
                }
            });
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowDay.dismiss();
                }
            });
        }
        // Same toggle as the status popup: tapping while open closes it.
        if (popupWindowDay.isShowing()) {
            popupWindowDay.dismiss();
        } else {
            popupWindowDay.showAsDropDown(ll_container);
        }
    }
    /**
     * 时间选择
     * @param view
     */
    @OnClick(R.id.ll_time)
    void selectTime(View view){
        // pickDate receives tv_time and this callback. When the picker dialog is dismissed, the
        // list restarts at page 1 with whatever filters the tags then hold.
        SimpleUtils.pickDate(activity, tv_time, new TimePickerCallBack(){
            @Override
            public void onDialogDismiss() {
                pageNum=1;
                query(true);
            }
        });

    }

    /**
     * 科目选择
     * @param view
     */
    @OnClick(R.id.ll_subject)
    void selectSubject(View view){
        // Subject selection goes through the lazily built subject popup.
        showDayWindow();
    }
}
