/*
 * Holds the pieces of a comma-joined string, filled by SplitJointStringTypeAdapter.
 */
package com.elnovia.fly.model.convert;

import java.util.List;

/**
 * 拆分逗号的String数组
 */

public class SplitJointStringArray {

    /**
     * 把拆分后的字符串转存到集合中
     */
    List<String> mList;

    public List<String> getList() {
        return mList;
    }
}
