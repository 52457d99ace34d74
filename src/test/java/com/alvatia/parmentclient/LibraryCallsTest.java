/*
 * Calls the app's library code directly instead of through screens. It covers HttpUtils requests
 * to the test server, the row adapters fed with JSON parsed by GsonTools, and the EaseUserUtils
 * lookups over chat message attributes. A HomeLearningReportActivity exists only as context for
 * requests, listeners and adapters. The chat test switches the SDK user with login so messages
 * appear to come from others, and at the end restores the user it found.
 */
package com.alvatia.parmentclient;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.alvatia.parmentclient.adapter.CourseAdapter;
import com.alvatia.parmentclient.adapter.RecommendAdapter;
import com.alvatia.parmentclient.adapter.WorkAdapter;
import com.alvatia.parmentclient.utils.EaseUserUtils;
import com.alvatia.parmentclient.utils.HttpUtils;
import com.alvatia.parmentclient.vo.CourseListVo;
import com.alvatia.parmentclient.vo.ListStudentForApplyVo;
import com.alvatia.parmentclient.vo.StudyVo;
import com.alvatia.parmentclient.vo.WorkVo;
import com.dorvelio.commonjar.network.PostParams;
import com.dorvelio.commonjar.network.RespListener;
import com.dorvelio.commonjar.utils.GsonTools;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class LibraryCallsTest extends AppTestBase {

    @Test
    public void registerThirdLoginAndTestHandTheServersRepliesToTheListener() {
        HomeLearningReportActivity a = Robolectric.buildActivity(HomeLearningReportActivity.class).setup().get();
        List<JSONObject> replies = new ArrayList<>();
        // Replies are appended in arrival order, so the list size counts answered requests; any
        // failure fails the test.
        RespListener listener = new RespListener(a) {
            public void getResp(JSONObject obj) {
                replies.add(obj);
            }

            public void doFailed() {
                fail("request failed");
            }
        };
        PostParams reg = new PostParams();
        reg.put("username", "parent03");
        reg.put("passwd", "pass03");
        HttpUtils.register(a, reg, listener);
        waitFor("register", () -> replies.size() == 1);
        // The uid from the register reply must appear in a parents entry next to username
        // parent03.
        assertTrue(server.data.getAsJsonArray("parents").toString()
                .contains("\"uid\":\"" + replies.get(0).optString("uid") + "\",\"username\":\"parent03\""));
        PostParams third = new PostParams();
        third.put("openid", "openid-parent01");
        HttpUtils.thirdLogin(a, third, listener);
        waitFor("third login", () -> replies.size() == 2);
        // openid-parent01 belongs to the parent with uid 11 in the server data.
        assertEquals("11", replies.get(1).optString("uid"));
        HttpUtils.test(a, listener);
        waitFor("test", () -> replies.size() == 3);
        assertEquals("false", replies.get(2).optString("rst"));
    }

    @Test
    public void adaptersBindTheirRowsAndACourseRowOpensItsCourse() throws Exception {
        HomeLearningReportActivity a = Robolectric.buildActivity(HomeLearningReportActivity.class).setup().get();
        CourseAdapter courses = new CourseAdapter(a);
        // The second order has state_id 6 and few fields, so its row must hide ll_more.
        courses.setDataSource(GsonTools.getList(new JSONArray("[{id:'1',state_id:'5',current_state:'进行中',"
                + "course_type_name:'一对一',course_name:'初二数学提高',name:'张老师',surplus_num:'12',mode_name:'上门授课'},"
                + "{id:'3',state_id:'6',course_name:'初二英语语法'}]"), StudyVo.class));
        View row = courses.getView(0, null, null);
        assertEquals("一对一 进行中 初二数学提高 张老师   12课时    上门授课", texts(row, R.id.tv_type, R.id.tv_status,
                R.id.tv_course, R.id.tv_info));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_more).getVisibility());
        row.findViewById(R.id.rl_item).performClick();
        waitFor("course", () -> org.robolectric.Shadows.shadowOf(a).peekNextStartedActivity() != null);
        // The course reaches CourseDetailActivity as a CourseListVo under extra key "0".
        CourseListVo course = (CourseListVo) started(a, CourseDetailActivity.class).getExtras().get("0");
        assertEquals("初二数学提高 张老师", course.getCourse_name() + " " + course.getUser_name());
        // The first row is passed back as convertView, which checks that a reused row is rebound
        // to hide ll_more.
        assertEquals(View.GONE, courses.getView(1, row, null).findViewById(R.id.ll_more).getVisibility());

        WorkAdapter works = new WorkAdapter(a);
        works.setDataSource(GsonTools.getList(new JSONArray("[{task_name:'一元二次方程练习',course_name:'初二数学提高',"
                + "name:'张老师',start_lesson_num:3,exercise_num:'10',total_score:100,state:'2'},{state:'1'}]"), WorkVo.class));
        row = works.getView(0, null, null);
        assertEquals("一元二次方程练习 课程:初二数学提高   老师:张老师 课节:3   数目:10 已完成 剩余:97",
                texts(row, R.id.tv_name, R.id.tv_course_info, R.id.tv_desc, R.id.tv_status, R.id.tv_last_time));
        // State 2 reads 已完成 in #f68720; state 1 reads 未完成 in #9d9d9d.
        assertEquals(Color.parseColor("#f68720"), ((TextView) row.findViewById(R.id.tv_status)).getCurrentTextColor());
        TextView status = works.getView(1, row, null).findViewById(R.id.tv_status);
        assertEquals("未完成", status.getText().toString());
        assertEquals(Color.parseColor("#9d9d9d"), status.getCurrentTextColor());

        RecommendAdapter students = new RecommendAdapter(a);
        students.setDataSource(GsonTools.getList(new JSONArray("[{nick_name:'小明',portrait:'child.png'}]"),
                ListStudentForApplyVo.class));
        assertEquals("小明", texts(students.getView(0, null, null), R.id.name_textView));
    }

    @Test
    public void easeUserUtilsReadTitleAndImagesFromConversations() throws Exception {
        EMChatManager chat = EMChatManager.getInstance();
        // Saved so that the user can be restored at the end.
        String me = chat.getCurrentUser();
        // The nanoTime suffix gives a peer with no earlier conversation.
        String peer = "t5peer" + System.nanoTime();
        chat.login("parent_11", "11", null);
        EMConversation single = chat.getConversation(peer);
        // An empty conversation gives a null title and an empty peer image.
        assertEquals(null, EaseUserUtils.getSingleConversationTitle(single));
        assertEquals("", EaseUserUtils.getSingleMsgExtraPeerImg(single));
        // A received message's SndNickName gives the title; a sent message's RcvImg gives the peer
        // image.
        send(peer, "SndNickName", "张老师").direct = EMMessage.Direct.RECEIVE;
        EMMessage out = send(peer, "RcvImg", "teacher.png");
        assertEquals("张老师", EaseUserUtils.getSingleConversationTitle(single));
        assertEquals("teacher.png", EaseUserUtils.getSingleMsgExtraPeerImg(single));
        // Once the sent message is marked RECEIVE it no longer supplies RcvImg, so the image is
        // empty again.
        out.direct = EMMessage.Direct.RECEIVE;
        assertEquals("", EaseUserUtils.getSingleMsgExtraPeerImg(single));
        // The conversation ext field replaces the nickname as the title.
        single.setExtField("张老师（数学）");
        assertEquals("张老师（数学）", EaseUserUtils.getSingleConversationTitle(single));

        // Group member 201 sends as itself and parent_11 sends too, so the group holds one message
        // of each direction.
        String group = EMGroupManager.getInstance().createPublicGroup("g", "", new String[]{"201"}, false, 10).getGroupId();
        EMConversation groupChat = chat.getConversation(group);
        chat.login("201", "", null);
        send(group, "SndImg", "teacher.png").direct = EMMessage.Direct.RECEIVE;
        chat.login("parent_11", "11", null);
        send(group, "SndImg", "parent.png");
        // Only received SndImg counts, so parent_11's own message gives null. Each getter returns
        // null on the wrong conversation type.
        assertEquals("teacher.png", EaseUserUtils.getGroupMsgExtraSndImg(groupChat, "201"));
        assertNull(EaseUserUtils.getGroupMsgExtraSndImg(groupChat, "parent_11"));
        assertNull(EaseUserUtils.getGroupMsgExtraSndImg(single, "201"));
        assertNull(EaseUserUtils.getSingleConversationTitle(groupChat));
        assertNull(EaseUserUtils.getSingleMsgExtraPeerImg(groupChat));
        // The saved user is restored only if one was logged in before.
        if (me != null) {
            chat.login(me, "", null);
        }
    }

    /**
     * Sends 你好 with one attribute and returns the message so that callers can change its
     * direction.
     */
    private static EMMessage send(String to, String key, String value) throws Exception {
        EMMessage m = EMMessage.createTxtSendMessage("你好", to);
        m.setAttribute(key, value);
        EMChatManager.getInstance().sendMessage(m);
        return m;
    }

    /**
     * Joins the texts of the given views with single spaces.
     */
    private static String texts(View row, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(sb.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return sb.toString();
    }
}
