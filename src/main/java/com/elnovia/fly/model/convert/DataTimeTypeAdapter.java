/*
 * Gson adapter that turns a JSON string into a DataTime by parsing it with one SimpleDateFormat
 * built in the constructor. The no-argument constructor uses a year-month-day hour:minute:second
 * pattern. The adapter only reads; write emits nothing.
 */
package com.elnovia.fly.model.convert;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 时间类型adapter
 */

public class DataTimeTypeAdapter extends TypeAdapter<DataTime> {

    private static final String DEFAULT_PARSE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private SimpleDateFormat sdf;

    public DataTimeTypeAdapter(){
        this(DEFAULT_PARSE_FORMAT);
    }

    public DataTimeTypeAdapter(String pattern){
        this.sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        // Strict parsing, so an out-of-range field such as month 13 fails instead of rolling over
        // into the next year.
        this.sdf.setLenient(false);
    }

    @Override
    public void write(JsonWriter out, DataTime value) {
        //不作处理

    }

    @Override
    public DataTime read(JsonReader in) throws IOException {
        // JSON null is consumed and mapped to null, and so is any string the pattern rejects.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else {
            // 返回 真实 类型
            String dateStr = in.nextString();
            DataTime dt = new DataTime();
            try {
                dt.data = sdf.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
            return dt;
        }
    }
}
