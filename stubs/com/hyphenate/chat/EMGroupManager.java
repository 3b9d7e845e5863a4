// Stand-in for the Hyphenate chat SDK's EMGroupManager: group calls against the in-process chat server, as the
// logged-in account. The creator owns a group; accepting/declining applications, destroying the group and removing
// members are the owner's, renaming the owner's or an admin's. Groups come back as copies.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps groups in a shared in-process map and answers every call at once under the ChatServer
 * class lock, whereas the real SDK makes blocking calls to the Hyphenate server. Group ids here
 * count up from the clock time at class load instead of being issued by the server.
 */
public class EMGroupManager {
    public enum EMGroupStyle { EMGroupStylePublicJoinNeedApproval, EMGroupStylePublicOpenJoin }

    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());

    EMGroupManager() {
    }

    private static String me() throws HyphenateException {
        String user = EMClient.getInstance().currentUser;
        if (user == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        return user;
    }

    private static EMGroup group(String groupId) throws HyphenateException {
        EMGroup g = ChatServer.groups.get(groupId);
        if (g == null) {
            throw new HyphenateException(EMError.GROUP_INVALID_ID, "group " + groupId + " doesn't exist");
        }
        return g;
    }

    private static EMGroup owned(String groupId) throws HyphenateException {
        EMGroup g = group(groupId);
        if (!g.owner.equals(me())) {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "only the owner of group " + groupId + " may do that");
        }
        return g;
    }

    private static void addMember(EMGroup g, String user) throws HyphenateException {
        if (g.everyone().size() >= g.maxUsers) {
            throw new HyphenateException(EMError.GROUP_MEMBERS_FULL, "group " + g.groupId + " is full");
        }
        g.members.add(user);
    }

    /**
     * The reason argument is ignored here; in the real SDK it is the message sent with the
     * invitations to the listed members.
     */
    public EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason, EMGroupOptions option) throws HyphenateException {
        synchronized (ChatServer.class) {
            String me = me();
            EMGroup g = new EMGroup(Long.toString(IDS.incrementAndGet()), groupName, desc, me, option.style, option.maxUsers);
            for (String u : allMembers) {
                if (!g.has(u)) {
                    addMember(g, u);
                }
            }
            ChatServer.groups.put(g.groupId, g);
            return g.copyFor(me);
        }
    }

    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        synchronized (ChatServer.class) {
            String me = me();
            List<EMGroup> list = new ArrayList<>();
            for (EMGroup g : ChatServer.groups.values()) {
                if (g.has(me)) {
                    list.add(g.copyFor(me));
                }
            }
            return list;
        }
    }

    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        synchronized (ChatServer.class) {
            return group(groupId).copyFor(me());
        }
    }

    /**
     * fetchMembers is ignored: the copy always carries the admins and members, whereas the real
     * SDK fetches the member list only when it is true.
     */
    public EMGroup getGroupFromServer(String groupId, boolean fetchMembers) throws HyphenateException {
        return getGroupFromServer(groupId);
    }

    /** Leaves an application, with its reason, for the owner. */
    public void applyJoinToGroup(String groupId, String reason) throws HyphenateException {
        synchronized (ChatServer.class) {
            EMGroup g = group(groupId);
            String me = me();
            if (g.has(me)) {
                throw new HyphenateException(EMError.GROUP_ALREADY_JOINED, me + " is already in group " + groupId);
            }
            g.applications.put(me, reason);
        }
    }

    public void joinGroup(String groupId) throws HyphenateException {
        synchronized (ChatServer.class) {
            EMGroup g = group(groupId);
            String me = me();
            if (g.has(me)) {
                throw new HyphenateException(EMError.GROUP_ALREADY_JOINED, me + " is already in group " + groupId);
            }
            if (g.style != EMGroupStyle.EMGroupStylePublicOpenJoin) {
                throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "group " + groupId + " needs the owner's approval to join");
            }
            addMember(g, me);
        }
    }

    public void acceptApplication(String username, String groupId) throws HyphenateException {
        synchronized (ChatServer.class) {
            EMGroup g = owned(groupId);
            if (!g.applications.containsKey(username)) {
                throw new HyphenateException(EMError.GENERAL_ERROR, "no application from " + username + " to group " + groupId);
            }
            addMember(g, username);
            g.applications.remove(username);
        }
    }

    /**
     * The reason argument is ignored here; the real SDK passes it on to the applicant with the
     * refusal.
     */
    public void declineApplication(String username, String groupId, String reason) throws HyphenateException {
        synchronized (ChatServer.class) {
            if (owned(groupId).applications.remove(username) == null) {
                throw new HyphenateException(EMError.GENERAL_ERROR, "no application from " + username + " to group " + groupId);
            }
        }
    }

    public void leaveGroup(String groupId) throws HyphenateException {
        synchronized (ChatServer.class) {
            EMGroup g = group(groupId);
            String me = me();
            if (g.owner.equals(me)) {
                throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "the owner can't leave group " + groupId + "; destroy it");
            }
            if (!g.has(me)) {
                throw new HyphenateException(EMError.GROUP_NOT_JOINED, me + " isn't in group " + groupId);
            }
            g.admins.remove(me);
            g.members.remove(me);
            g.blocked.remove(me);
        }
    }

    public void destroyGroup(String groupId) throws HyphenateException {
        synchronized (ChatServer.class) {
            ChatServer.groups.remove(owned(groupId).groupId);
        }
    }

    public void changeGroupName(String groupId, String changedGroupName) throws HyphenateException {
        synchronized (ChatServer.class) {
            EMGroup g = group(groupId);
            String me = me();
            if (!g.owner.equals(me) && !g.admins.contains(me)) {
                throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "only the owner or an admin of group " + groupId + " may rename it");
            }
            g.name = changedGroupName;
        }
    }

    /** One page of the members (owner and admins aside) from the cursor ("" or null: the first); the next cursor is null after the last page. */
    public EMCursorResult<String> fetchGroupMembers(String groupId, String cursor, int pageSize) throws HyphenateException {
        synchronized (ChatServer.class) {
            me();
            List<String> members = group(groupId).members;
            int from;
            try {
                from = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
            } catch (NumberFormatException e) {
                throw new HyphenateException(EMError.GENERAL_ERROR, "bad cursor " + cursor);
            }
            int to = Math.min(members.size(), from + Math.max(pageSize, 1));
            List<String> page = new ArrayList<>(members.subList(Math.min(from, to), to));
            return new EMCursorResult<>(page, to < members.size() ? Integer.toString(to) : null);
        }
    }

    /** The logged-in member stops getting the group's messages. */
    public void blockGroupMessage(String groupId) throws HyphenateException {
        setBlocked(groupId, true);
    }

    public void unblockGroupMessage(String groupId) throws HyphenateException {
        setBlocked(groupId, false);
    }

    private static void setBlocked(String groupId, boolean block) throws HyphenateException {
        synchronized (ChatServer.class) {
            EMGroup g = group(groupId);
            String me = me();
            if (!g.has(me)) {
                throw new HyphenateException(EMError.GROUP_NOT_JOINED, me + " isn't in group " + groupId);
            }
            if (block) {
                g.blocked.add(me);
            } else {
                g.blocked.remove(me);
            }
        }
    }

    public void removeUserFromGroup(String groupId, String username) throws HyphenateException {
        synchronized (ChatServer.class) {
            EMGroup g = owned(groupId);
            if (g.owner.equals(username) || !g.has(username)) {
                throw new HyphenateException(EMError.GROUP_NOT_JOINED, username + " isn't a member of group " + groupId);
            }
            g.admins.remove(username);
            g.members.remove(username);
            g.blocked.remove(username);
        }
    }
}
