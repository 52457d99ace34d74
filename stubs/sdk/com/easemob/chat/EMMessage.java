// Stand-in for the EaseMob chat SDK's message, written for this project (the chat runs in memory on this device).
// Only text messages exist here.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

    public enum Direct {
        SEND, RECEIVE
    }

    public Direct direct;
    String from;
    private final String to;
    private final String text;
    private final Map<String, String> attributes = new HashMap<String, String>();

    private EMMessage(Direct direct, String text, String to) {
        this.direct = direct;
        this.text = text;
        this.to = to;
    }

    /** 创建一条待发送的文本消息，to 为用户名或群 id */
    public static EMMessage createTxtSendMessage(String content, String toChatUsername) {
        return new EMMessage(Direct.SEND, content, toChatUsername);
    }

    public String getFrom() { return from; }
    public String getTo() { return to; }
    public String getText() { return text; }

    /**
     * Attributes are kept only as strings in this stub, whereas the EaseMob SDK also has
     * setAttribute overloads for int, boolean and JSON values.
     */
    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws EaseMobException {
        String value = attributes.get(key);
        if (value == null) {
            throw new EaseMobException("attribute " + key + " not found");
        }
        return value;
    }

    public String getStringAttribute(String key, String defaultValue) {
        String value = attributes.get(key);
        return value == null ? defaultValue : value;
    }
}
