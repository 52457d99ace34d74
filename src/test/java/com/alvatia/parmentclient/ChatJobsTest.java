/*
 * Drives the chat tab of MainActivity and ChatActivity through their real views in Robolectric,
 * starting from state that AppTestBase and logIn prepare. logIn seeds the preferences and the
 * current account, then clears the static contact names and self image, so every test starts as
 * parent uid 11 with one child. chatTab builds MainActivity and clicks tv_talk. teachers waits for
 * the teacher header to read 我的老师(3) before any row is searched. row, tap and tick find rows by
 * their visible name after idling the main looper, so they only see rows that are laid out. The
 * chat tests build ChatActivity with userId, titleNickname and toChatUserImg extras and read the
 * last message row it renders.
 */
package com.alvatia.parmentclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatia.parmentclient.chat.chatui.ChatActivity;
import com.alvatia.parmentclient.chat.chatui.fragment.FragmentContact;
import com.alvatia.parmentclient.utils.EaseUserUtils;
import com.alvatia.parmentclient.vo.CurrentAccountBaseDate;
import com.dorvelio.commonjar.network.SingleRequestQueue;
import com.dorvelio.commonjar.utils.GsonTools;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChatJobsTest extends AppTestBase {

    /**
     * FragmentContact.names and the EaseUserUtils self image are static, so without clearing them
     * one test's contacts or avatar would carry into the next. The account JSON supplies the
     * nickname and portrait that sent messages are expected to carry.
     */
    private static void logIn() {
        signIn();
        prefs().setValue("userName", "小明");
        prefs().setValue("portrait", "child.png");
        ParmentApplication.getInstance().setmCurrentAccountBaseDate(GsonTools.getVo(
                "{uid:'11',nickName:'王妈妈',portrait:'parent.png'}", CurrentAccountBaseDate.class));
        FragmentContact.names.clear();
        EaseUserUtils.setSelfImg(null);
    }

    private static MainActivity chatTab() {
        return chatTab(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /**
     * Clicking tv_talk switches to the chat tab. The caller can keep the controller to drive the
     * activity's lifecycle later.
     */
    private static MainActivity chatTab(ActivityController<MainActivity> c) {
        click(c.get().findViewById(R.id.tv_talk));
        return c.get();
    }

    /** The teacher list, once it shows the child's three teachers from the server. */
    private static ExpandableListView teachers(MainActivity main) {
        ExpandableListView teachers = main.findViewById(R.id.listview_myteacher);
        // The header only reads 我的老师(3) once the teacher reply has been bound, so waiting on it
        // keeps row lookups from running against an empty list.
        waitFor("teachers", () -> teachers.getExpandableListAdapter().getGroup(0).equals("我的老师(3)"));
        return teachers;
    }

    /**
     * Returns the index among the attached child views, not the adapter position. Rows without
     * name_textview are matched through parent_textview, which is how group headers such as
     * 我的孩子(1) are found. A name that is not laid out fails with an AssertionError.
     */
    private static int row(ExpandableListView list, String name) {
        // Idling lets pending layout and adapter updates run, so the child views show the latest
        // data.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.name_textview);
            tv = tv != null ? tv : list.getChildAt(i).findViewById(R.id.parent_textview);
            if (name.equals(tv.getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(name + " not shown");
    }

    private static void tap(ExpandableListView list, String name) {
        int i = row(list, name);
        // The child index is passed as the flat position, which relies on the list showing its
        // first row at the top.
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
    }

    /**
     * Work that the click posts to the main looper only runs once the looper is idled.
     */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the row's CheckBox directly instead of clicking it. The tests then expect the pick to
     * appear in the group created by btn_sure.
     */
    private static void tick(ExpandableListView list, String name) {
        ((CheckBox) list.getChildAt(row(list, name)).findViewById(R.id.cb)).setChecked(true);
    }

    // The logged-in chat tab lists the child's teachers and the child; taps open their chats keeping one's own avatar.
    @Test
    public void chatTabListsTheChildsTeachersAndTheChildAndOpensTheirChats() {
        logIn();
        MainActivity main = chatTab();
        ExpandableListView teachers = teachers(main);
        ExpandableListView kids = main.findViewById(R.id.listview_mychild);
        // row is called only to assert that the teacher is shown; its index is unused.
        row(teachers, "刘老师");
        row(teachers, "陈老师");
        tap(teachers, "张老师");
        Intent chat = started(main, ChatActivity.class);
        // The test ties 张老师 to chat id teacher_201; the group tests rely on the same mapping.
        assertEquals("teacher_201", chat.getStringExtra("userId"));
        assertEquals("张老师", chat.getStringExtra("titleNickname"));
        // The child group is tapped open first, because row only finds children that are laid out.
        tap(kids, "我的孩子(1)");
        tap(kids, "小明");
        Intent childChat = started(main, ChatActivity.class);
        assertEquals("小明", childChat.getStringExtra("titleNickname"));
        assertEquals("student_101", childChat.getStringExtra("userId"));
        // Checked after both chats open: the self image stays the account's parent.png, not
        // child.png from prefs.
        assertEquals("parent.png", EaseUserUtils.myImgUrl);
    }

    // Picking two teachers (the child list kept) and confirming opens a group chat holding them; a later
    // main screen's group holds only its own pick.
    @Test
    public void groupChatOfTwoPickedTeachers() {
        logIn();
        // The controller is kept so that this first screen can be destroyed before a second one is
        // built.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = chatTab(first);
        ExpandableListView teachers = teachers(main);
        // tv_select enters pick mode, which must show btn_sure.
        click(main.findViewById(R.id.tv_select));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_sure).getVisibility());
        // The child header is still present, so entering pick mode keeps the child list.
        row((ExpandableListView) main.findViewById(R.id.listview_mychild), "我的孩子(1)");
        tap(teachers, "我的老师(3)");
        tick(teachers, "张老师");
        tick(teachers, "刘老师");
        click(main.findViewById(R.id.btn_sure));
        Intent chat = started(main, ChatActivity.class);
        // The test expects chatType 2 for a group chat. The default of 0 means a missing extra
        // fails the assertion.
        assertEquals(2, chat.getIntExtra("chatType", 0));
        // Members are the parent first, then the teachers in pick order: 张老师 is teacher_201 and
        // 刘老师 is teacher_202.
        assertEquals(Arrays.asList("parent_11", "teacher_201", "teacher_202"),
                EMGroupManager.getInstance().getGroup(chat.getStringExtra("userId")).getMembers());
        first.pause().stop().destroy();
        // The new screen picks only 陈老师 and must get parent_11 and teacher_203, so picks from the
        // destroyed screen must not carry over.
        assertEquals(Arrays.asList("parent_11", "teacher_203"), groupWith(chatTab(), "陈老师"));
    }

    /** A new pick of this one teacher, confirmed: the members of the group chat that opens. */
    private static List<String> groupWith(MainActivity main, String teacher) {
        // Expects a freshly shown chat tab. It waits for the teachers, enters pick mode, expands
        // the teacher group and ticks exactly one name before confirming.
        ExpandableListView teachers = teachers(main);
        click(main.findViewById(R.id.tv_select));
        tap(teachers, "我的老师(3)");
        tick(teachers, teacher);
        click(main.findViewById(R.id.btn_sure));
        // The new group's id comes back as the ChatActivity userId extra and is looked up in
        // EMGroupManager to read its members.
        return EMGroupManager.getInstance().getGroup(started(main, ChatActivity.class).getStringExtra("userId")).getMembers();
    }

    // Cancelling the pick hides the ticks and forgets the picked members.
    @Test
    public void cancelDropsThePickedMembersAndTheTicks() {
        logIn();
        MainActivity main = chatTab();
        ExpandableListView teachers = teachers(main);
        ExpandableListView kids = main.findViewById(R.id.listview_mychild);
        click(main.findViewById(R.id.tv_select));
        tap(teachers, "我的老师(3)");
        tap(kids, "我的孩子(1)");
        tick(teachers, "张老师");
        tick(kids, "小明");
        // Cancel should drop both ticked entries, 张老师 and 小明. The final groupWith proves it: a new
        // pick yields only the parent and 陈老师.
        click(main.findViewById(R.id.btn_cancel));
        // The child group is expanded again so that row can find 小明's laid-out view after cancel.
        kids.expandGroup(0);
        assertEquals(View.GONE, kids.getChildAt(row(kids, "小明")).findViewById(R.id.cb).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_select).getVisibility());
        assertEquals(Arrays.asList("parent_11", "teacher_203"), groupWith(main, "陈老师"));
    }

    // A parent with no bound child sees 我的孩子(0) with no row, and no teacher once the server has answered.
    @Test
    public void unboundParentSeesNoChildAndNoTeacher() {
        prefs().setValue("AlreadyLogin", true);
        prefs().setValue("parment_client_uid", "12");
        // An empty child uid stands for a parent with no bound child.
        prefs().setValue("child_client_uid", "");
        AtomicBoolean answered = new AtomicBoolean();
        // The listener flags the first finished request, so the empty lists are checked after the
        // server has replied rather than before any request ran.
        SingleRequestQueue.getRequestQueue(RuntimeEnvironment.getApplication())
                .addRequestFinishedListener(request -> answered.set(true));
        MainActivity main = chatTab();
        waitFor("teachers answered", answered::get);
        ExpandableListView kids = main.findViewById(R.id.listview_mychild);
        tap(kids, "我的孩子(0)");
        // A child count of zero proves 我的孩子(0) really has no rows, not just a header that says
        // zero.
        assertEquals(0, kids.getExpandableListAdapter().getChildrenCount(0));
        row((ExpandableListView) main.findViewById(R.id.listview_myteacher), "我的老师(0)");
    }

    // A guest is told to log in and sees empty teacher and child lists.
    @Test
    public void guestIsAskedToLogInAndSeesNoContacts() {
        prefs().setValue("AlreadyLogin", false);
        prefs().setValue("parment_client_uid", "");
        MainActivity main = chatTab();
        // The toast is awaited first, so the empty headers are read only after the guest path has
        // run.
        waitFor("toast", () -> ShadowToast.showedToast("请先登录"));
        row((ExpandableListView) main.findViewById(R.id.listview_myteacher), "我的老师(0)");
        row((ExpandableListView) main.findViewById(R.id.listview_mychild), "我的孩子(0)");
    }

    /**
     * toChatUserImg supplies the peer avatar that sent messages must carry as the receiver image.
     */
    private static ChatActivity chat(String user, String nick) {
        return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", user)
                .putExtra("titleNickname", nick).putExtra("toChatUserImg", "teacher.png")).setup().get();
    }

    /**
     * Idles the looper, then reads the last attached row of the message list, which the tests
     * treat as the newest message.
     */
    private static String lastRow(ChatActivity chat, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = chat.findViewById(R.id.list);
        return ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(id)).getText().toString();
    }

    /**
     * Does not idle the looper; callers either read the conversation directly or go through
     * lastRow, which idles.
     */
    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    // A sent text is listed, named by the provider, and stored in the conversation with sender and receiver attributes.
    @Test
    public void sentTextIsListedAndInTheConversationWithItsAttributes() {
        logIn();
        ChatActivity chat = chat("teacher_201", "张老师");
        assertEquals("张老师", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        send(chat, "明天几点上课？");
        // The message is read from the SDK conversation, so the attributes are checked on what was
        // stored, not on what the screen shows.
        EMMessage sent = EMChatManager.getInstance().getConversation("teacher_201").getLastMessage();
        assertEquals("明天几点上课？", sent.getText());
        assertEquals("王妈妈", sent.getStringAttribute(EaseUserUtils.MSG_EXTRA_SND_NICKNAME, null));
        assertEquals("parent.png", sent.getStringAttribute(EaseUserUtils.MSG_EXTRA_SND_IMG, null));
        assertEquals("parent_11", sent.getStringAttribute(EaseUserUtils.MSG_EXTRA_SND_USER_ID, null));
        assertEquals("teacher.png", sent.getStringAttribute(EaseUserUtils.MSG_EXTRA_RCV_IMG, null));
        assertEquals("明天几点上课？", lastRow(chat, R.id.tv_chatcontent));
        // tv_userid shows the account nickname 王妈妈 for one's own row.
        assertEquals("王妈妈", lastRow(chat, R.id.tv_userid));
        // A successful send empties the input box.
        assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
    }

    // A received row is named from the contact the chat registered; an empty text is not sent.
    @Test
    public void rowsNameSendersByTheContactsTheChatRegistered() throws Exception {
        logIn();
        // Sending as teacher_202 puts a message in that conversation. Setting its direction to
        // RECEIVE makes it incoming once the parent logs back in.
        EMChatManager.getInstance().login("teacher_202", "", null);
        EMMessage in = EMMessage.createTxtSendMessage("作业已批改", "teacher_202");
        EMChatManager.getInstance().sendMessage(in);
        in.direct = EMMessage.Direct.RECEIVE;
        // The SDK user is switched back to parent_11 before the chat opens, so the chat opens as
        // the parent.
        EMChatManager.getInstance().login("parent_11", "11", null);
        ChatActivity chat = chat("teacher_202", "刘老师");
        assertEquals("刘老师", lastRow(chat, R.id.tv_userid));
        // Opening the chat registers teacher_202 with the title nickname and the toChatUserImg
        // avatar, and getUserInfo returns that entry.
        assertEquals("刘老师", EaseUserUtils.getUserInfo("teacher_202").getNick());
        assertEquals("teacher.png", EaseUserUtils.getUserInfo("teacher_202").getAvatar());
        send(chat, "");
        // assertSame on the earlier message proves that sending empty text added nothing to the
        // conversation.
        assertSame(in, EMChatManager.getInstance().getConversation("teacher_202").getLastMessage());
    }

    // After auto-login the chat sends the parent's nickname from the server (not the child's); without chat login it refuses.
    @Test
    public void afterAutoLoginTheChatSendsTheParentFromTheServerAndRefusesWithoutChatLogin() {
        // Only signIn and userName are set, not the account object. The nickname must therefore
        // come from the server, not from 小明.
        signIn();
        prefs().setValue("userName", "小明");
        ChatActivity chat = chat("teacher_203", "陈老师");
        send(chat, "您好");
        // Waited for because the parent's nickname arrives asynchronously after the first send.
        waitFor("own nick", () -> "王妈妈".equals(lastRow(chat, R.id.tv_userid)));
        send(chat, "谢谢");
        assertEquals("王妈妈", EMChatManager.getInstance().getConversation("teacher_203").getLastMessage()
                .getStringAttribute(EaseUserUtils.MSG_EXTRA_SND_NICKNAME, null));
        // After the SDK logs out, sending must toast a failure and leave 再见 in the box.
        EMChatManager.getInstance().logout();
        send(chat, "再见");
        waitForToast("发送失败，请重新登录");
        assertEquals("再见", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
    }
}
