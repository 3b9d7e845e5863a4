// Stand-in for the NetEase IM SDK's Observer: takes events of one kind.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
