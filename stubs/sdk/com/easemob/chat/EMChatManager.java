// Stand-in for the EaseMob chat SDK's chat manager, written for this project.
// The chat runs in memory on this device: one logged-in user, conversations keyed by user or group id.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

    private static final EMChatManager instance = new EMChatManager();
    private String currentUser;
    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

    public static EMChatManager getInstance() {
        return instance;
    }

    /** 登录；本机不存账号，密码不作校验 */
    public void login(String username, String password, EMCallBack callback) {
        if (username == null || username.length() == 0) {
            if (callback != null) {
                callback.onError(-1, "empty username");
            }
            return;
        }
        currentUser = username;
        // The callback runs at once on the caller's thread, unlike the SDK, which logs in over the
        // network and calls back on another thread.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void logout() {
        currentUser = null;
        conversations.clear();
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /** 取会话，没有则新建；id 为群 id 时是群聊 */
    public EMConversation getConversation(String id) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new EMConversation(EMGroupManager.getInstance().getGroup(id) != null);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /** 发送：记下发送人，加入对方（或群）的会话 */
    public void sendMessage(EMMessage message) throws EaseMobException {
        if (currentUser == null) {
            throw new EaseMobException("not logged in");
        }
        message.from = currentUser;
        getConversation(message.getTo()).addMessage(message);
    }
}
