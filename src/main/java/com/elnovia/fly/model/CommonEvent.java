/*
 * Event object identified by an int what code, with arg, obj and a Bundle as optional payload; the
 * named codes run from 1000 to 1005.
 */
package com.elnovia.fly.model;

import android.os.Bundle;

public class CommonEvent {
    public static final int LOGOUT = 1000;
    public static final int REFRESH_PERSONAL_FRAGMENT = 1001;
    public static final int GET_CASH = 1002;
    public static final int ASSIGN_PILOT = 1003;
    public static final int CLEAR_TOP = 1004;
    public static final int RECHARGE = 1005;

    public int what;
    public int arg;
    public Object obj;

    public Bundle bundle;

    public CommonEvent() {}
    public CommonEvent(int what) {
        this.what = what;
    }
}
