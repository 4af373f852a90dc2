/*
 * Carries one success flag, which is false unless the sender sets it.
 */
package com.elnovia.fly.model.event;

/**
 * 微信支付事件
 */

public class WxPayEvent {
    public boolean isSucssce = false;
}
