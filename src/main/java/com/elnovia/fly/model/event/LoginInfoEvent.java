/*
 * Carries a UserLoginInfo model plus a flag for the logged-in state.
 */
package com.elnovia.fly.model.event;

import com.elnovia.fly.model.UserLoginInfo;

/**
 * 登入用户信息模型事件
 */


public class LoginInfoEvent {
    public UserLoginInfo model;
    public boolean isLogin;
}
