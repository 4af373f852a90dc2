/*
 * Values of the server's envelope code field. QFlyCallback switches on them, and codes it has no
 * case for, including DID_NOT_SET_PASSWORD, fall through to its default error handling.
 */
package com.elnovia.fly.net;

public interface ResponseCode {

    public static final int SUCCESS_CODE = 1000;
    public static final int SESSION_TIMEOUT = 1001;
    public static final int ERROR_CODE = 1005;
    public static final int CAPTRUE_CODE = 2005;
    public static final int NOT_SUFFICIENT_FUNDS = 2020;
    public static final int DID_NOT_PAY_EARNEST_CODE = 1012;
    public static final int DID_NOT_SET_PASSWORD = 3005;
}
