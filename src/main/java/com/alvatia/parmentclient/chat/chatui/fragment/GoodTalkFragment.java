/*
 * Hosts FragmentContact in the container, plus a bar for starting a group chat, and talks to the
 * child only through local broadcasts. Each button sends a "clickId" broadcast: "1" to select, "2"
 * to create, "3" to cancel. Replies arrive as "callback" broadcasts and switch the bar between the
 * select button and the confirm and cancel pair. The receiver is registered in setListener and
 * removed in onDestroyView, and the registered flag keeps these calls paired when the view is
 * rebuilt.
 */
package com.alvatia.parmentclient.chat.chatui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.alvatia.parmentclient.R;
import com.dorvelio.commonjar.fragment.BaseFragment;
import com.dorvelio.commonjar.xutils.view.annotation.ViewInject;
import com.dorvelio.commonjar.xutils.view.annotation.event.OnClick;

/**
 * 有聊：联系人列表（FragmentContact）和发起群聊的按钮
 */
public class GoodTalkFragment extends BaseFragment {

    /** 选择群聊成员 */
    @ViewInject(R.id.tv_select)
    private TextView tv_select;
    /** 发起群聊 */
    @ViewInject(R.id.btn_sure)
    private TextView btn_sure;
    /** 取消选择 */
    @ViewInject(R.id.btn_cancel)
    private TextView btn_cancel;

    /**
     * Prevents a second registration of the same receiver and an unregister call when nothing is
     * registered.
     */
    private boolean registered;

    // FragmentContact 的回复：4 进入选择状态，5 退出选择状态
    BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("callback".equals(intent.getAction())) {
                // Any callbackid other than "4", including a missing one, leaves the picking
                // state.
                showPicking("4".equals(intent.getStringExtra("callbackid")));
            }
        }
    };

    @Override
    protected int setLayoutResID() {
        return R.layout.activity_goodtalk;
    }

    @Override
    protected void setListener() {
        // An existing child is kept when the view is rebuilt or restored, so there is only ever
        // one contact list in the container.
        if (getChildFragmentManager().findFragmentById(R.id.container) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.container, new FragmentContact()).commit();
        }
        // The bar always starts outside the picking state, whatever state the child is in.
        showPicking(false);
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("callback");
            LocalBroadcastManager.getInstance(activity).registerReceiver(br, filter);
            registered = true;
        }
    }

    @Override
    public void onDestroyView() {
        if (registered) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(br);
            registered = false;
        }
        super.onDestroyView();
    }

    private void showPicking(boolean picking) {
        tv_select.setVisibility(picking ? View.GONE : View.VISIBLE);
        btn_sure.setVisibility(picking ? View.VISIBLE : View.GONE);
        btn_cancel.setVisibility(picking ? View.VISIBLE : View.GONE);
    }

    private void sendClick(String id) {
        // The buttons only report their id; the bar itself changes only when the reply broadcast
        // arrives.
        Intent intent = new Intent("clickId");
        intent.putExtra("id", id);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    @OnClick(R.id.tv_select)
    void select(View v) {
        sendClick("1");
    }

    @OnClick(R.id.btn_sure)
    void create(View v) {
        sendClick("2");
    }

    @OnClick(R.id.btn_cancel)
    void cancel(View v) {
        sendClick("3");
    }
}
