/*
 * Tests commonjar's requests and listeners through the app's HttpUtils against the in-process
 * backend. run shows the screen's loading dialog, makes the call, waits for the first thing a
 * listener records and checks the dialog has closed, so every path, success or failure, must
 * dismiss it. obj and arr record a parsed object or array, or "failed", into got, and queue adds a
 * bare request to the app's single queue. The tests cover good bodies, bodies of the wrong kind,
 * no connection and 404 replies.
 */
package com.dorvelio.commonjar;

import static org.junit.Assert.*;

import com.alvatia.parmentclient.AppTestBase;
import com.alvatia.parmentclient.activities.LoginActivity;
import com.alvatia.parmentclient.constant.Const;
import com.alvatia.parmentclient.utils.HttpUtils;
import com.android.volley.Request;
import com.dorvelio.commonjar.network.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class RequestsTest extends AppTestBase {
    private LoginActivity screen;
    /**
     * Filled by the listener callbacks and cleared at each run; only its first entry is returned.
     */
    private final List<Object> got = new ArrayList<>();

    @Before
    public void open() {
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * The listener takes the screen whose dialog run checks afterwards.
     */
    private RespListener obj() {
        return new RespListener(screen) {
            public void getResp(JSONObject o) { got.add(o); }
            public void doFailed() { got.add("failed"); }
        };
    }

    private RespJSONArrayListener arr() {
        return new RespJSONArrayListener(screen) {
            public void getResp(JSONArray a) { got.add(a); }
            public void doFailed() { got.add("failed"); }
        };
    }

    /** Runs the call with the loading dialog up; returns what reached the listener once the dialog is gone. */
    private Object run(Runnable call) {
        got.clear();
        // Shown before the call so that its closing can only come from the request's handling.
        screen.showDialog();
        call.run();
        waitFor("reply", () -> !got.isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return got.get(0);
    }

    private Runnable queue(Request<?> r) {
        return () -> SingleRequestQueue.getRequestQueue(screen).add(r);
    }

    @Test // good object, array and multipart bodies reach getResp
    public void goodBodiesReachGetResp() throws Exception {
        PostParams p = new PostParams();
        p.put("username", "parent01");
        p.put("passwd", "pass01");
        // parent01 with pass01 logs in as uid 11.
        assertEquals("11", ((JSONObject) run(() -> HttpUtils.login(screen, p, obj()))).getString("uid"));
        JSONArray subjects = (JSONArray) run(() -> HttpUtils.querySubjectTask(screen, arr()));
        assertEquals(server.data.getAsJsonArray("subjects").size(), subjects.length());
        assertTrue(subjects.length() > 0);
        // The avatar upload below runs with the uid that login returned.
        prefs().setValue("parment_client_uid", "11");
        File f = File.createTempFile("face", ".jpg");
        Files.write(f.toPath(), new byte[]{1, 2, 3, 4});
        PostParams up = new PostParams();
        // A File value makes a multipart body; the four bytes must come back from server.uploads
        // under the returned portrait name.
        up.put("file", f);
        JSONObject rst = (JSONObject) run(() -> HttpUtils.uploadAvatar(screen, up, obj()));
        assertEquals("true", rst.getString("rst"));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(server.uploads.resolve(rst.getString("portrait"))));
    }

    @Test // an array for an object, HTML for an array or an object: doFailed, no network toast
    public void wrongBodiesReachDoFailed() {
        // This method answers with an array, which an object listener turns into doFailed.
        assertEquals("failed", run(() -> HttpUtils.queryBaogao(screen, new PostParams(), "list_subject_task.do", obj())));
        // This URL answers with HTML, which fails both the array parse and the object parse.
        String html = Const.SERVER + "ssm1120/mobile/listBadShiti.do?student_id=101";
        assertEquals("failed", run(queue(new GetJSONArrayRequest(screen, html, arr()))));
        assertEquals("failed", run(queue(new PostRequest(screen, new PostParams(), html, obj()))));
        // A body that does not parse gives neither the network toast nor the server error toast.
        assertFalse(ShadowToast.showedCustomToast("请检查网络", R.id.tv_toast));
        assertFalse(ShadowToast.showedCustomToast("服务器错误", R.id.tv_toast));
    }

    @Test // nothing listening: each request toasts 请检查网络 and fails
    public void noConnectionToastsCheckNetwork() {
        // Nothing listens on port 1 of the loopback address, so every connection is refused.
        String dead = "http://127.0.0.1:1/x.do";
        Request<?>[] all = {new GetRequest(screen, dead, obj()), new GetJSONArrayRequest(screen, dead, arr()),
                new PostRequest(screen, new PostParams(), dead, obj())};
        for (Request<?> r : all) {
            // Cleared per request so each request's own toast is checked alone.
            ShadowToast.reset();
            assertEquals("failed", run(queue(r)));
            waitForToast("请检查网络");
        }
    }

    @Test // a 404: GetRequest's error message is the body; PostRequest toasts 服务器错误
    public void httpErrors() {
        // The 404 body is logged under "GET HTTP FAILED" after "ErrorMsg:", and its path shows
        // /ssmapi1227/ before the method name.
        assertEquals("failed", run(() -> HttpUtils.queryBaogao(screen, new PostParams(), "nope.do", obj())));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GET HTTP FAILED");
        assertTrue(logs.get(logs.size() - 1).msg.endsWith("ErrorMsg:{\"error\":\"not found: /ssmapi1227/nope.do\"}"));
        // The same 404 through PostRequest toasts 服务器错误 instead.
        assertEquals("failed", run(queue(new PostRequest(screen, new PostParams(), Const.DOMAIN + "nope.do", obj()))));
        waitForToast("服务器错误");
    }
}
