/*
 * main starts a BackendServer and sets the server property, then runs this class through
 * JUnitCore, whose one test does the on-screen work inside Robolectric. The server is stopped once
 * the run ends, and the process exits with 0 when the test passes or 1 with the first failure's
 * trace.
 */
package com.alvatia.parmentclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import backend.BackendServer;

/**
 * Starts the app here: the backend stand-in on 127.0.0.1 (port from the first argument, 8080 by
 * default), parment.server pointed at it, and the manifest's launcher activity under Robolectric,
 * the app's host on this machine. Prints the texts on the first screen and saves it as
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = BackendServer.start(port, Paths.get("stubs/server/data.json"));
        // Set before JUnit starts, so it is already in place when the app starts inside the run.
        System.setProperty("parment.server", "http://127.0.0.1:" + port + "/");
        Result result = new JUnitCore().run(AppStart.class);
        server.stop();
        if (!result.wasSuccessful()) {
            // Only the first failure is printed, which with a single test method covers the usual
            // case.
            System.out.println(result.getFailures().get(0).getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void firstScreen() throws Exception {
        // The launcher activity is found through the package manager rather than named here, so
        // this follows whatever entry activity the app declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // has a laid-out size before it is read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("First screen: " + launcher.getSimpleName());
        if (printTexts(root) == 0) {
            System.out.println("  (no text on this screen)");
        }
        // The bitmap takes the decor view's laid-out size, and drawing into it gives real pixels
        // because the class runs in NATIVE graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // FileOutputStream does not create folders, so target must already exist.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getPath());
    }

    /** Prints the texts of the visible TextViews under view, and counts them. */
    private static int printTexts(View view) {
        int count = 0;
        // An invisible or gone view hides its whole subtree, which is neither printed nor counted.
        if (view.getVisibility() != View.VISIBLE) {
            return count;
        }
        // Buttons and edit fields are TextViews too and count here; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
            count++;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }
}
