/*
 * Tests MainActivity's work tab under Robolectric: a guest is sent to login, then WorkFragment
 * shows a three-page pager, and ChildWorkFragment lists the child's tasks from the backend.
 * workTab opens the tab and runs the main looper so the fragments exist; frag then searches the
 * shown pages for one fragment class. rows flattens a list into one string of name, status and
 * last time per row, so a whole page is checked in one assert. popup clicks an option in the
 * newest popup window, so it must follow the click that opened it.
 */
package com.alvatia.parmentclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatia.parmentclient.activities.LoginActivity;
import com.alvatia.parmentclient.fragment.ChildWorkFragment;
import com.alvatia.parmentclient.fragment.WorkFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

public class WorkJobsTest extends AppTestBase {
    /**
     * Text colour of the selected header tab; the other two are white.
     */
    private static final int ORANGE = Color.parseColor("#F68720");

    private static ActivityController<MainActivity> workTab() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.tv_work).performClick();
        // Idling runs the fragment work queued by the click, without which frag would find no
        // page.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * Throws instead of returning null, so a missing page fails with its class name.
     */
    private static <T extends Fragment> T frag(MainActivity main, Class<T> c) {
        for (Fragment f : pages(main)) if (c.isInstance(f)) return c.cast(f);
        throw new AssertionError(c + " not shown");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // getCount counts all rows, and each is built fresh, e.g. "压强计算 已完成 剩余:57;".
            View row = list.getAdapter().getView(i, null, list);
            b.append(text(row, R.id.tv_name)).append(' ').append(text(row, R.id.tv_status)).append(' ').append(text(row, R.id.tv_last_time)).append(';');
        }
        return b.toString();
    }

    private static void popup(int option) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
    }

    private static int color(View head, int id) {
        return ((TextView) head.findViewById(id)).getCurrentTextColor();
    }

    // A guest is sent to login; once logged in the tab shows 孩子作业, 错题, 好题本 and the header follows the page.
    @Test
    public void workTabSendsGuestToLoginThenShowsThreePages() {
        // A guest tapping the tab must start LoginActivity.
        ActivityController<MainActivity> c = workTab();
        started(c.get(), LoginActivity.class);
        signIn();
        // The tab is checked again only on a pause and resume, so this cycle must come between
        // signIn and the fragment lookups.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        View head = frag(c.get(), WorkFragment.class).getView();
        ViewPager pager = head.findViewById(R.id.work_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(frag(c.get(), ChildWorkFragment.class).getView());
        assertEquals("孩子作业错题好题本", "" + pager.getAdapter().getPageTitle(0) + pager.getAdapter().getPageTitle(1) + pager.getAdapter().getPageTitle(2));
        // The header labels map to pages 0, 1 and 2, and the one for the current page turns
        // orange.
        head.findViewById(R.id.tv_time).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertArrayEquals(new int[]{Color.WHITE, ORANGE, Color.WHITE}, new int[]{color(head, R.id.tv_study), color(head, R.id.tv_time), color(head, R.id.tv_homework)});
        head.findViewById(R.id.tv_homework).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertArrayEquals(new int[]{Color.WHITE, Color.WHITE, ORANGE}, new int[]{color(head, R.id.tv_study), color(head, R.id.tv_time), color(head, R.id.tv_homework)});
        head.findViewById(R.id.tv_study).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertArrayEquals(new int[]{ORANGE, Color.WHITE, Color.WHITE}, new int[]{color(head, R.id.tv_study), color(head, R.id.tv_time), color(head, R.id.tv_homework)});
    }

    // The child's tasks ten a page, the next page on scrolling to the end; subject popup, date picker and
    // state popup (by the state of the task's order) refilter from page 1; nothing found shows tv_tips.
    @Test
    public void childTasksPageAndFilterBySubjectDateAndState() {
        signIn();
        View v = frag(workTab().get(), ChildWorkFragment.class).getView();
        ListView list = v.findViewById(R.id.list);
        // The first page holds ten tasks.
        waitFor("tasks", () -> list.getCount() == 10);
        assertEquals("课程:初二数学提高   老师:张老师", text(list.getAdapter().getView(0, null, list), R.id.tv_course_info));
        // After the scroll the list holds 2 rows, not 12, so a new page replaces the rows instead
        // of adding to them.
        scrollToEnd(list);
        waitFor("page 2", () -> list.getCount() == 2);
        assertEquals("压强计算 已完成 剩余:57;现在完成时练习 未完成 剩余:79;", rows(list));

        // Option tv_day3 is 数学; the list reloads to the three maths tasks.
        v.findViewById(R.id.ll_subject).performClick();
        popup(R.id.tv_day3);
        waitFor("数学", () -> list.getCount() == 3);
        assertEquals("一元二次方程练习 已完成 剩余:97;勾股定理练习 未完成 剩余:115;全等三角形练习 已完成 剩余:94;", rows(list));
        // The chosen subject id 3 is kept as the tag of tv_subject.
        assertEquals("数学 3", text(v, R.id.tv_subject) + " " + v.findViewById(R.id.tv_subject).getTag());

        v.findViewById(R.id.ll_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Confirms the picker's preset date, today, as the due limit; of the three maths tasks two
        // remain.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String today = LocalDate.now().toString();
        waitFor("due by today", () -> list.getCount() == 2);
        assertEquals("一元二次方程练习 已完成 剩余:97;全等三角形练习 已完成 剩余:94;", rows(list));
        // Text and tag both hold the date in ISO form, as LocalDate prints it.
        assertEquals(today + " " + today, text(v, R.id.tv_time) + " " + v.findViewById(R.id.tv_time).getTag());

        v.findViewById(R.id.ll_status).performClick();
        // Filters stack: subject, date and 已完成 together leave one task.
        popup(R.id.tv_finish);
        waitFor("已完成", () -> list.getCount() == 1);
        assertEquals("全等三角形练习 已完成 剩余:94;", rows(list));
        // 已完成 is kept as state 6 in the tag.
        assertEquals("已完成 6", text(v, R.id.tv_status) + " " + v.findViewById(R.id.tv_status).getTag());
        v.findViewById(R.id.ll_status).performClick();
        // This option finds no tasks under the other filters, which hides the list and shows
        // tv_tips.
        popup(R.id.tv_cancel);
        waitFor("tips", () -> v.findViewById(R.id.tv_tips).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }
}
