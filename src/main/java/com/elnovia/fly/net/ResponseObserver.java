/*
 * Receives QFlyCallback outcomes as Messages; returning true from either boolean method lets the
 * callback run its default toast or login handling.
 */
package com.elnovia.fly.net;

import android.os.Message;

public interface ResponseObserver {

    public void handleResponse(Message msg);

    public boolean handleResponseError(Message msg);

    public boolean handleSessionTimeout(Message msg);
}
