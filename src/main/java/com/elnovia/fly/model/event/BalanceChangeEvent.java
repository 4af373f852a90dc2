package com.elnovia.fly.model.event;

/**
 * 余额变化事件
 */

public class BalanceChangeEvent {
}
