/*
 * Shows a learning report for the bound child. The LearningReport passed as vo "0" supplies the
 * title and report type, which are posted with the child's uid to query_student_report.do. The
 * response fills in the answer totals, an integer accuracy percentage, the task and knowledge
 * counts, and the knowledge point names joined into one line.
 */
package com.alvatia.parmentclient.activities;

import android.widget.TextView;

import com.alvatia.parmentclient.R;
import com.alvatia.parmentclient.component.TitleBar;
import com.alvatia.parmentclient.utils.HttpUtils;
import com.alvatia.parmentclient.vo.KnowListItem;
import com.alvatia.parmentclient.vo.LearningReport;
import com.alvatia.parmentclient.vo.StudentByWeak;
import com.dorvelio.commonjar.activity.BaseActivity;
import com.dorvelio.commonjar.network.PostParams;
import com.dorvelio.commonjar.network.RespListener;
import com.dorvelio.commonjar.utils.GsonTools;
import com.dorvelio.commonjar.utils.SpUtil;
import com.dorvelio.commonjar.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 学习报告：答题数、正确率、作业数和知识点
 */
public class LearningReportActivity extends BaseActivity {

    @ViewInject(R.id.detail_total)
    private TextView detail_total;
    @ViewInject(R.id.detail_right)
    private TextView detail_right;
    @ViewInject(R.id.accuracy)
    private TextView accuracy;
    @ViewInject(R.id.questions)
    private TextView questions;
    @ViewInject(R.id.xiaojie_zhishidian)
    private TextView xiaojie_zhishidian;
    @ViewInject(R.id.zhishidian_tv)
    private TextView zhishidian_tv;

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_learning_report;
    }

    @Override
    public void doBusiness() {
        // The caller must pass this object; its title and type are used at once, with no null
        // check.
        LearningReport report = (LearningReport) getVo("0");
        new TitleBar(activity).back().setTitle(report.getTitle());
        showDialog();
        PostParams params = new PostParams();
        params.put("student_id", new SpUtil(activity, "parment_client_sp").getStringValue("child_client_uid"));
        // The numeric type is sent as a string by concatenating it with an empty string.
        params.put("type", report.getType() + "");
        HttpUtils.queryBaogao(activity, params, "query_student_report.do", new RespListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                StudentByWeak vo = GsonTools.getVo(obj.toString(), StudentByWeak.class);
                detail_total.setText("答题总数:" + vo.getAnser_sum());
                detail_right.setText("答对题数:" + vo.getRight_sum());
                // 先乘 100 再除，没有答题时为 0
                int rate = vo.getAnser_sum() == 0 ? 0 : vo.getRight_sum() * 100 / vo.getAnser_sum();
                accuracy.setText("正确率:" + rate + "%");
                questions.setText("作业总数:" + vo.getTask_sum());
                xiaojie_zhishidian.setText("知识点总数:" + vo.getKnow_count());
                StringBuilder names = new StringBuilder();
                // A missing knowledge list is treated the same as an empty one.
                if (vo.getKnowList() != null) {
                    for (KnowListItem item : vo.getKnowList()) {
                        // The separator goes only between names, so ["a", "b", "c"] becomes
                        // "a、b、c".
                        if (names.length() > 0) {
                            names.append("、");
                        }
                        names.append(item.getKnowledgeName());
                    }
                }
                // With no names collected, the placeholder text is shown instead of an empty
                // label.
                zhishidian_tv.setText(names.length() > 0 ? names : "暂无知识点");
            }

            @Override
            public void doFailed() {
                toast("获取学习报告失败");
            }
        });
    }
}
