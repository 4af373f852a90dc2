/*
 * Generic holder that exposes a single value of type T through a getter.
 */
package com.elnovia.fly.model.map;

/**
 *　一个实体对象
 *
 *
 */
public class Entity<T> {
	
	T entity;

	public T getEntity() {
		return entity;
	}

}
