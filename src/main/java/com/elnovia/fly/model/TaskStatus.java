/*
 * Numeric task status codes in steps of ten, with 71 placed next to 70 and 91 and 92 next to 90;
 * implementing classes such as TaskModel use them unqualified.
 */
package com.elnovia.fly.model;

public interface TaskStatus {
    /**
     * 待审核10,被拒绝20,审核通过/报名中30,已指定40,作业中50
     * 待指定60,交易成功70,下架80,农户取消90
     * 飞手取消91,农户未指定92,交易关闭71
     * */
    int AUDITING = 10;
    int REJECTED = 20;
    int AUDITING_PASS = 30;
    int ASSIGNED = 40;
    int WORKING = 50;
    int TO_ASSIGN = 60;
    int TRADE_SUCCESS = 70;
    int FINISHED = 71;
    int SOLD_OUT = 80;
    int FARMER_CANCELED = 90;
    int PILOT_CANCELED =91;
    int FARMER_NOT_ASSIGNED = 92;
}
