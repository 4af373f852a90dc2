package com.elnovia.fly.model;

import java.io.Serializable;

/**
 * No constants or range checks here; both codes are plain ints.
 */
public class UserLoginInfo implements Serializable {

    public int roleState;//0: 待审核 1:不需要冻结 2:已冻结

    public int roleType;//0:普通用户(需审核) 1:商户(需审核) 2:飞手(需审核) 3:农户（待审核）4:微商（直接有权限）
}
