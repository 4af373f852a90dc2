/*
 * Wraps a Date filled in by DataTimeTypeAdapter and gives it back as formatted text or as epoch
 * milliseconds.
 */
package com.elnovia.fly.model.convert;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用日期类
 *
 */
public class DataTime {

    Date data;

    public String getDataExpression(SimpleDateFormat format) {
        if (data != null && format != null) {
            return format.format(data);
        }
        return null;
    }

    /**
     * Returns 0 while no date is set.
     */
    public long getMillis() {
        if (data != null) {
            return data.getTime();
        }
        return 0;
    }

}
