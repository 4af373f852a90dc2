/*
 * Serializable type with no fields or methods, so its instances carry no data.
 */
package com.elnovia.fly.model;

import java.io.Serializable;

public class TaskDetail implements Serializable {
}
