// Stand-in for the NetEase IM SDK's AbortableFuture: a pending call that can be abandoned (the project only names it).
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> {
}
