/*
 * Fills chat views with avatars and nicknames, and reads peer names and avatar paths from message
 * attributes of a conversation. Avatars load through Glide from the server domain plus a relative
 * path. A null path gives the default avatar drawable. Nicknames come from the profile provider
 * captured when the class loads, or else the raw username. The conversation helpers scan the
 * extension attribute keys below, newest message first, so names and images are found only if
 * senders attach those keys.
 */
package com.alvatia.parmentclient.utils;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatia.parmentclient.constant.Const;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.exceptions.EaseMobException;
import com.alvatia.parmentclient.R;

import java.util.List;

public class EaseUserUtils {
    
	/**
	 * Read once in the static block. If no provider was registered with EaseUI when this class
	 * first loaded, getUserInfo returns null for every name.
	 */
	static EaseUI.EaseUserProfileProvider userProvider;
	
	
	/**
	 * Prefix joined directly to relative image paths with no separator, so DOMAIN plus a/5.png
	 * gives the full avatar URL.
	 */
	public static final String SCHEDULE=Const.DOMAIN;

	
	static {
		userProvider = EaseUI.getInstance().getUserProfileProvider();
	}
	
	/**
	 * 获取用户信息（头像，昵称）
	 * 
	 * @param username
	 * @return
	 */
	public static EaseUser getUserInfo(String username){
	    if(userProvider != null)
	        return userProvider.getUser(username);
	    
		return null;
	}

	/**
	 * Shared relative path of the signed-in user's avatar. It stays null until setSelfImg runs,
	 * and while null setSelfAvatar shows the default image.
	 */
	public static String myImgUrl;
	
	
	public static void setSelfImg(String url) {
		myImgUrl=url;
	}
	
	/**
	 * 设置自己的头像
	 * 
	 * @param context
	 * @param imageView
	 */
	public static void setSelfAvatar(Context context,ImageView imageView) {
		if(myImgUrl!=null){
			
			String imgUrl=SCHEDULE+myImgUrl;
			Glide.with(context).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ease_default_avatar).into(imageView);
		}else{
			Glide.with(context).load(R.drawable.ease_default_avatar).into(imageView);
		}
	}
	
	/**
	 * 设置对方头像
	 * 
	 * @param context
	 * @param imgUrl
	 * @param imageView
	 */
	public static void setUserAvatar(Context context,String imgUrl,ImageView imageView) {
		
		if(imgUrl!=null){
			
			String userImg=SCHEDULE+imgUrl;
			Glide.with(context).load(userImg).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ease_default_avatar).into(imageView);
		}else{
			Glide.with(context).load(R.drawable.ease_default_avatar).into(imageView);
		}      
	}
	
	/**
	 * 设置用户昵称
	 * @param username
	 */
	public static void setUserNick(String username,TextView textView){
	    if(textView != null){
    	    EaseUser user = getUserInfo(username);
	        // Falls back to the username when there is no provider, no user or no nickname, so the
	        // view always gets some text.
	        if(user != null && user.getNick() != null){
    	        textView.setText(user.getNick());
    	    }else{
    	        textView.setText(username);
    	    }
	    }
	}
	
    public static final String MSG_EXTRA_SND_NICKNAME = "SndNickName";
    public static final String MSG_EXTRA_RCV_IMG = "RcvImg";
    public static final String MSG_EXTRA_SND_IMG = "SndImg";
    public static final String MSG_EXTRA_SND_USER_ID = "SndUid";
	/**
     * get 单聊 会话 昵称
     */
	public static String getSingleConversationTitle(EMConversation conversation) {
	    String conversationName = null;
        if(conversation == null){
            return conversationName;
        }
        if(conversation.isGroup()){
            return conversationName;
        }else{
            // A set extension field wins, and message attributes are searched only when it is
            // null.
            conversationName = conversation.getExtField();
            if(conversationName == null){
                List<EMMessage> messages = conversation.getAllMessages();
                // Walks from newest to oldest and stops at the first received message that carries
                // a sender nickname. For [received with nick A, sent, received without nick] it
                // skips the last two and returns A, and it returns null if nothing matches.
                for (int i = messages.size() - 1; i >= 0; i--) {
                    EMMessage message = messages.get(i);
                    if (message.direct== EMMessage.Direct.RECEIVE) {
                        String sndNickname = message.getStringAttribute(MSG_EXTRA_SND_NICKNAME, null);
                        if (sndNickname != null) {
                            conversationName = sndNickname;
                            break;
                        }
                    }
                }
            }
        }
        return conversationName;
    }
	/**
	 * get 单聊 会话 头像路径
	 *
	 * @param conversation
	 * @return
	 */
	public static String getSingleMsgExtraPeerImg(EMConversation conversation) {
		String peerImg = null;
		if (conversation == null) {
			return peerImg;
		}
		if (conversation.isGroup()) {
			return peerImg;
		}
		// Null marks a missing or group conversation. From here on, the empty string marks an
		// empty conversation or a lookup that threw.
		peerImg = "";
		EMMessage lastMessage = conversation.getLastMessage();
		if (lastMessage != null) {
			try {
				// On a sent message the peer's image is stored as the receiver image, and on a
				// received one as the sender image. The one-argument getStringAttribute can throw
				// EaseMobException, and then the empty string is kept.
				peerImg = lastMessage.direct== EMMessage.Direct.SEND ? lastMessage.getStringAttribute(MSG_EXTRA_RCV_IMG) : lastMessage.getStringAttribute(MSG_EXTRA_SND_IMG);
			} catch (EaseMobException e) {
				Log.d("EaseUserUtils","获得会话头像失败!");
			}
		}
		return peerImg;
	}
	
	/**
	 * get 群聊 会话 头像路径
	 *
	 * @param conversation
	 * @return
	 */
	public static String getGroupMsgExtraSndImg(EMConversation conversation, String from) {
		String groupImg = null;
		if (conversation == null || from == null) {
			return groupImg;
		}
		if (!conversation.isGroup()) {
			return groupImg;
		}
		List<EMMessage> messages = conversation.getAllMessages();
		// Uses only the newest received message from that sender. If it lacks the image attribute
		// the result is null, even when older messages have one.
		for (int i = messages.size() - 1; i >= 0; i--) {
			EMMessage message = messages.get(i);
			if (message.direct == EMMessage.Direct.RECEIVE) {
				if (message.getFrom().equals(from)) {
					groupImg = message.getStringAttribute(MSG_EXTRA_SND_IMG, null);
					return groupImg;
				}
			}
		}
		return groupImg;
	}
}
