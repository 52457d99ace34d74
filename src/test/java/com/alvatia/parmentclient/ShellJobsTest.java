/*
 * Robolectric tests for the app's shell: the guide pager, login, password reset, the five bottom
 * tabs, the back-to-exit rule, binding a child, the about and settings screens and logging out.
 * Each test drives real activities against the base class's stub server. It then checks the views
 * and toasts, the intents started, and what landed in the shared preferences and in the server's
 * parents records. Helpers type into fields, log in with given credentials, and check that exactly
 * one tab has the selected colour while exactly one fragment in fl_content is visible.
 */
package com.alvatia.parmentclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvatia.parmentclient.activities.AlreadyBindUserActivity;
import com.alvatia.parmentclient.activities.BindUserActivity;
import com.alvatia.parmentclient.activities.LoginActivity;
import com.alvatia.parmentclient.activities.ResetPassActivity;
import com.alvatia.parmentclient.activities.SettingsActivity;
import com.alvatia.parmentclient.chat.chatui.fragment.GoodTalkFragment;
import com.alvatia.parmentclient.constant.Const;
import com.alvatia.parmentclient.fragment.CourseFragment;
import com.alvatia.parmentclient.fragment.HomeFragment;
import com.alvatia.parmentclient.fragment.MyselfFragment;
import com.alvatia.parmentclient.fragment.WorkFragment;
import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShellJobsTest extends AppTestBase {

    @Test
    public void guideShowsFourPagesAndTheLastOpensLogin() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // The last of the four pages is index 3; after idling, clicking every pager child that has
        // a click listener must finish the guide.
        pager.setCurrentItem(3);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        // The guide stores apk_version 1, read with -1 as the default so a missing key fails, and
        // then starts login and finishes.
        assertEquals(1, guide.getSharedPreferences("parment_client_sp", 0).getInt("apk_version", -1));
        started(guide, LoginActivity.class);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void loginWithTheServersCredentials() {
        // parent01 with pass01 logs in: login finishes, starts main and stores the login flag,
        // parent uid 11 and child uid 101.
        LoginActivity login = login("parent01", "pass01");
        waitFor("login", login::isFinishing);
        started(login, MainActivity.class);
        assertTrue(prefs().getBoolValueFalse("AlreadyLogin"));
        assertEquals("11", prefs().getStringValue("parment_client_uid"));
        assertEquals("101", prefs().getStringValue("child_client_uid"));
    }

    @Test
    public void wrongPasswordIsRefusedAndNothingWritten() {
        LoginActivity login = login("parent01", "wrong");
        waitForToast("登录失败");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login must leave parment_client_sp entirely empty, not just without the flag.
        assertTrue(login.getSharedPreferences("parment_client_sp", 0).getAll().isEmpty());
    }

    @Test
    public void forgotPasswordResetsItAndTheNewOneLogsIn() {
        // Taken before any request, so the list holds exactly the reset call followed by the login
        // call.
        List<String> urls = requestUrls();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The phone is typed with spaces around it; the extra passed on as parent01, and the
        // server's new password pass09, show that both inputs are trimmed.
        type(login, R.id.et_phone, " parent01 ");
        login.findViewById(R.id.tv_forget_pass).performClick();
        Intent forgot = started(login, ResetPassActivity.class);
        assertEquals("parent01", forgot.getStringExtra("0"));
        ResetPassActivity reset = Robolectric.buildActivity(ResetPassActivity.class, forgot).setup().get();
        type(reset, R.id.et_pass, " pass09 ");
        reset.findViewById(R.id.btn_next).performClick();
        // Reset replies asynchronously, so the test waits until an activity start is queued.
        waitFor("login opened", () -> shadowOf(reset).peekNextStartedActivity() != null);
        started(reset, LoginActivity.class);
        assertEquals("pass09", parent(0).get("passwd").getAsString());
        LoginActivity again = login("parent01", "pass09");
        waitFor("login", again::isFinishing);
        started(again, MainActivity.class);
        assertEquals(Arrays.asList(Const.DOMAIN + "api_reset_passwd.do", Const.DOMAIN + "parent_api_login.do"), urls);
    }

    @Test
    public void tabsSwitchFragmentAndColourAndHomeRowsPickTheCourseTab() {
        signIn();
        // A first MainActivity is run through its whole lifecycle and destroyed before the one
        // under test is built.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTab(main, R.id.tv_home, HomeFragment.class);
        // tabs and shown are parallel: each click must colour that tab and show only its fragment,
        // ending back on home.
        int[] tabs = {R.id.tv_course, R.id.tv_talk, R.id.tv_work, R.id.tv_myself, R.id.tv_home};
        Class<?>[] shown = {CourseFragment.class, GoodTalkFragment.class, WorkFragment.class,
                MyselfFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            tab(main, tabs[i]).performClick();
            assertTab(main, tabs[i], shown[i]);
        }
        // The home page's ll_auth and rl_course_auth, a click on the already selected course tab
        // and an ll_auth broadcast must all leave the course tab selected.
        main.findViewById(R.id.ll_auth).performClick();
        assertTab(main, R.id.tv_course, CourseFragment.class);
        tab(main, R.id.tv_home).performClick();
        main.findViewById(R.id.rl_course_auth).performClick();
        assertTab(main, R.id.tv_course, CourseFragment.class);
        tab(main, R.id.tv_course).performClick();
        assertTab(main, R.id.tv_course, CourseFragment.class);
        main.sendBroadcast(new Intent("ll_auth"));
        assertTab(main, R.id.tv_course, CourseFragment.class);
        // Five fragments after all these switches means each tab's fragment was added once and
        // reused.
        assertEquals(5, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishesOnceOrLaterOnlyToasts() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first back key up is consumed and only toasts.
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, up));
        waitForToast("再按一次退出程序");
        assertFalse(main.isFinishing());
        // After more than two seconds the next press counts as a first press again and only
        // toasts; the press right after it finishes main.
        Thread.sleep(2100);
        main.onKeyUp(KeyEvent.KEYCODE_BACK, up);
        assertFalse(main.isFinishing());
        main.onKeyUp(KeyEvent.KEYCODE_BACK, up);
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsParentAndBindStateAndInfoOpensBoundOrBindScreen() {
        // parent01 has a bound child and parent02 has none, so the same ll_show_info row opens the
        // already-bound screen for one and the bind screen for the other.
        MainActivity bound = mainAfterLogin("parent01", "pass01");
        waitFor("name", () -> "王妈妈".equals(text(bound, R.id.tv_name)));
        assertEquals("已绑定", text(bound, R.id.text_isbind));
        bound.findViewById(R.id.ll_show_info).performClick();
        started(bound, AlreadyBindUserActivity.class);
        MainActivity unbound = mainAfterLogin("parent02", "pass02");
        waitFor("name", () -> "李爸爸".equals(text(unbound, R.id.tv_name)));
        assertEquals("未绑定", text(unbound, R.id.text_isbind));
        unbound.findViewById(R.id.ll_show_info).performClick();
        started(unbound, BindUserActivity.class);
    }

    @Test
    public void bindRefusesWrongCredentialsThenLinksTheChildAndHomeShowsIt() {
        // The preferences are seeded by hand, as logged in with uid 12 and unbound, instead of
        // through signIn.
        prefs().setValue("AlreadyLogin", true);
        prefs().setValue("parment_client_uid", "12");
        prefs().setValue("isBInd", false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        BindUserActivity bind = Robolectric.buildActivity(BindUserActivity.class).setup().get();
        // Main is stopped while binding and restarted at the end, to show that on return it reads
        // the new bind state.
        main.pause().stop();
        // Started after both screens are set up, so only the two bind attempts are recorded.
        List<String> urls = requestUrls();
        type(bind, R.id.et_phone, "student01");
        type(bind, R.id.et_pass, "wrong");
        bind.findViewById(R.id.btn_sure).performClick();
        waitForToast("绑定失败");
        // A wrong password leaves the screen open, the flag false and the second parent's
        // child_uid empty on the server.
        assertFalse(bind.isFinishing() || prefs().getBoolValue("isBInd"));
        assertEquals("", parent(1).get("child_uid").getAsString());
        type(bind, R.id.et_pass, "stu01");
        bind.findViewById(R.id.btn_sure).performClick();
        // The right pair finishes the screen, stores the flag, child uid 101 and the child's name,
        // and writes 101 into the server record.
        waitFor("bound", bind::isFinishing);
        waitForToast("绑定成功");
        assertTrue(prefs().getBoolValue("isBInd"));
        assertEquals("101", prefs().getStringValue("child_client_uid"));
        assertEquals("小明", prefs().getStringValue("userName"));
        assertEquals("101", parent(1).get("child_uid").getAsString());
        assertEquals(Arrays.asList(Const.DOMAIN + "bind_Child_user.do", Const.DOMAIN + "bind_Child_user.do"), urls);
        main.restart().resume();
        assertEquals("已绑定", text(main.get(), R.id.text_isbind));
    }

    @Test
    public void alreadyBoundShowsTheChildFromTheServer() {
        signIn();
        AlreadyBindUserActivity child = Robolectric.buildActivity(AlreadyBindUserActivity.class).setup().get();
        // The child's name and phone come from a server reply, hence the wait.
        waitFor("child", () -> "小明".equals(text(child, R.id.text_child_name)));
        assertEquals("13900000101", text(child, R.id.text_child_phone));
    }

    @Test
    public void aboutOpensAndItsBackClosesIt() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.ll_about).performClick();
        Intent about = started(settings, AboutWeActivity.class);
        AboutWeActivity we = Robolectric.buildActivity(AboutWeActivity.class, about).setup().get();
        // The about screen's back control finishes only itself; settings stays open.
        we.findViewById(R.id.title_backall).performClick();
        assertTrue(we.isFinishing());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void logOutAsksThenCancelKeepsAllAndConfirmClosesAllAndLeavesNoChildForTheNextParent() {
        MainActivity main = mainAfterLogin("parent01", "pass01");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Cancelling keeps the login flag, starts nothing and finishes neither screen.
        answerExit(settings, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs().getBoolValueFalse("AlreadyLogin"));
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(main.isFinishing() || settings.isFinishing());
        // Confirming clears the flag, opens login and finishes both main and settings, but
        // parent01's child uid and userName stay stored.
        answerExit(settings, DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs().getBoolValueFalse("AlreadyLogin"));
        started(settings, LoginActivity.class);
        assertTrue(main.isFinishing() && settings.isFinishing());
        assertEquals("101 小明", prefs().getStringValue("child_client_uid") + " " + prefs().getStringValue("userName"));
        // Logging in as parent02, who has no child, must overwrite them: "false||" means isBInd is
        // false and child uid, userName and portrait are all empty.
        mainAfterLogin("parent02", "pass02");
        assertEquals("12", prefs().getStringValue("parment_client_uid"));
        assertEquals("false||", prefs().getBoolValue("isBInd") + "|" + prefs().getStringValue("child_client_uid") + "|"
                + prefs().getStringValue("userName") + prefs().getStringValue("portrait"));
    }

    /** Unset preferences as main reads them: home counts isBInd as bound, AlreadyLogin as logged out. */
    @Test
    public void unsetPreferencesReadAsBoundButNotLoggedIn() {
        // Logging the chat manager out first makes its current user start null, so the null after
        // building main shows that main without the login flag does not log in to chat.
        EMChatManager.getInstance().logout();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(EMChatManager.getInstance().getCurrentUser());
        assertEquals("已绑定", text(main, R.id.text_isbind));
        main.findViewById(R.id.ll_show_info).performClick();
        started(main, AlreadyBindUserActivity.class);
        // With the flag and uid 12 set, building main logs chat in as parent_12.
        prefs().setValue("AlreadyLogin", true);
        prefs().setValue("parment_client_uid", "12");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("parent_12", EMChatManager.getInstance().getCurrentUser());
    }

    /** A refused reset stays on its screen; with the server gone each screen reports its failure. */
    @Test
    public void refusedOrFailedRequestsStayAndSaySo() {
        Intent in = new Intent().putExtra("0", "parent01");
        ResetPassActivity reset = Robolectric.buildActivity(ResetPassActivity.class, in).setup().get();
        // The password field is left empty; a refusal opens nothing, so the wait is on the latest
        // dialog closing, after which the stored password must still be pass01.
        reset.findViewById(R.id.btn_next).performClick();
        waitFor("reply", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(reset).getNextStartedActivity());
        assertEquals("pass01", parent(0).get("passwd").getAsString());
        // With the server stopped, reset, the child screen, login and main each reach their own
        // failure toast, and login stays open.
        server.stop();
        reset.findViewById(R.id.btn_next).performClick();
        waitForToast("修改失败");
        Robolectric.buildActivity(AlreadyBindUserActivity.class).setup();
        waitForToast("获取孩子信息失败");
        LoginActivity login = login("parent01", "pass01");
        waitForToast("登录失败");
        assertFalse(login.isFinishing());
        Robolectric.buildActivity(MainActivity.class).setup();
        // showedToast looks through every toast shown so far, not only the latest one.
        waitFor("home toast", () -> ShadowToast.showedToast("获取头像失败"));
    }

    /**
     * All five tab ids; assertTab checks the colour of every one of them.
     */
    private static final int[] TABS = {R.id.tv_home, R.id.tv_course, R.id.tv_talk, R.id.tv_work, R.id.tv_myself};

    /**
     * Drains the looper, then checks that only the given tab has the selected colour and all
     * others the unselected one. It also checks that the visible fragments in fl_content are
     * exactly one, of class shown; a second visible fragment makes the list longer and fails.
     */
    private static void assertTab(MainActivity main, int tab, Class<?> shown) {
        idle();
        for (int id : TABS) {
            assertEquals(id == tab ? 0xFFF68720 : 0xFF585C68, tab(main, id).getCurrentTextColor());
        }
        List<Class<?>> visible = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fl_content && !f.isHidden()) {
                visible.add(f.getClass());
            }
        }
        assertEquals(List.of(shown), visible);
    }

    /**
     * The search is limited to tv_home's parent view, so a view with the same id elsewhere in the
     * activity is not matched.
     */
    private static TextView tab(MainActivity main, int id) {
        return ((View) main.findViewById(R.id.tv_home).getParent()).findViewById(id);
    }

    /**
     * Opens the exit dialog, presses the given button, and for either answer checks that the
     * dialog has closed.
     */
    private static void answerExit(SettingsActivity settings, int button) {
        settings.findViewById(R.id.btn_exit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Presses login without waiting; callers wait for the finish or the toast they expect.
     */
    private static LoginActivity login(String name, String pass) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, name);
        type(login, R.id.et_pass, pass);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /**
     * Builds main from the intent login started, after login has finished and stored its
     * preferences.
     */
    private static MainActivity mainAfterLogin(String name, String pass) {
        LoginActivity login = login(name, pass);
        waitFor("login", login::isFinishing);
        return Robolectric.buildActivity(MainActivity.class, started(login, MainActivity.class)).setup().get();
    }

    /**
     * Index 0 is parent01, and index 1 is parent02, the uid 12 parent that the bind test changes.
     */
    private JsonObject parent(int i) {
        return server.data.getAsJsonArray("parents").get(i).getAsJsonObject();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Runs every message queued on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
