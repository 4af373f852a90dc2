/*
 * Stand-in for Getui push's SetTagCmdMessage (com.igexin.sdk.message), written from this app's calls
 * (GetuiIntentService.setTagResult): the result of setting tags, action 10009.
 */
package com.igexin.sdk.message;

public class SetTagCmdMessage extends GTCmdMessage {
    public static final int ACTION = 10009;

    private final String sn;
    private final String code;

    public SetTagCmdMessage(String sn, String code) {
        super(ACTION);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
