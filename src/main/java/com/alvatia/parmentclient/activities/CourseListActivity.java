/*
 * Lists the bound child's lessons. The adapter is attached to an empty list first, then one
 * request for the stored child uid fills that list and refreshes the view. An empty result still
 * shows the empty list plus a toast, and a failed request shows only a toast.
 */
package com.alvatia.parmentclient.activities;

import android.widget.ListView;
import android.widget.TextView;

import com.alvatia.parmentclient.R;
import com.alvatia.parmentclient.component.TitleBar;
import com.alvatia.parmentclient.utils.HttpUtils;
import com.alvatia.parmentclient.vo.LessonVo;
import com.dorvelio.commonjar.activity.BaseActivity;
import com.dorvelio.commonjar.adapter.CommonAdapter;
import com.dorvelio.commonjar.adapter.ViewHolder;
import com.dorvelio.commonjar.network.PostParams;
import com.dorvelio.commonjar.network.RespJSONArrayListener;
import com.dorvelio.commonjar.utils.GsonTools;
import com.dorvelio.commonjar.utils.SpUtil;
import com.dorvelio.commonjar.xutils.view.annotation.ViewInject;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 孩子的课次列表
 */
public class CourseListActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    private ListView listView;

    /**
     * The adapter holds this same list instance, so it is only cleared and refilled, never
     * reassigned.
     */
    private List<LessonVo> data = new ArrayList<LessonVo>();
    private CommonAdapter<LessonVo> adapter;

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_course_list;
    }

    @Override
    public void doBusiness() {
        new TitleBar(activity).back().setTitle("课程列表");
        // Each row shows name, type, lesson range, remaining count and state; start 3, end 10 and
        // surplus 8 read "第3-10课次" and "剩余8课次".
        adapter = new CommonAdapter<LessonVo>(activity, data, R.layout.item_order) {
            @Override
            public void convert(ViewHolder helper, LessonVo item, int position) {
                ((TextView) helper.getView(R.id.tv_coursename)).setText(item.getCourse_name());
                ((TextView) helper.getView(R.id.tv_type)).setText(item.getCourse_type_name());
                ((TextView) helper.getView(R.id.tv_info)).setText("第" + item.getStart_lesson_num()
                        + "-" + item.getEnd_lesson_num() + "课次");
                ((TextView) helper.getView(R.id.tv_order_num)).setText("剩余" + item.getSurplus_num() + "课次");
                ((TextView) helper.getView(R.id.tv_status)).setText(item.getState());
            }
        };
        listView.setAdapter(adapter);
        showDialog();
        PostParams params = new PostParams();
        params.put("student_id", new SpUtil(activity, "parment_client_sp").getStringValue("child_client_uid"));
        HttpUtils.queryLessons(activity, params, new RespJSONArrayListener(activity) {
            @Override
            public void getResp(JSONArray obj) {
                // Clearing before addAll keeps a repeated response from duplicating rows.
                data.clear();
                data.addAll(GsonTools.getList(obj, LessonVo.class));
                adapter.notifyDataSetChanged();
                if (data.isEmpty()) {
                    toast("暂无课程");
                }
            }

            @Override
            public void doFailed() {
                toast("获取课程失败");
            }
        });
    }
}
