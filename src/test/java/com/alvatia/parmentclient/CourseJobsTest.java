/*
 * Tests the course tab: the paged order list with its filters and refresh, the course detail
 * screen with its favourite toggle, and the weekly timetable with change requests. open builds a
 * fresh MainActivity, clicks tv_course, idles the looper and stores the activity in main. frag and
 * the started-activity checks read main, so open must run first. Expected values come from the
 * JSON in server.data, and tests also edit that data to make the server lack a course or refuse a
 * change. The helpers join ids or texts into one string, so a single assertEquals checks a whole
 * list, row or screen.
 */
package com.alvatia.parmentclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatia.parmentclient.activities.LoginActivity;
import com.alvatia.parmentclient.fragment.CourseFragment;
import com.alvatia.parmentclient.fragment.CourseTitleFragment;
import com.alvatia.parmentclient.fragment.TimeFragment;
import com.alvatia.parmentclient.vo.CourseListVo;
import com.alvatia.parmentclient.vo.StudyVo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;

public class CourseJobsTest extends AppTestBase {
    /**
     * Text colour of the selected header tab; the tab that is not selected is white.
     */
    private static final int ORANGE = Color.parseColor("#F68720");
    /**
     * Null until open runs; each later open replaces it with a new activity.
     */
    private MainActivity main;

    private <T extends Fragment> T open(Class<T> page) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_course).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return frag(page);
    }

    private <T extends Fragment> T frag(Class<T> c) {
        // Returns the first fragment in pages(main) of the requested class. If there is none, the
        // test fails.
        for (Fragment f : pages(main)) if (c.isInstance(f)) return c.cast(f);
        throw new AssertionError(c + " not shown");
    }

    private static String ids(ListView list) {
        StringBuilder b = new StringBuilder();
        // Joins the StudyVo ids of every adapter item with commas, for example 1,2,3. It uses
        // getCount, so rows that are not laid out are included.
        for (int i = 0; i < list.getCount(); i++) b.append(i > 0 ? "," : "").append(((StudyVo) list.getItemAtPosition(i)).getId());
        return b.toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String texts(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(((TextView) a.findViewById(id)).getText()).append('|');
        return b.toString();
    }

    /**
     * Clicks an option in the latest PopupWindow the application shadow recorded, so it must
     * follow the tap that opens the filter.
     */
    private static void popup(int option) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
    }

    /**
     * Looks for a collection entry with uid 101 and this field_id. 101 matches the student_id the
     * change request carries.
     */
    private boolean collected(String courseId) {
        for (JsonElement e : server.data.getAsJsonArray("collections")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("uid").getAsString().equals("101") && c.get("field_id").getAsString().equals(courseId)) return true;
        }
        return false;
    }

    private static int icon(Activity a) {
        // Compares the favourite state by the drawable resource the icon was created from.
        return shadowOf(((ImageView) a.findViewById(R.id.iv_right)).getDrawable()).getCreatedFromResId();
    }

    private static ViewGroup hourRow(View v, int hour) {
        // Rows are looked up by name at runtime: hour 14 gives ll_time14. ll_time1 is the header
        // row with the day names.
        return v.findViewById(v.getResources().getIdentifier("ll_time" + hour, "id", "com.alvatia.parmentclient"));
    }

    private static Set<String> marked(View v) {
        Set<String> got = new TreeSet<>();
        // Checks hours 8 to 18 and day columns 1 to 7; column 0 is the hour label. Any cell whose
        // tag_click tag is not empty is recorded as hour@day, for example 14@3.
        for (int h = 8; h <= 18; h++) {
            for (int d = 1; d <= 7; d++) if (!"".equals(hourRow(v, h).getChildAt(d).getTag(R.id.tag_click).toString())) got.add(h + "@" + d);
        }
        return got;
    }

    // Header toggles the two pages; orders 10 a page, next page on scrolling to the end, refresh, type and state filters.
    @Test
    public void courseListPagesFiltersAndRefreshes() throws Exception {
        signIn();
        CourseTitleFragment page = open(CourseTitleFragment.class);
        View head = frag(CourseFragment.class).getView();
        ViewPager pager = head.findViewById(R.id.course_pager);
        // Tapping tv_time moves the pager to page 1 and recolours both headers. Tapping tv_course
        // moves it back to page 0.
        head.findViewById(R.id.tv_time).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(ORANGE, ((TextView) head.findViewById(R.id.tv_time)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) head.findViewById(R.id.tv_course)).getCurrentTextColor());
        head.findViewById(R.id.tv_course).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(ORANGE, ((TextView) head.findViewById(R.id.tv_course)).getCurrentTextColor());

        View v = page.getView();
        ListView list = v.findViewById(R.id.list);
        // A page holds 10 orders. Scrolling to the end leaves the adapter holding only the last
        // two, 11 and 12.
        waitFor("page 1", () -> ids(list).equals("1,2,3,4,5,6,7,8,9,10"));
        scrollToEnd(list);
        waitFor("page 2", () -> ids(list).equals("11,12"));
        // Refresh is triggered by reading SwipeRefreshLayout's private listener through reflection
        // and calling onRefresh, with no swipe gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(v.findViewById(R.id.swipe_container))).onRefresh();
        waitFor("page 1 again", () -> list.getCount() == 10);
        v.findViewById(R.id.ll_grade).performClick();
        popup(R.id.tv_grade1);
        // tv_grade1 sets the grade filter to 一对一 with tag 1; the list then holds the odd ids 1 to
        // 11.
        waitFor("一对一", () -> ids(list).equals("1,3,5,7,9,11"));
        assertEquals("一对一", text(v, R.id.tv_grade));
        assertEquals("1", v.findViewById(R.id.tv_grade).getTag());
        v.findViewById(R.id.ll_status).performClick();
        popup(R.id.tv_ing);
        // The filters combine: with 一对一 kept, 进行中 (tag 5) narrows the list to 1 and 11.
        waitFor("一对一 进行中", () -> ids(list).equals("1,11"));
        assertEquals("进行中", text(v, R.id.tv_status));
        assertEquals("5", v.findViewById(R.id.tv_status).getTag());
    }

    // A row opens the server's course; the favourite icon adds it to and removes it from the server's collections.
    @Test
    public void orderRowOpensCourseDetailAndFavouriteToggles() {
        signIn();
        ListView list = open(CourseTitleFragment.class).getView().findViewById(R.id.list);
        // Also waits for laid-out children, because getChildAt(0) below needs a real row view.
        waitFor("orders", () -> list.getCount() == 10 && list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.rl_item).performClick();
        // The click does not start the detail screen at once, so the start is awaited.
        waitFor("course", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The recorded intent is replayed into a new CourseDetailActivity, because Robolectric
        // does not launch started activities itself.
        Activity d = Robolectric.buildActivity(CourseDetailActivity.class, started(main, CourseDetailActivity.class)).setup().get();
        assertEquals("初二数学提高|100|课程类型:一对一|主讲人:张老师|课程教材:城东区初二数学标准版|总课时:20课时|开课时间:2024-03-01|上门授课  80,100元/课时|方程与几何专题|",
                texts(d, R.id.tv_course, R.id.tv_info, R.id.ty_type, R.id.tv_teacher, R.id.tv_subject, R.id.tv_long, R.id.tv_start_time, R.id.tv_moudle, R.id.tv_intro));
        // The dialog shown while the favourite state loads must close before the icon is tapped.
        waitFor("collection state", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Each tap flips both the server collection and the icon: the first collects course 1, the
        // second removes it.
        d.findViewById(R.id.iv_right).performClick();
        waitForToast("设置收藏成功");
        assertTrue(collected("1"));
        assertEquals(R.drawable.icon_collected, icon(d));
        d.findViewById(R.id.iv_right).performClick();
        waitForToast("取消收藏成功");
        assertFalse(collected("1"));
        assertEquals(R.drawable.icon_collect, icon(d));
    }

    // Header row and hour column; cells marked from the server's rows; a marked cell's 确定 records a change request.
    @Test
    public void timetableMarksServerRowsAndSendsChangeRequest() {
        signIn();
        View v = open(TimeFragment.class).getView();
        // Builds the expected marks from the server rows: every hour in a row's hours paired with
        // its week_day.
        Set<String> want = new TreeSet<>();
        for (JsonElement e : server.data.getAsJsonArray("timetable")) {
            JsonObject row = e.getAsJsonObject();
            for (JsonElement h : row.getAsJsonArray("hours")) want.add(h.getAsInt() + "@" + row.get("week_day").getAsInt());
        }
        // Waits only until any mark appears, then compares the full set, so a partial bind fails.
        waitFor("marks", () -> !marked(v).isEmpty());
        assertEquals(want, marked(v));
        StringBuilder grid = new StringBuilder();
        // Reads the 8 cells of the header row, then column 0 of hours 8 to 18, into one string.
        for (int i = 0; i < 8; i++) grid.append(((TextView) ((ViewGroup) v.findViewById(R.id.ll_time1)).getChildAt(i)).getText()).append(',');
        for (int h = 8; h <= 18; h++) grid.append(((TextView) hourRow(v, h).getChildAt(0)).getText()).append(',');
        assertEquals(",周一,周二,周三,周四,周五,周六,周日,08:00,09:00,10:00,11:00,12:00,13:00,14:00,15:00,16:00,17:00,18:00,", grid.toString());

        // Cell 14@3 is a marked cell, so tapping it opens the change dialog.
        hourRow(v, 14).getChildAt(3).performClick();
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.btn_sure).performClick();
        waitForToast("申请成功");
        assertFalse(dialog.isShowing());
        JsonObject req = server.data.getAsJsonArray("changeRequests").get(0).getAsJsonObject();
        // The stored request is for student 101, row 2 and week day 3.
        assertEquals("101 2 3", req.get("student_id").getAsString() + " " + req.get("row_id").getAsString() + " " + req.get("week_day").getAsString());
    }

    // Rows: actions only for 待开课/进行中, info as written; a course the server lacks toasts; a child without orders sees tv_tips.
    @Test
    public void courseRowsMissingCourseAndEmptyList() {
        signIn();
        ListView list = open(CourseTitleFragment.class).getView().findViewById(R.id.list);
        waitFor("orders", () -> list.getCount() == 10);
        StringBuilder more = new StringBuilder();
        // Rows are built through the adapter with no convertView, so all 10 are checked whether
        // laid out or not; Y marks a visible ll_more.
        for (int i = 0; i < 10; i++) more.append(list.getAdapter().getView(i, null, list).findViewById(R.id.ll_more).getVisibility() == View.VISIBLE ? 'Y' : '-');
        assertEquals("YY-Y-Y-YY-", more.toString());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("初二数学提高|一对一|进行中|张老师   12课时    上门授课", text(row, R.id.tv_course) + "|" + text(row, R.id.tv_type) + "|" + text(row, R.id.tv_status) + "|" + text(row, R.id.tv_info));
        // Removing the first server course makes the row's course lookup fail, so nothing is
        // started.
        server.data.getAsJsonArray("courses").remove(0);
        row.findViewById(R.id.rl_item).performClick();
        waitForToast("查询课程失败");
        assertNull(shadowOf(main).getNextStartedActivity());

        // A new MainActivity for child 999, which has no orders, shows tv_tips and hides the list.
        prefs().setValue("child_client_uid", "999");
        View v = open(CourseTitleFragment.class).getView();
        waitFor("tips", () -> v.findViewById(R.id.tv_tips).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v.findViewById(R.id.list).getVisibility());
    }

    // Empty course fields read 不详 and a single price shows whole; a guest's favourite tap opens login.
    @Test
    public void courseDetailPlaceholdersAndGuest() {
        // A CourseListVo with only cost set tests the placeholders without the server; it travels
        // under extra key "0".
        CourseListVo vo = new CourseListVo();
        vo.setCost("90");
        Activity d = Robolectric.buildActivity(CourseDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class).putExtra("0", vo)).setup().get();
        // A single price shows whole as 90元/课时.
        assertEquals("课程姓名:不详|90|课程类型:不详|主讲人:不详|课程教材:不详|总课时:不详|开课时间:不详|授课方式:不详  90元/课时|课程简介:不详|",
                texts(d, R.id.tv_course, R.id.tv_info, R.id.ty_type, R.id.tv_teacher, R.id.tv_subject, R.id.tv_long, R.id.tv_start_time, R.id.tv_moudle, R.id.tv_intro));
        // No signIn is done, so the favourite tap starts LoginActivity and the icon stays
        // icon_collect.
        d.findViewById(R.id.iv_right).performClick();
        started(d, LoginActivity.class);
        assertEquals(R.drawable.icon_collect, icon(d));
    }

    // An empty cell opens nothing; a change the server refuses toasts 申请失败 and keeps the dialog.
    @Test
    public void timetableEmptyCellAndRefusedChange() {
        signIn();
        View v = open(TimeFragment.class).getView();
        waitFor("marks", () -> !marked(v).isEmpty());
        Dialog before = ShadowDialog.getLatestDialog();
        // 8@1 is unmarked; the latest dialog stays the same object, so the tap opened nothing.
        hourRow(v, 8).getChildAt(1).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        hourRow(v, 9).getChildAt(1).performClick();
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Dropping the first timetable row before confirming makes the server refuse the request.
        server.data.getAsJsonArray("timetable").remove(0);
        dialog.findViewById(R.id.btn_sure).performClick();
        waitForToast("申请失败");
        assertTrue(dialog.isShowing());
        // A refused change stores no request.
        assertEquals(0, server.data.getAsJsonArray("changeRequests").size());
    }
}
