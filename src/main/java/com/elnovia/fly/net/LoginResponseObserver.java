/*
 * Callback contract for login results: success receives the parsed user login info, and failure
 * carries no data.
 */
package com.elnovia.fly.net;

import com.elnovia.fly.model.UserLoginInfo;

public interface LoginResponseObserver {

    void onLoginSuccess(UserLoginInfo loginInfo);

    void onLoginFail();
}
