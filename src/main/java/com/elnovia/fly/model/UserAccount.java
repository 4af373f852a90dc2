/*
 * Serializable pair of public long fields, read and written directly without accessors.
 */
package com.elnovia.fly.model;

import java.io.Serializable;

public class UserAccount implements Serializable {

    public long purseBalance;//账户余额

    public long purseFreeze;//冻结金额

}
