package com.netease.im.polydomain;

/**
 * Plain data holder; the Boolean flags can be null, which is distinct from false.
 */
public class UserBean {
    public String userId;//用户ID
    public String userName;//用户昵称
    public String userHead;//用户头像
    public String massId;//消息ID
    public Boolean isShare;//是否共享消息
    public Boolean isCust;//是否客户消息
}
