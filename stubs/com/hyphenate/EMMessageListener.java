// Stand-in for the Hyphenate chat SDK's EMMessageListener: messages arriving for the logged-in account (called on the main looper).
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);
}
