/*
 * Gson adapter that reads one comma-joined JSON string into a SplitJointStringArray list. JSON
 * null and an empty string both give null, and write emits nothing.
 */
package com.elnovia.fly.model.convert;

import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Arrays;

/**
 * SplitJointStringArray 与Json NULL 兼容  类型转换
 */

public class SplitJointStringTypeAdapter extends TypeAdapter<SplitJointStringArray>{
    @Override
    public void write(JsonWriter out, SplitJointStringArray value) {
        //不需要实现模型转Json
    }

    @Override
    public SplitJointStringArray read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else {
            //获取未拆分的字符串
            String splitJointString = in.nextString();
           if (TextUtils.isEmpty(splitJointString)){
               return null;
           }

           //直接拆分
           String[] stringArray = splitJointString.split(",");

           //如果拆分后数组的长度大于0，转存到SplitJointStringArray中，否则认为非法
            if (stringArray.length > 0){
                // Example: "a,b,c" gives [a, b, c]. split drops trailing empty pieces, so "a,b,"
                // gives [a, b]. Arrays.asList returns a fixed-size list backed by the array.
                SplitJointStringArray splitJointStringArray = new SplitJointStringArray();
                splitJointStringArray.mList = Arrays.asList(stringArray);
                return splitJointStringArray;
            }

            // Reached when the string holds only commas, such as ",,", because split then returns
            // an empty array.
            return null;
        }
    }
}
