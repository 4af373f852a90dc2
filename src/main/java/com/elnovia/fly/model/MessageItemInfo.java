package com.elnovia.fly.model;

/**
 * One message of the message center (/api/message/query).
 */
public class MessageItemInfo {
    /** Also the paging cursor: the last one shown is sent as the next page's start. */
    private long messageId;
    private String title;
    private String content;
    /** Milliseconds since the epoch. */
    private long createTime;

    public long getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }
}
