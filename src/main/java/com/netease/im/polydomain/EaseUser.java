package com.netease.im.polydomain;

/**
 * A chat user as the contact list shows it: account name, nickname and the index letter.
 */
public class EaseUser {
    private final String username;
    private final String nickname;
    private String initialLetter;

    public EaseUser(String username, String nickname) {
        this.username = username;
        this.nickname = nickname;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }
}
