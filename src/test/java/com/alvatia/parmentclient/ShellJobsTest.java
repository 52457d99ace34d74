package com.alvatia.parmentclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.alvatia.parmentclient.activities.LoginActivity;
import com.alvatia.parmentclient.activities.ResetPassActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShellJobsTest extends AppTestBase {

    @Test
    public void j1GuideShowsFourPagesAndTheLastOpensLogin() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_pager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        assertEquals(1, guide.getSharedPreferences("parment_client_sp", 0).getInt("apk_version", -1));
        started(guide, LoginActivity.class);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void j2LoginWithTheServersCredentials() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("parent01");
        ((EditText) login.findViewById(R.id.et_pass)).setText("pass01");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("login", login::isFinishing);
        started(login, MainActivity.class);
        assertTrue(prefs().getBoolValueFalse("AlreadyLogin"));
        assertEquals("11", prefs().getStringValue("parment_client_uid"));
        assertEquals("101", prefs().getStringValue("child_client_uid"));
    }
}
