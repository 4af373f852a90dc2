/* Stand-in for xUtils3 (org.xutils), written from this app's calls: @HttpRequest on a RequestParams class. */
package org.xutils.http.annotation;

import org.xutils.http.app.ParamsBuilder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on a RequestParams subclass: each request made with it creates (once) the given builder and
 * lets it build the uri, parameters and signature before sending.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpRequest {

    String host();

    String path();

    Class<? extends ParamsBuilder> builder();
}
