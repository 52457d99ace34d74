// Stand-in for the EaseMob chat SDK's group manager, written for this project (the chat runs in memory on this device).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();
    private final Map<String, EMGroup> groups = new HashMap<String, EMGroup>();
    private long lastId = System.currentTimeMillis();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** 建群：群主为当前登录用户，成员为 members */
    public EMGroup createPublicGroup(String groupName, String desc, String[] members,
            boolean needApprovalRequired, int maxUsers) throws EaseMobException {
        // Ignores desc, needApprovalRequired and maxUsers and keeps the group only in memory,
        // unlike the EaseMob SDK, which creates it server-side.
        String owner = EMChatManager.getInstance().getCurrentUser();
        if (owner == null) {
            throw new EaseMobException("not logged in");
        }
        List<String> all = new ArrayList<String>();
        all.add(owner);
        all.addAll(Arrays.asList(members));
        EMGroup group = new EMGroup(String.valueOf(++lastId), groupName, all);
        groups.put(group.getGroupId(), group);
        return group;
    }

    public EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }
}
