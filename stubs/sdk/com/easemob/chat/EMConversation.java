// Stand-in for the EaseMob chat SDK's conversation, written for this project (the chat runs in memory on this device).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final boolean group;
    private String extField;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(boolean group) {
        this.group = group;
    }

    public boolean isGroup() { return group; }
    public String getExtField() { return extField; }
    public void setExtField(String extField) { this.extField = extField; }

    public List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    public EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    void addMessage(EMMessage message) {
        messages.add(message);
    }
}
