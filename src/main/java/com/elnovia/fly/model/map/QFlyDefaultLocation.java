/*
 * A QFlyLocation preset to fixed coordinates and a sample address string.
 */
package com.elnovia.fly.model.map;

/**
 * 默认地理信息
 *
 *
 */
public class QFlyDefaultLocation extends QFlyLocation {

	public QFlyDefaultLocation(){
		super(31.0211665269,121.4634665039,"示例市示例区示例路100号");
	}
	

}
