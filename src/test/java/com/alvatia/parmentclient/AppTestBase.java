/*
 * Base for Robolectric tests of the app. Before each test a new BackendServer starts on the port
 * of Const.SERVER; after it, queued requests are cancelled and the server stops. Volley hands
 * replies to the main looper, so waitFor keeps idling that looper. The other helpers build on it
 * or look at app state: shown toasts, preferences, finished requests, fragments and started
 * activities.
 */
package com.alvatia.parmentclient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatia.parmentclient.constant.Const;
import com.dorvelio.commonjar.network.SingleRequestQueue;
import com.dorvelio.commonjar.utils.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs each test against the backend stand-in, started on 127.0.0.1 at the port of parment.server
 * with the stand-in's data (stubs/server), and waits for replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** parent01 / pass01 is uid 11, bound to child 101 (student01 / stu01); parent02 is uid 12, unbound. */
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(URI.create(Const.SERVER).getPort(),
                Paths.get("stubs/server/data.json"));
    }

    /** A reply still on its way belongs to this test's screens, not to the next test's. */
    @After
    public void stopServer() {
        // A filter that is always true cancels every request still in the queue, and Volley
        // delivers no reply for a cancelled request.
        SingleRequestQueue.getRequestQueue(RuntimeEnvironment.getApplication()).cancelAll(request -> true);
        server.stop();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // nanoTime does not jump when the wall clock is changed. fail throws, which is what ends
        // the loop on timeout.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            // Idling runs what is already posted to the main looper, and the short sleep gives the
            // network threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Drags the list up until its last row shows, as a finger would, and lets it come to rest. */
    protected static void scrollToEnd(ListView v) {
        // At most 20 drags, so a list that cannot reach its end stops trying, and the method
        // returns without failing.
        for (int n = 0; n < 20 && v.getLastVisiblePosition() < v.getCount() - 1; n++) {
            long t = SystemClock.uptimeMillis();
            int h = v.getHeight();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, h - 10, 0));
            // Ten moves one second apart carry the finger from 10 px above the bottom to 10 px
            // below the top. With h = 500, move 5 is at 490 - 480 * 5 / 10 = 250.
            for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, 10, h - 10 - (h - 20) * i / 10f, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11000, MotionEvent.ACTION_UP, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for a toast with this text: BaseActivity's (its view's tv_toast) or a plain one. */
    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> {
            for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
                // Toasts with their own view are matched by the text of tv_toast; plain toasts are
                // left to ShadowToast.showedToast.
                TextView view = toast.getView() == null ? null : toast.getView().findViewById(R.id.tv_toast);
                if (view != null && text.contentEquals(view.getText())) {
                    return true;
                }
            }
            return ShadowToast.showedToast(text);
        });
    }

    /** The preferences and chat login that LoginActivity leaves for parent01. */
    protected static void signIn() {
        // The file name and every key must be exactly the ones the app uses; any other name just
        // writes a separate entry.
        SpUtil sp = new SpUtil(RuntimeEnvironment.getApplication(), "parment_client_sp");
        sp.setValue("AlreadyLogin", true);
        sp.setValue("parment_client_uid", "11");
        sp.setValue("isBInd", true);
        sp.setValue("child_client_uid", "101");
        ParmentApplication.getInstance().hxLogin(null);
    }

    /**
     * Each call makes a new SpUtil, but getSharedPreferences returns one shared object per file
     * name, so reads see writes made through any instance.
     */
    protected static SpUtil prefs() {
        return new SpUtil(RuntimeEnvironment.getApplication(), "parment_client_sp");
    }

    /** The URLs of the app's requests from now on, as each one ends. */
    protected static List<String> requestUrls() {
        // Only requests that finish after this call are recorded. CopyOnWriteArrayList lets the
        // test read the list while the queue's listener adds to it.
        List<String> urls = new CopyOnWriteArrayList<>();
        SingleRequestQueue.getRequestQueue(RuntimeEnvironment.getApplication()).addRequestFinishedListener(r -> urls.add(r.getUrl()));
        return urls;
    }

    /** The tabs, and the pages that they hold in their own fragment managers. */
    protected static List<Fragment> pages(FragmentActivity main) {
        // Copied into a new list so that adding the child pages leaves the manager's own list
        // alone.
        List<Fragment> all = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        // Only one level deep: pages nested inside pages are not included.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) all.addAll(tab.getChildFragmentManager().getFragments());
        return all;
    }

    /** The activity that the given one started last, or fails. */
    protected static Intent started(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so two calls look at two different
        // starts.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " started, got " + next);
        }
        return next;
    }
}
