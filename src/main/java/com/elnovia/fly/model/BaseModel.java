/*
 * Public fields for a message, an integer code, string data and an untyped extra object.
 */
package com.elnovia.fly.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
    public String message;
    public int code;
    public String data;

    public Object obj;
}
