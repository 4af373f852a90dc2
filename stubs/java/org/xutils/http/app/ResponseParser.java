/* Stand-in for xUtils3 (org.xutils), written from this app's calls: response parser type. */
package org.xutils.http.app;

import org.xutils.http.request.UriRequest;

import java.lang.reflect.Type;

/**
 * Parser hook of a response. This stand-in hands the raw UTF-8 body to onSuccess and never calls
 * a parser; the type is here for the app's JsonResponseParser.
 */
public interface ResponseParser {

    void checkResponse(UriRequest request);

    Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable;
}
