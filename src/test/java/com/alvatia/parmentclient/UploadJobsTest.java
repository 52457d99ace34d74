/*
 * Drives ErrorUploadActivity under Robolectric against the in-process backend server, from field
 * checks to a finished upload. Each test signs in and builds the screen. It sets question and exam
 * type through popups and the knowledge point through an EventBus event or the
 * SelectZhiShiDianActivity drill-down, adds photos through the pick-and-confirm flow, then clicks
 * the title's complete button. Results are read from toasts, from whether the screen finishes, and
 * from the record the server keeps in server.data. The helpers read the latest popup or the next
 * started activity, so each must come straight after the click that opens it.
 */
package com.alvatia.parmentclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatia.parmentclient.constant.Const;
import com.alvatia.parmentclient.vo.SubjectTask;
import com.dorvelio.commonjar.utils.GsonTools;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URI;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

public class UploadJobsTest extends AppTestBase {

    @Test
    public void errorUploadChecksInOrderThenUploadsTheRecordAndTwoPhotos() {
        signIn();
        ActivityController<ErrorUploadActivity> c = Robolectric.buildActivity(ErrorUploadActivity.class).setup();
        ErrorUploadActivity up = c.get();
        // With nothing set, save names the first missing field, and each later save names the next
        // one, so the checks run in the order question type, exam type, knowledge point.
        save(up, "请选择题目类型");
        // Row 1 is 填空题 and row 4 is 期末考试, as the assert below shows; the stored codes are row plus
        // one.
        choose(up, R.id.tv_question_types, 1);
        save(up, "请选择考试类型");
        choose(up, R.id.tv_examination_type, 4);
        save(up, "请选择知识点");
        assertEquals("填空题 期末考试", text(up, R.id.tv_question_types) + " " + text(up, R.id.tv_examination_type));
        // Sets the point by posting the event directly, skipping the picker screens that the third
        // test walks through.
        point("2", "勾股定理");
        addPhoto(up, 0);
        addPhoto(up, 1);
        up.findViewById(R.id.title_completeall).performClick();
        // A successful upload finishes the screen, so the test polls isFinishing instead of
        // sleeping.
        waitFor("upload", up::isFinishing);
        waitForToast("上传成功");
        JsonObject rec = server.data.getAsJsonArray("errorUploads").get(0).getAsJsonObject();
        // knowledgeID 2 comes from the point posted above, error_type 2 from question row 1 plus
        // one, and test_type 5 from exam row 4 plus one.
        assertEquals("2 2 5 101", rec.get("knowledgeID").getAsString() + " " + rec.get("error_type").getAsString()
                + " " + rec.get("test_type").getAsString() + " " + rec.get("uuid").getAsString());
        // Compared as a set, so the order of the parts is not pinned; each part is named after its
        // slot, e.g. slot 0 gives file1.
        Set<String> parts = new HashSet<>();
        rec.getAsJsonArray("parts").forEach(p -> parts.add(p.getAsString()));
        assertEquals(Set.of("file1", "file2"), parts);
        // Every stored file name must resolve under server.uploads to a file with bytes in it.
        for (JsonElement f : rec.getAsJsonArray("files")) {
            assertTrue(server.uploads.resolve(f.getAsString()).toFile().length() > 0);
        }
        c.destroy();
    }

    @Test
    public void uploadKeepsTheScreenOnFailureAndRetriesWithTheLastPicksAndOnePhotoPerSlot() throws Exception {
        signIn();
        ActivityController<ErrorUploadActivity> c = Robolectric.buildActivity(ErrorUploadActivity.class).setup();
        ErrorUploadActivity up = c.get();
        // Only the last pick counts: row 3 is stored as error_type 4, not the row 0 pick before
        // it.
        choose(up, R.id.tv_question_types, 0);
        choose(up, R.id.tv_question_types, 3);
        choose(up, R.id.tv_examination_type, 0);
        point("3", "全等三角形");
        // Two photos go into slot 2, yet the record below holds the single part file3.
        addPhoto(up, 2);
        addPhoto(up, 2);
        // With the server down the upload fails, and the screen must stay open so nothing already
        // picked is lost.
        server.stop();
        save(up, "上传失败");
        waitForToast("上传失败");
        assertFalse(up.isFinishing());
        // Restarts on the port in Const.SERVER from the same data file, so errorUploads starts
        // empty again.
        server = BackendServer.start(URI.create(Const.SERVER).getPort(), Paths.get("stubs/server/data.json"));
        // An empty child uid makes the next click end without reaching the server.
        prefs().setValue("child_client_uid", "");
        up.findViewById(R.id.title_completeall).performClick();
        // The latest dialog closing marks the end of the refused attempt; no upload record may
        // appear.
        waitFor("refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(up.isFinishing());
        assertEquals(0, server.data.getAsJsonArray("errorUploads").size());
        // With the uid back, the same screen uploads, keeping its picks from before the failure.
        prefs().setValue("child_client_uid", "101");
        up.findViewById(R.id.title_completeall).performClick();
        waitFor("upload", up::isFinishing);
        JsonObject rec = server.data.getAsJsonArray("errorUploads").get(0).getAsJsonObject();
        assertEquals("3 4 1 [\"file3\"]", rec.get("knowledgeID").getAsString() + " " + rec.get("error_type").getAsString()
                + " " + rec.get("test_type").getAsString() + " " + rec.get("parts"));
        c.destroy();
    }

    @Test
    public void knowledgePointDrillDownReturnsTheCheckedPointToErrorUpload() throws Exception {
        signIn();
        ActivityController<ErrorUploadActivity> c = Robolectric.buildActivity(ErrorUploadActivity.class).setup();
        ErrorUploadActivity up = c.get();
        // The drill-down starts at level 0, carried in the extra keyed "0".
        up.findViewById(R.id.tv_knowledge_point).performClick();
        Intent step = started(up, SelectZhiShiDianActivity.class);
        assertEquals(0, step.getIntExtra("0", -1));
        // Each level's intent carries the next level in extra "0" and the ids picked so far in
        // "1", "2" and so on, e.g. after 初二 it is 2, "3", "2".
        step = pick(step, 0, "数学", 1, "3");
        step = pick(step, 1, "初二", 2, "3", "2");
        step = pick(step, 0, "标准版", 3, "3", "2", "1");
        // The fourth level, built from the last intent, lists three checkable points.
        SelectZhiShiDianActivity points = Robolectric.buildActivity(SelectZhiShiDianActivity.class, step).setup().get();
        ListView lv = list(points);
        assertEquals(3, lv.getAdapter().getCount());
        // Completing with no box checked only toasts, and no upload screen is started.
        points.findViewById(R.id.title_completeall).performClick();
        waitForToast("请选择知识点！");
        // Checking row 1 unchecks row 0, so one point at most can be chosen.
        box(lv, 0).setChecked(true);
        box(lv, 1).setChecked(true);
        assertEquals("false true 勾股定理", box(lv, 0).isChecked() + " " + box(lv, 1).isChecked() + " " + box(lv, 1).getText());
        points.findViewById(R.id.title_completeall).performClick();
        Intent back = started(points, ErrorUploadActivity.class);
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // single top: CLEAR_TOP brings the open upload screen forward instead of making a new one
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, up.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        // The point shows on the first upload screen itself, not on a new instance.
        assertEquals("勾股定理", text(up, R.id.tv_knowledge_point));
        c.destroy();
    }

    /**
     * Clicks complete and waits for the toast; used both for the validation messages and for the
     * failure message.
     */
    private static void save(ErrorUploadActivity up, String toast) {
        up.findViewById(R.id.title_completeall).performClick();
        waitForToast(toast);
    }

    /**
     * The field click opens a popup window; its list gets an item click with a null view, the row
     * number doubling as id.
     */
    private static void choose(ErrorUploadActivity up, int field, int row) {
        up.findViewById(field).performClick();
        View window = shadowOf(up.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) window.findViewById(R.id.classify_listview)).performItemClick(null, row, row);
    }

    /**
     * The id and name are pasted into JSON unescaped, so they must not contain quotes.
     */
    private static void point(String id, String name) {
        ErrorUploadActivity.getZSDEvent event = new ErrorUploadActivity.getZSDEvent();
        event.setSubjectTask(GsonTools.getVo("{\"knowledgeId\":\"" + id + "\",\"knowledgeName\":\"" + name + "\"}",
                SubjectTask.class));
        EventBus.getDefault().post(event);
    }

    private static void addPhoto(ErrorUploadActivity up, int slot) {
        // The last child of layout_add_img holds the photo slots; slot picks a child inside it.
        ViewGroup slots = up.findViewById(R.id.layout_add_img);
        ((ViewGroup) slots.getChildAt(slots.getChildCount() - 1)).getChildAt(slot).performClick();
        shadowOf(up.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.photographiclayout_bendizhaopian).performClick();
        // Choosing the local photo option must start an ACTION_PICK for a result, which is then
        // answered with the stub portrait.
        Intent pick = shadowOf(up).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File("stubs/server/portraits/child.png").getAbsoluteFile();
        shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picked photo opens ShowPhotoActivity, and its confirm button must finish it.
        ShowPhotoActivity show = Robolectric.buildActivity(ShowPhotoActivity.class, started(up, ShowPhotoActivity.class))
                .setup().get();
        show.findViewById(R.id.quedingbtn).performClick();
        assertTrue(show.isFinishing());
    }

    /**
     * Builds one level from step, checks the label of row, clicks that row and checks the next
     * intent's extras against next in key order.
     */
    private static Intent pick(Intent step, int row, String label, Object... next) {
        SelectZhiShiDianActivity a = Robolectric.buildActivity(SelectZhiShiDianActivity.class, step).setup().get();
        ListView lv = list(a);
        // getView with no convert view builds a detached row, so the row's own click listener must
        // start the next level.
        View item = lv.getAdapter().getView(row, null, lv);
        assertEquals(label, ((TextView) item.findViewById(R.id.zhishidian_tv)).getText().toString());
        item.performClick();
        Intent it = started(a, SelectZhiShiDianActivity.class);
        for (int i = 0; i < next.length; i++) {
            assertEquals(next[i], it.getExtras().get(String.valueOf(i)));
        }
        return it;
    }

    /**
     * The adapter is set only once the list loads, so this waits for it.
     */
    private static ListView list(Activity a) {
        ListView lv = a.findViewById(R.id.classify_listview);
        waitFor("list", () -> lv.getAdapter() != null);
        return lv;
    }

    /**
     * A fresh row view is built each call, so a checked state seen here must be kept by the
     * adapter, not by the view.
     */
    private static CheckBox box(ListView lv, int row) {
        return lv.getAdapter().getView(row, null, lv).findViewById(R.id.item_check);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
