// Stand-in for the Hyphenate chat SDK's EMGroup: a group as the chat server gives it out (a copy, as of the fetch).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMGroup {
    final String groupId;
    String name;
    final String description;
    final String owner;
    final EMGroupManager.EMGroupStyle style;
    final int maxUsers;
    final List<String> admins = new ArrayList<>();
    final List<String> members = new ArrayList<>();
    final Set<String> blocked = new HashSet<>();
    final Map<String, String> applications = new LinkedHashMap<>();
    private boolean msgBlocked;

    EMGroup(String groupId, String name, String description, String owner, EMGroupManager.EMGroupStyle style, int maxUsers) {
        this.groupId = groupId;
        this.name = name;
        this.description = description;
        this.owner = owner;
        this.style = style;
        this.maxUsers = maxUsers;
    }

    /** The copy given to viewer. */
    EMGroup copyFor(String viewer) {
        EMGroup g = new EMGroup(groupId, name, description, owner, style, maxUsers);
        g.admins.addAll(admins);
        g.members.addAll(members);
        g.msgBlocked = blocked.contains(viewer);
        return g;
    }

    boolean has(String user) {
        return owner.equals(user) || admins.contains(user) || members.contains(user);
    }

    List<String> everyone() {
        List<String> all = new ArrayList<>();
        all.add(owner);
        all.addAll(admins);
        all.addAll(members);
        return all;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return name;
    }

    public String groupSubject() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAnnouncement() {
        return "";
    }

    public String getOwner() {
        return owner;
    }

    public List<String> getAdminList() {
        return new ArrayList<>(admins);
    }

    /** The members other than the owner and the admins. */
    public List<String> getMembers() {
        return new ArrayList<>(members);
    }

    public List<String> getBlackList() {
        return new ArrayList<>();
    }

    public List<String> getMuteList() {
        return new ArrayList<>();
    }

    public List<String> getShareFileList() {
        return new ArrayList<>();
    }

    public boolean isPublic() {
        return true;
    }

    /** True unless anyone may join without approval. */
    public boolean isMemberOnly() {
        return style != EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;
    }

    /** Whether the account it was fetched for blocks the group's messages. */
    public boolean isMsgBlocked() {
        return msgBlocked;
    }
}
