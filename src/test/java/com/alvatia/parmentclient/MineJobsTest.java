/*
 * Robolectric tests that drive the mine tab, the profile screen and the course list against the
 * base class's stub server, checking both what the views show and what the server's JSON data now
 * holds. The helpers read a TextView's text, click and then drain the main looper, fetch the
 * newest popup's content view and read the first parent record. Most tests call signIn before
 * building any screen.
 */
package com.alvatia.parmentclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatia.parmentclient.activities.AlreadyBindUserActivity;
import com.alvatia.parmentclient.activities.CourseListActivity;
import com.alvatia.parmentclient.activities.ProfileActivity;
import com.alvatia.parmentclient.activities.SettingsActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

public class MineJobsTest extends AppTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click runs any work the handler posted to the main looper, so the next
     * assertion sees its effect.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The gender and portrait menus are popup windows, not dialogs, so their rows are found in the
     * latest popup's content view.
     */
    private static android.view.View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * The first record of the server's parents array is the one whose nickname, gender and
     * portrait the profile tests change.
     */
    private JsonObject parent() {
        return server.data.getAsJsonArray("parents").get(0).getAsJsonObject();
    }

    /**
     * setup takes MainActivity through create, start and resume before the mine tab is clicked.
     */
    private static MainActivity mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tv_myself);
        return main;
    }

    // The mine tab shows the parent from the server and its five rows open their screens and the share chooser.
    @Test
    public void mineTabShowsTheParentAndOpensItsFiveEntries() {
        signIn();
        MainActivity main = mineTab();
        // The header name comes from a server reply, so the rows are clicked only after it shows.
        waitFor("header", () -> text(main, R.id.minefragment_headname).equals("王妈妈"));
        click(main, R.id.minefragment_profile);
        started(main, ProfileActivity.class);
        click(main, R.id.minefragment_kid_account);
        started(main, AlreadyBindUserActivity.class);
        click(main, R.id.minefragment_course_list);
        started(main, CourseListActivity.class);
        click(main, R.id.minefragment_settings);
        started(main, SettingsActivity.class);
        click(main, R.id.minefragment_invite);
        // The invite row starts a chooser, so the share intent is unwrapped from the chooser's
        // EXTRA_INTENT before its action and text are checked.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("最优秀的老师，尽在优学霸"));
    }

    // A guest's header is not fetched even with a stored uid.
    @Test
    public void guestHeaderStaysUnchanged() throws Exception {
        prefs().setValue("parment_client_uid", "11");
        MainActivity main = mineTab();
        // Nothing should change, so there is no condition to wait for; 30 rounds of a 10 ms sleep
        // and a looper drain give background replies about 300 ms to land before the header is
        // read.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("未登录", text(main, R.id.minefragment_headname));
    }

    // The profile shows the parent, saves nickname and gender on the server and uploads a picked portrait.
    @Test
    public void profileShowsTheParentAndSavesNicknameGenderAndPortrait() throws Exception {
        signIn();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor("profile", () -> text(profile, R.id.user_nickname).equals("王妈妈"));
        assertEquals("女", text(profile, R.id.mydataactivity_gendertv));
        click(profile, R.id.mydataactivity_namell);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("王阿姨");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("nickname", () -> text(profile, R.id.user_nickname).equals("王阿姨"));
        // The server record is checked as well as the view, so a name changed only on screen
        // fails.
        assertEquals("王阿姨", parent().get("nickName").getAsString());
        click(profile, R.id.mydataactivity_genderll);
        // Picking tv_nan must show 男 in the view and store gender "1" on the server record.
        popup().findViewById(R.id.tv_nan).performClick();
        waitFor("gender", () -> text(profile, R.id.mydataactivity_gendertv).equals("男"));
        assertEquals("1", parent().get("gender").getAsString());
        click(profile, R.id.mydataactivity_headerll);
        popup().findViewById(R.id.tv_select).performClick();
        // receiveResult needs this same intent to route the picked Uri back to the profile.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("pick", ".png");
        Files.copy(new File("stubs/server/portraits/child.png").toPath(), photo.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload is done once the portrait no longer names the seeded parent.png; the file
        // stored under server.uploads must then match the picked bytes exactly.
        waitFor("portrait", () -> !parent().get("portrait").getAsString().equals("parent.png"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                Files.readAllBytes(server.uploads.resolve(parent().get("portrait").getAsString())));
    }

    // The course list shows the bound child's lessons from the server.
    @Test
    public void courseListShowsTheChildsLessons() {
        signIn();
        CourseListActivity list = Robolectric.buildActivity(CourseListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.listView);
        // A count of 4 means the reply arrived, but the rows are laid out later, so the looper is
        // drained before getChildAt(0) is read.
        waitFor("lessons", () -> lv.getAdapter().getCount() == 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("初二数学提高", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_coursename)).getText().toString());
        assertEquals("第1-2课次", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_info)).getText().toString());
    }

    // A cancelled pick uploads nothing; a camera photo is uploaded from the file the camera wrote.
    @Test
    public void profileUploadsTheCameraPhotoAndIgnoresACancelledPick() throws Exception {
        signIn();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        click(profile, R.id.mydataactivity_headerll);
        popup().findViewById(R.id.tv_select).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(pick, Activity.RESULT_CANCELED, new Intent().setData(Uri.parse("file:///x.png")));
        click(profile, R.id.mydataactivity_headerll);
        popup().findViewById(R.id.tv_photo).performClick();
        Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The camera intent names its output file; the test writes bytes there and returns
        // RESULT_OK with null data, so the profile must read the photo from the file it named. One
        // upload in total also shows that the cancelled pick before it sent nothing.
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);
        waitForToast("头像上传成功");
        assertEquals(1, server.data.getAsJsonArray("portraitUploads").size());
        assertTrue(parent().get("portrait").getAsString().endsWith("portrait.png"));
    }

    // A refused save leaves the nickname unchanged; an empty lesson list is reported.
    @Test
    public void refusedSaveLeavesTheNameAndNoLessonsAreSaid() {
        signIn();
        // Replacing the uid with 99 after signIn makes the save refused, and the profile shows no
        // name for it.
        prefs().setValue("parment_client_uid", "99");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        click(profile, R.id.mydataactivity_namell);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("王阿姨");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("修改失败");
        assertEquals("", text(profile, R.id.user_nickname));
        // An empty child uid makes the course list toast that there are no lessons instead of
        // showing rows.
        prefs().setValue("child_client_uid", "");
        Robolectric.buildActivity(CourseListActivity.class).setup();
        waitForToast("暂无课程");
    }
}
