/*
 * Response parser for xUtils that checks nothing and returns the raw response text unchanged, so
 * all JSON decoding happens in QFlyCallback.
 */
package com.elnovia.fly.net;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

public class JsonResponseParser implements ResponseParser {
    @Override
    public void checkResponse(UriRequest request) {

    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String data) throws Throwable {
        //直接返回，在QFlyCallback中数据转换
        return data;
    }
}
