/*
 * Robolectric tests for the work tab's question pages and the learning report screens, run against
 * the base class's stub server. The question pages are WebViewFragments, found by the URL their
 * WebView last loaded. fetch reads a page's HTML over HTTP to get its links, and js calls the
 * page's Java bridge as a page script would. The report tests check the intents the report menu
 * builds and the figures a report shows, then stop the server to reach the failure toast.
 */
package com.alvatia.parmentclient;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvatia.parmentclient.activities.LearningReportActivity;
import com.alvatia.parmentclient.constant.Const;
import com.alvatia.parmentclient.fragment.WebViewFragment;
import com.alvatia.parmentclient.vo.LearningReport;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuestionJobsTest extends AppTestBase {

    @Test
    public void wrongQuestionPageLoadsItsButtonsOpenScreensAndADetailOpensWebView() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_work).performClick();
        View page = page(main, "listBadShiti");
        WebView web = page.findViewById(R.id.webview);
        String list = shadowOf(web).getLastLoadedUrl();
        // The first list page asks for nowSize=0 and page_size=10 for student_id 11.
        assertEquals(Const.SERVER + "ssm1120/mobile/listBadShiti.do?nowSize=0&page_size=10&student_id=11", list);
        page.findViewById(R.id.tv_fenxibaogao).performClick();
        started(main, HomeLearningReportActivity.class);
        page.findViewById(R.id.tv_error_upload).performClick();
        started(main, ErrorUploadActivity.class);
        // The detail link is read from the list page itself: the regex captures the single-quoted
        // argument of the first toshowShitiDetail call in the HTML.
        Matcher m = Pattern.compile("toshowShitiDetail\\('([^']+)'\\)").matcher(fetch(list));
        assertTrue(m.find());
        // That bridge call must start WebViewActivity, whose WebView then loads Const.SERVER
        // followed by the same argument.
        js(web, "toshowShitiDetail", m.group(1));
        Intent detail = started(main, WebViewActivity.class);
        WebViewActivity shown = Robolectric.buildActivity(WebViewActivity.class, detail).setup().get();
        String url = shadowOf((WebView) shown.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(Const.SERVER + m.group(1), url);
        assertTrue(fetch(url).contains("x²-5x+6=0"));
    }

    @Test
    public void questionPagesGoodHidesButtonsLinksLoadInPlaceErrorsShowErrorPageNoNetworkToasts() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_work).performClick();
        // tv_homework does not exist until the work fragment's view is inflated, so the test waits
        // for it to appear.
        waitFor("work tab", () -> main.findViewById(R.id.tv_homework) != null);
        main.findViewById(R.id.tv_homework).performClick();
        assertEquals(View.GONE, page(main, "listGoodShiti").findViewById(R.id.webview_ll).getVisibility());
        View bad = page(main, "listBadShiti");
        assertEquals(View.VISIBLE, bad.findViewById(R.id.webview_ll).getVisibility());
        WebView web = bad.findViewById(R.id.webview);
        String next = Const.SERVER + "ssm1120/mobile/listBadShiti.do?nowSize=10&page_size=10&student_id=11";
        // Returning true means the client took the paging link over and loaded it in the same
        // WebView, moving the list on to nowSize=10.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
        // Error code -2 makes the client load the bundled error.html instead.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", next);
        assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
        // With no active network the onRefresh bridge call only toasts, so error.html stays the
        // last loaded URL.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        js(web, "onRefresh");
        waitForToast("暂时无网络");
        assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void reportMenuOpensFiveReportsAndTheWeekShowsTheServersFigures() {
        signIn();
        HomeLearningReportActivity menu = Robolectric.buildActivity(HomeLearningReportActivity.class).setup().get();
        int[] ids = {R.id.report_week_study, R.id.report_month_study, R.id.report_term_study,
                R.id.report_year_study, R.id.report_columns_study};
        // ids and titles are parallel: the i-th row must open a report of type i titled titles[i],
        // and the first intent, type 0, is kept as week.
        String[] titles = {"周学习报告", "月学习报告", "学期学习报告", "年学习报告", "中高考学习报告"};
        Intent week = null;
        for (int i = 0; i < 5; i++) {
            menu.findViewById(ids[i]).performClick();
            Intent next = started(menu, LearningReportActivity.class);
            // The report travels as a Serializable extra under the key "0".
            LearningReport r = (LearningReport) next.getSerializableExtra("0");
            assertEquals(i, r.getType());
            assertEquals(titles[i], r.getTitle());
            week = week == null ? next : week;
        }
        LearningReportActivity report = Robolectric.buildActivity(LearningReportActivity.class, week).setup().get();
        // detail_total stays empty until the reply arrives; 5 answers with 3 right must show an
        // accuracy of 60%.
        waitFor("report", () -> text(report, R.id.detail_total).length() > 0);
        assertEquals("答题总数:5 答对题数:3 正确率:60% 作业总数:4 知识点总数:4 一元二次方程、勾股定理、全等三角形、一般过去时",
                String.join(" ", text(report, R.id.detail_total), text(report, R.id.detail_right),
                        text(report, R.id.accuracy), text(report, R.id.questions),
                        text(report, R.id.xiaojie_zhishidian), text(report, R.id.zhishidian_tv)));
    }

    @Test
    public void reportWithNoAnswersShowsZeroAndNoPointsAndAFailedQueryToasts() {
        // A type 4 report with no answers must show zero answers, 0% and the no-points text.
        Intent all = new Intent().putExtra("0", new LearningReport(4, "中高考学习报告"));
        LearningReportActivity empty = Robolectric.buildActivity(LearningReportActivity.class, all).setup().get();
        waitFor("report", () -> text(empty, R.id.accuracy).length() > 0);
        assertEquals("答题总数:0 正确率:0% 暂无知识点", text(empty, R.id.detail_total) + " "
                + text(empty, R.id.accuracy) + " " + text(empty, R.id.zhishidian_tv));
        // After the server stops, a second screen built from the same intent must toast that
        // fetching the report failed.
        server.stop();
        Robolectric.buildActivity(LearningReportActivity.class, all).setup();
        waitForToast("获取学习报告失败");
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String fetch(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), UTF_8);
    }

    /**
     * Finds the JavaScript interface registered as control and calls the named method on it by
     * reflection.
     */
    private static void js(WebView web, String method, String... args) throws Exception {
        Object control = shadowOf(web).getJavascriptInterface("control");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        // getMethod matches the exact parameter list, so the method must take one String per
        // argument, or NoSuchMethodException is thrown.
        java.lang.reflect.Method call = control.getClass().getMethod(method, types);
        // The page calls the bridge on a thread of the WebView's own, not the UI thread.
        Throwable[] failed = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call.invoke(control, (Object[]) args);
            } catch (Throwable t) {
                failed[0] = t;
            }
        });
        bridge.start();
        bridge.join();
        if (failed[0] != null) throw new AssertionError(failed[0]);
    }

    /**
     * Returns the view of a WebViewFragment whose last loaded URL contains list, the last such
     * fragment in pages order. String.valueOf turns a null URL into "null", so fragments that have
     * loaded nothing are skipped.
     */
    private static View page(MainActivity main, String list) {
        View[] found = new View[1];
        waitFor(list, () -> {
            for (Fragment f : pages(main)) {
                View v = f instanceof WebViewFragment ? f.getView() : null;
                if (v != null && String.valueOf(shadowOf((WebView) v.findViewById(R.id.webview))
                        .getLastLoadedUrl()).contains(list)) {
                    found[0] = v;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
