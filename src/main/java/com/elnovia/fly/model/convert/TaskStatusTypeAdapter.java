/*
 * Declares an empty class with no fields or methods.
 */
package com.elnovia.fly.model.convert;

public class TaskStatusTypeAdapter {
}
