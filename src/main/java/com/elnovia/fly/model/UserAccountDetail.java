/*
 * Holds one page of account records: paging counts plus a list of ResultBean entries. Each entry
 * describes one transaction with an amount, a business name, a flag, a trade number, a time string
 * and an account. All fields go through plain accessors, with no validation or derived values.
 */
package com.elnovia.fly.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UserAccountDetail implements Serializable {
    private int pageSize;
    /**
     * Null until setResult is called. The getter returns this same list object, so changes made
     * through it show up here.
     */
    private ArrayList<ResultBean> result;
    private int totalNum;
    /**
     * Stored as given. totalPage is not computed from totalNum and pageSize here, so the three can
     * disagree if set inconsistently.
     */
    private int totalPage;

    public int getPageSize() {
        return pageSize;
    }

    public ArrayList<ResultBean> getResult() {
        return result;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setResult(ArrayList<ResultBean> result) {
        this.result = result;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public static class ResultBean {
        /**
         * Plain int; this class applies no scaling or sign handling to it.
         */
        private int amount;
        private String bizName;
        private int flag;
        private String payTradeNo;
        private String transTimeStr;
        private String userAccount;

        public int getAmount() {
            return amount;
        }

        public String getBizName() {
            return bizName;
        }

        public int getFlag() {
            return flag;
        }

        public String getPayTradeNo() {
            return payTradeNo;
        }

        public String getTransTimeStr() {
            return transTimeStr;
        }

        public String getUserAccount() {
            return userAccount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setBizName(String bizName) {
            this.bizName = bizName;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public void setPayTradeNo(String payTradeNo) {
            this.payTradeNo = payTradeNo;
        }

        public void setTransTimeStr(String transTimeStr) {
            this.transTimeStr = transTimeStr;
        }

        public void setUserAccount(String userAccount) {
            this.userAccount = userAccount;
        }
    }
}
