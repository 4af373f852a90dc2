/*
 * Plain holder for three wallet amounts: balance, deposit and frozen sum. Each is stored as a long
 * with its own getter and setter, and all three start at 0.
 */
package com.elnovia.fly.model.pay;

/**
 * 余额信息模型
 */

public class AccountBalanceModel {
    private long purseBalance; //余额
    private long purseDeposit; //保证金
    private long purseFreeze;  //冻结

    public long getPurseBalance() {
        return purseBalance;
    }

    public long getPurseDeposit() {
        return purseDeposit;
    }

    public long getPurseFreeze() {
        return purseFreeze;
    }

    public void setPurseBalance(long purseBalance) {
        this.purseBalance = purseBalance;
    }

    public void setPurseDeposit(long purseDeposit) {
        this.purseDeposit = purseDeposit;
    }

    public void setPurseFreeze(long purseFreeze) {
        this.purseFreeze = purseFreeze;
    }
}
