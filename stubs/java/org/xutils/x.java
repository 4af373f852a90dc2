/* Stand-in for xUtils3 (org.xutils), written from this app's calls: the x entry point. */
package org.xutils;

import android.app.Application;

import org.xutils.http.HttpManager;
import org.xutils.image.ImageManager;
import org.xutils.view.ViewInjector;

/**
 * Entry point: {@link Ext#init} once from the Application, then http(), view() and image().
 */
public final class x {

    private static final HttpManager HTTP = new HttpManager();
    private static final ViewInjector VIEW = new ViewInjector();
    private static final ImageManager IMAGE = new ImageManager();

    private static boolean debug;

    private x() {
    }

    /** Whether {@link Ext#setDebug} turned logging on. */
    public static boolean isDebug() {
        return debug;
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static ViewInjector view() {
        return VIEW;
    }

    public static ImageManager image() {
        return IMAGE;
    }

    public static class Ext {

        /** Nothing to set up: no part of the stand-in needs the Application. */
        public static void init(Application application) {
        }

        public static void setDebug(boolean isDebug) {
            debug = isDebug;
        }
    }
}
