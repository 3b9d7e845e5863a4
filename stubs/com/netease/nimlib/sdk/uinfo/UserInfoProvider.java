// Stand-in for the NetEase IM SDK's UserInfoProvider: gives user profiles to the SDK (the project only names it).
package com.netease.nimlib.sdk.uinfo;

public interface UserInfoProvider {
}
