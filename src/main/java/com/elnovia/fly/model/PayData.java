/*
 * Read-only holder of payment parameters: PayManager copies the WeChat fields into the WeChat
 * request, and signString decides whether PayManager builds its own signed Alipay order; nothing
 * in this class assigns the fields.
 */
package com.elnovia.fly.model;

public class PayData {

    public String getAppid() {
        return appid;
    }

    public String getBizOrderNo() {
        return bizOrderNo;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPayTradeNo() {
        return payTradeNo;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSignString(){
        return signString;
    }

    /**
     * 微信加的字段
     * */
    private String partnerid;   //商家id
    private String appid; //应用id
    private String prepayid; //预支付订单号
    private String packageValue;
    private String noncestr; //随机字符串
    private String timestamp; //时间戳
    private String sign; //签名


    /**
     * 支付宝参数
     * */
    private String payTradeNo;
    private String bizOrderNo;
    /**
     * When this is null or empty, startAlipayPay builds and signs an order itself; otherwise the
     * string is passed on unchanged.
     */
    private String signString;
}
