/*
 * Holds app-wide state for the parent client: a static instance set in onCreate, the current
 * account record, and a map of chat contacts that feeds EaseUI's profile provider. Login state and
 * the parent uid live in the "parment_client_sp" preferences, which the login screen writes.
 * hxLogin signs in to chat with that uid, and logout undoes the chat session, the account, the
 * contacts and the stored uid together.
 */
package com.alvatia.parmentclient;

import com.alvatia.parmentclient.vo.CurrentAccountBaseDate;
import com.dorvelio.commonjar.application.BaseApplication;
import com.dorvelio.commonjar.utils.SpUtil;
import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;

import java.util.HashMap;
import java.util.Map;

public class ParmentApplication extends BaseApplication {

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static ParmentApplication instance;

    /** 当前家长账号信息，不为 null */
    private CurrentAccountBaseDate mCurrentAccountBaseDate = new CurrentAccountBaseDate();

    /** 打开过聊天的联系人（用户名 -> 昵称、头像） */
    private final Map<String, EaseUser> contacts = new HashMap<String, EaseUser>();

    public static ParmentApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // EaseUI asks this provider for a nick and avatar by username; it returns only what
        // addContact stored, and null for anyone else.
        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                return instance == null ? null : instance.contacts.get(username);
            }
        });
    }

    /**
     * 判断是否已经登录
     */
    public boolean isLogin() {
        return new SpUtil(this, "parment_client_sp").getBoolValueFalse("AlreadyLogin");
    }

    /**
     * 以 parent_+uid 登录聊天
     */
    public void hxLogin(EMCallBack callback) {
        String uid = new SpUtil(this, "parment_client_sp").getStringValue("parment_client_uid");
        // The chat username is "parent_" plus the uid, and the password is the uid itself; uid
        // "42" logs in as ("parent_42", "42").
        EMChatManager.getInstance().login("parent_" + uid, uid, callback);
    }

    /**
     * 退出聊天，清掉当前账号
     */
    public void logout() {
        EMChatManager.getInstance().logout();
        // Replaced with a fresh object rather than null, so getmCurrentAccountBaseDate keeps
        // returning a usable value after logout.
        mCurrentAccountBaseDate = new CurrentAccountBaseDate();
        contacts.clear();
        // Blanks the uid that hxLogin and the profile screens read.
        new SpUtil(this, "parment_client_sp").setValue("parment_client_uid", "");
    }

    /**
     * 记下聊天对象的昵称、头像
     */
    public void addContact(String username, String nick, String avatar) {
        EaseUser user = new EaseUser(username);
        user.setNick(nick);
        user.setAvatar(avatar);
        // A second call with the same username replaces the earlier nick and avatar.
        contacts.put(username, user);
    }

    public CurrentAccountBaseDate getmCurrentAccountBaseDate() {
        return mCurrentAccountBaseDate;
    }

    public void setmCurrentAccountBaseDate(CurrentAccountBaseDate currentAccountBaseDate) {
        // A null argument becomes an empty object, which keeps the field non-null as its comment
        // promises.
        mCurrentAccountBaseDate = currentAccountBaseDate == null ? new CurrentAccountBaseDate() : currentAccountBaseDate;
    }
}
