// Stand-in for the NetEase IM SDK's AddFriendNotify: the attachment of a friend request system message.
package com.netease.nimlib.sdk.friend.model;

public class AddFriendNotify {
    public enum Event { RECV_ADD_FRIEND_VERIFY_REQUEST }

    private Event event;

    public Event getEvent() {
        return event;
    }
}
