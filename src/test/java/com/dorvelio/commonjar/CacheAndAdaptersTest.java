/*
 * Tests two pieces of the commonjar library under Robolectric: BFImageCache's memory and disk
 * levels, and two adapters that fill view holder fields by matching field names to R.id names. Row
 * and URow declare ll_toast and tv_toast but never set them, so only the adapter can fill them.
 * screen opens LoginActivity, creates the app's request queue and then snapshots every live
 * thread, and noNewDispatcher compares against that snapshot to show the adapters start no more
 * Volley dispatchers. screen must therefore run before noNewDispatcher, while the snapshot is
 * still null.
 */
package com.dorvelio.commonjar;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatia.parmentclient.AppTestBase;
import com.alvatia.parmentclient.activities.LoginActivity;
import com.dorvelio.commonjar.adapter.RecyclerCommonAdapter;
import com.dorvelio.commonjar.adapter.UltimatCommonAdapter;
import com.android.volley.NetworkDispatcher;
import com.dorvelio.commonjar.network.BFImageCache;
import com.dorvelio.commonjar.network.SingleRequestQueue;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class CacheAndAdaptersTest extends AppTestBase {
    /**
     * Field names must match id names in the view_toast layout; the adapter is expected to set
     * both fields.
     */
    public static class Row extends RecyclerView.ViewHolder {
        LinearLayout ll_toast;
        TextView tv_toast;

        public Row(View v) {
            super(v);
        }
    }

    /**
     * Same field contract as Row, on the holder type UltimatCommonAdapter uses.
     */
    public static class URow extends UltimateRecyclerviewViewHolder {
        LinearLayout ll_toast;
        TextView tv_toast;

        public URow(View v) {
            super(v);
        }
    }

    private static LoginActivity screen() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The queue is made first so its own dispatchers are in the snapshot and not counted as
        // new.
        SingleRequestQueue.getRequestQueue(a);
        dispatchers = Thread.getAllStackTraces().keySet();
        return a;
    }

    /**
     * Shared by screen and noNewDispatcher; it holds the threads alive when the last screen
     * opened.
     */
    private static Set<Thread> dispatchers;

    /** Volley dispatcher threads started since the screen opened with the app's queue: none. */
    private static void noNewDispatcher() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only a thread that is a NetworkDispatcher and absent from the snapshot fails.
            assertFalse(t + " started", t instanceof NetworkDispatcher && !dispatchers.contains(t));
        }
    }

    @Test // Volley's "#W..#H..#S.." prefix is dropped from the key; the sixth put writes five to disk, read back
    public void imageCacheKeysAndSpill() {
        LoginActivity a = screen();
        BFImageCache cache = BFImageCache.getInstance();
        cache.initilize(a);
        Bitmap[] b = new Bitmap[6];
        for (int i = 0; i < 6; i++) {
            // Widths 10 to 15 tell the bitmaps apart after a disk round trip, e.g. p2 comes back
            // 12 wide.
            b[i] = Bitmap.createBitmap(10 + i, 20, Bitmap.Config.ARGB_8888);
            // Lookups with no prefix or with another prefix hit the same entry, so the key is the
            // URL alone.
            cache.putBitmap("#W0#H0#S3http://h/p" + i + ".png", b[i]);
            assertSame(b[i], cache.getBitmap("http://h/p" + i + ".png"));
            assertSame(b[i], cache.getBitmap("#W80#H80#S7http://h/p" + i + ".png"));
        }
        // p0 to p4 now sit on disk under the MD5 of their URL, and reading one gives a new Bitmap
        // of the same width.
        for (int i = 0; i < 5; i++) {
            String url = "http://h/p" + i + ".png";
            assertTrue(new File(a.getCacheDir(), BFImageCache.MD5(url)).exists());
            Bitmap back = cache.getBitmap(url);
            assertNotSame(b[i], back);
            assertEquals(10 + i, back.getWidth());
        }
        // p5, the last put, has no file yet.
        assertFalse(new File(a.getCacheDir(), BFImageCache.MD5("http://h/p5.png")).exists());
        // An unknown URL gives null rather than throwing.
        assertNull(cache.getBitmap("http://h/none.png"));
    }

    @Test // holder fields filled by id name; the item list kept through adds, removes and reloads, each told
    public void recyclerCommonAdapter() {
        // The adapter works on this list itself, so its changes show in items.
        List<String> items = new ArrayList<>(Arrays.asList("a", "b"));
        // R.id.class is what the adapter searches for a field's id by name.
        RecyclerCommonAdapter<String, Row> ad = new RecyclerCommonAdapter<String, Row>(screen(), Row.class,
                R.id.class, items, R.layout.view_toast) {
            public void bindData(Row h, String s) {
                h.tv_toast.setText(s);
            }
        };
        noNewDispatcher();
        // A one-slot array lets the observer count the onChanged calls.
        int[] told = {0};
        ad.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                told[0]++;
            }
        });
        Row h = ad.onCreateViewHolder(null, 0);
        assertSame(h.itemView, h.ll_toast);
        ad.onBindViewHolder(h, 1);
        assertEquals("b", h.tv_toast.getText().toString());
        // Trace: a,b plus c,d gives a,b,c,d; z at 0 gives z,a,b,c,d; removing index 1 drops a.
        ad.addItems(Arrays.asList("c", "d"));
        ad.addItem("z", 0);
        ad.remove(1);
        assertEquals(Arrays.asList("z", "b", "c", "d"), items);
        assertEquals("c", ad.getItem(2));
        ad.reload(Arrays.asList("q"));
        assertEquals(1, ad.getItemCount());
        // Reset so only the empty reload is counted, which must notify exactly once.
        told[0] = 0;
        ad.reload(new ArrayList<>());
        assertEquals(1, told[0]);
        ad.removeAll();
        // After removeAll an out-of-range index gives null rather than throwing.
        assertNull(ad.getItem(0));
    }

    @Test // same filling; getItem skips a custom header; replace, remove and a copying getAll
    public void ultimatCommonAdapter() {
        LoginActivity a = screen();
        List<String> items = new ArrayList<>(Arrays.asList("a", "b"));
        UltimatCommonAdapter<String, URow> ad = new UltimatCommonAdapter<String, URow>(a, URow.class, R.id.class,
                items, R.layout.view_toast) {
            public URow getViewHolder(View v) {
                return new URow(v);
            }

            public void onBindViewHolder(RecyclerView.ViewHolder h, int pos) {
                ((URow) h).tv_toast.setText(getItem(pos));
            }
        };
        noNewDispatcher();
        // getViewHolder wraps the inflated view and the fields are filled as for Row.
        URow h = (URow) ad.onCreateViewHolder(new FrameLayout(a));
        assertSame(h.itemView, h.ll_toast);
        assertEquals("a", ad.getItem(0));
        // The header adds one row, so the count is 3 and position 2 binds item 1, "b".
        ad.setCustomHeaderView(new UltimateRecyclerView.CustomRelativeWrapper(a));
        assertEquals(3, ad.getItemCount());
        ad.onBindViewHolder(h, 2);
        assertEquals("b", h.tv_toast.getText().toString());
        // Trace: a,b plus c gives a,b,c; replace x at 0 gives x,b,c; remove(1) drops b, so remove
        // does not skip the header.
        ad.addItems(Arrays.asList("c"));
        ad.replace("x", 0);
        ad.remove(1);
        // Clearing what getAll returns leaves items intact, so getAll hands back a copy.
        ad.getAll().clear();
        assertEquals(Arrays.asList("x", "c"), items);
        // getItem does skip the header: index 1 reads item 0.
        assertEquals("x", ad.getItem(1));
    }
}
