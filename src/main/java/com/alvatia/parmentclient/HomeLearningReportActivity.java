/*
 * Menu of learning reports. Each of five buttons opens LearningReportActivity with a
 * LearningReport holding its own type number and title: 0 for week, 1 for month, 2 for term, 3 for
 * year and 4 for the entrance exams.
 */
package com.alvatia.parmentclient;

import android.os.Bundle;
import android.view.View;

import com.alvatia.parmentclient.activities.LearningReportActivity;
import com.alvatia.parmentclient.vo.LearningReport;
import com.dorvelio.commonjar.xutils.view.annotation.event.OnClick;

public class HomeLearningReportActivity extends StudentBaseActivity {
    @OnClick(R.id.report_week_study)
    void nextWeekStudy(View view) {
        // Type numbers run from 0 to 4 in the order of the buttons, and each is paired with its
        // title string.
        activity.skip(LearningReportActivity.class, new LearningReport(0, "周学习报告"));
    }

    @OnClick(R.id.report_month_study)
    void nextMonthStudy(View view) {
        activity.skip(LearningReportActivity.class, new LearningReport(1, "月学习报告"));
    }

    @OnClick(R.id.report_term_study)
    void nextTermStudy(View view) {
        activity.skip(LearningReportActivity.class, new LearningReport(2, "学期学习报告"));
    }

    @OnClick(R.id.report_year_study)
    void nextYearStudy(View view) {
        activity.skip(LearningReportActivity.class, new LearningReport(3, "年学习报告"));
    }

    @OnClick(R.id.report_columns_study)
    void nextColumnsStudy(View view) {
        activity.skip(LearningReportActivity.class, new LearningReport(4, "中高考学习报告"));
    }

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_home_learning_report;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void leftBackEvent() {
        finish();
    }

    private void initView() {
        // Unlike the upload screen's visible save button, the right button here has empty text and
        // visibility GONE.
        initTitle(0,"返回",0,"学习报告","",View.GONE,View.INVISIBLE);
    }
}
