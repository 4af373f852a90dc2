/*
 * Stand-in for Getui push's GTCmdMessage (com.igexin.sdk.message), written from this app's calls
 * (GetuiIntentService.onReceiveCommandResult): the result of a command, told apart by its action
 * (10009 set-tag, 10006 feedback).
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
