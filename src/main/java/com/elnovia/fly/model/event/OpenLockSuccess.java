package com.elnovia.fly.model.event;

/**
 * 开锁成功事件
 */

public class OpenLockSuccess {
}
