/*
 * Shows one conversation from the chat SDK's local store and sends text messages into it.
 * doBusiness reads the Intent extras and works out its own nickname and avatar, fetching the
 * account again when the stored one has no uid. It registers its own user and, in a single chat,
 * the peer as contacts, sets the title, binds the adapter and loads the messages. The adapter
 * always reads the messages field, which refresh replaces after setup and after each send.
 * Outgoing messages carry the sender's nickname, avatar and id as attributes, and received rows
 * read the avatar back from them.
 */
package com.alvatia.parmentclient.chat.chatui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvatia.parmentclient.ParmentApplication;
import com.alvatia.parmentclient.R;
import com.alvatia.parmentclient.utils.EaseUserUtils;
import com.alvatia.parmentclient.utils.HttpUtils;
import com.alvatia.parmentclient.vo.CurrentAccountBaseDate;
import com.dorvelio.commonjar.activity.BaseActivity;
import com.dorvelio.commonjar.network.PostParams;
import com.dorvelio.commonjar.network.RespListener;
import com.dorvelio.commonjar.utils.GsonTools;
import com.dorvelio.commonjar.utils.SpUtil;
import com.dorvelio.commonjar.xutils.view.annotation.ViewInject;
import com.dorvelio.commonjar.xutils.view.annotation.event.OnClick;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.exceptions.EaseMobException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页：单聊（userId 为 teacher_/student_ + uid）或群聊（chatType 2，userId 为群 id）
 */
public class ChatActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView tv_title;
    @ViewInject(R.id.list)
    private ListView lv_message;
    @ViewInject(R.id.et_sendmessage)
    private EditText et_message;

    /**
     * The peer's user name or the group id from the "userId" extra; it is both the conversation
     * key and the recipient of every sent message.
     */
    private String toChatUsername;
    /**
     * May be null; send attaches it to a message only when present.
     */
    private String toChatUserImg;
    private EMConversation conversation;
    /**
     * Starts as an empty list so the adapter can count rows before the first refresh, which
     * replaces this reference with the conversation's list.
     */
    private List<EMMessage> messages = new ArrayList<EMMessage>();
    private MessageAdapter adapter;

    /**
     * Own nickname and avatar stamped on outgoing messages; either may be null until loadAccount
     * answers.
     */
    private String myNick;
    private String myImg;

    @Override
    protected int setLayoutResID() {
        return R.layout.em_activity_chat;
    }

    @Override
    public void doBusiness() {
        toChatUsername = getIntent().getStringExtra("userId");
        toChatUserImg = getIntent().getStringExtra("toChatUserImg");
        String nickname = getIntent().getStringExtra("titleNickname");
        // The chatType extra defaults to 1, so any value other than 2 (including a missing extra)
        // opens a single chat.
        boolean group = getIntent().getIntExtra("chatType", 1) == 2;

        // 自己的昵称、头像：登录时记下的账号；自动登录后账号为空，向服务器取
        CurrentAccountBaseDate account = ParmentApplication.getInstance().getmCurrentAccountBaseDate();
        myNick = account.getNickName();
        myImg = account.getPortrait();
        addMe();
        // An empty uid means the application's account was never filled. The screen carries on
        // with the current values while the fetch runs.
        if (TextUtils.isEmpty(account.getUid())) {
            loadAccount();
        }

        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        if (group) {
            EMGroup emGroup = EMGroupManager.getInstance().getGroup(toChatUsername);
            // When the group is not known locally the raw id is shown; otherwise the name and
            // member count, e.g. "Math(12)".
            tv_title.setText(emGroup == null ? toChatUsername
                    : emGroup.getGroupName() + "(" + emGroup.getMembers().size() + ")");
        } else {
            tv_title.setText(nickname);
            // Only single chats store the title nickname on the conversation and register the peer
            // with the avatar passed in the Intent.
            conversation.setExtField(nickname);
            ParmentApplication.getInstance().addContact(toChatUsername, nickname, toChatUserImg);
        }

        adapter = new MessageAdapter();
        lv_message.setAdapter(adapter);
        // Must come after setAdapter, because refresh calls adapter.notifyDataSetChanged.
        refresh();
    }

    /**
     * Skipped when the SDK reports no current user. It runs again after loadAccount so that the
     * contact entry carries the fetched nickname and avatar.
     */
    private void addMe() {
        String me = EMChatManager.getInstance().getCurrentUser();
        if (me != null) {
            ParmentApplication.getInstance().addContact(me, myNick, myImg);
        }
    }

    private void loadAccount() {
        PostParams params = new PostParams();
        params.put("uid", new SpUtil(activity, "parment_client_sp").getStringValue("parment_client_uid"));
        HttpUtils.getParmentData(activity, params, new RespListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                CurrentAccountBaseDate account = GsonTools.getVo(obj.toString(), CurrentAccountBaseDate.class);
                // A reply that does not parse or has no uid is dropped, and the earlier nickname
                // and avatar stay in use.
                if (account == null || TextUtils.isEmpty(account.getUid())) {
                    return;
                }
                ParmentApplication.getInstance().setmCurrentAccountBaseDate(account);
                myNick = account.getNickName();
                myImg = account.getPortrait();
                addMe();
                // Redraws the rows once the account and the own contact entry are updated.
                adapter.notifyDataSetChanged();
            }

            // A failed fetch changes nothing; messages keep being sent with whatever nickname and
            // avatar were known.
            @Override
            public void doFailed() {
            }
        });
    }

    private void refresh() {
        // After the list is swapped it scrolls to the last row; for example, with 5 messages the
        // selection is 4.
        messages = conversation.getAllMessages();
        adapter.notifyDataSetChanged();
        lv_message.setSelection(messages.size() - 1);
    }

    @OnClick(R.id.btn_send)
    void send(View v) {
        String content = et_message.getText().toString();
        // Empty input sends nothing and leaves the field as it is.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        message.setAttribute(EaseUserUtils.MSG_EXTRA_SND_NICKNAME, myNick);
        message.setAttribute(EaseUserUtils.MSG_EXTRA_SND_IMG, myImg);
        message.setAttribute(EaseUserUtils.MSG_EXTRA_SND_USER_ID, EMChatManager.getInstance().getCurrentUser());
        if (toChatUserImg != null) {
            message.setAttribute(EaseUserUtils.MSG_EXTRA_RCV_IMG, toChatUserImg);
        }
        try {
            // On an exception the toast shows and the method returns early, so the typed text
            // stays in the field and the list is not refreshed.
            EMChatManager.getInstance().sendMessage(message);
        } catch (EaseMobException e) {
            toast("发送失败，请重新登录");
            return;
        }
        // The input is cleared only after a successful send; refresh then shows the new message.
        et_message.setText("");
        refresh();
    }

    /**
     * Reads the enclosing messages field on every call, so after refresh swaps the list only a
     * notify is needed.
     */
    class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep recycled rows within one direction: sent is 0, received is 1.
            // getView inflates only when convertView is null, so reusing a row from the other
            // direction would keep the wrong layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).direct == EMMessage.Direct.SEND ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getItem(position);
            boolean send = message.direct == EMMessage.Direct.SEND;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(send ? R.layout.ease_row_sent_message
                        : R.layout.ease_row_received_message, parent, false);
            }
            ImageView iv_head = (ImageView) convertView.findViewById(R.id.iv_userhead);
            EaseUserUtils.setUserNick(message.getFrom(), (TextView) convertView.findViewById(R.id.tv_userid));
            ((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(message.getText());
            if (send) {
                EaseUserUtils.setSelfAvatar(activity, iv_head);
            } else {
                // A received row prefers the avatar stamped on the message, then the sender's
                // contact avatar. If neither exists, null is passed on.
                String img = message.getStringAttribute(EaseUserUtils.MSG_EXTRA_SND_IMG, null);
                EaseUser user = EaseUserUtils.getUserInfo(message.getFrom());
                if (img == null && user != null) {
                    img = user.getAvatar();
                }
                EaseUserUtils.setUserAvatar(activity, img, iv_head);
            }
            return convertView;
        }
    }
}
