/*
 * Application subclass that keeps a static reference to itself, sets up xUtils and the
 * GalleryFinal picker at start, and reads login and role state from CacheStore. getInstance()
 * returns null until onCreate has run. getCity() replaces the cached CityModel when a stored
 * timestamp has passed, then reads it back.
 */
package com.elnovia.fly;

import android.app.Application;
import android.text.TextUtils;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;

import com.elnovia.fly.util.CacheStore;
import com.elnovia.fly.util.GalleryImageLoader;
import com.elnovia.fly.model.CityModel;

import org.xutils.x;

public class QFlyApplication extends Application {
    private static QFlyApplication instance = null;

    public static QFlyApplication getInstance() {
        return instance;
    }

    /**
     * Builds a theme config and a function config through their builders and passes both, with a
     * GalleryImageLoader, to GalleryFinal.init; onCreate calls it after xUtils is set up.
     */
    private void initGalleryFinal() {
        ThemeConfig themeConfig = new ThemeConfig.Builder()
                .b(getResources().getColor(R.color.white))
                .a(R.color.color_2f2f2f)
                .g(R.drawable.icon_gray)
                .h(R.drawable.ic_gf_camera_qb)
                .i(R.drawable.ic_gf_crop_qb)
                .k(R.drawable.ic_gf_triangle_arrow_qb)
                .j(R.drawable.ic_gf_rotate_qb)
                .l(R.drawable.ic_gf_preview_qb)
                .a();

        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .d(true)
                .a(true)
                .b(true)
                .c(true)
                .e(true)
                .f(true)
                .a();

        //配置imageloader
        GalleryImageLoader imageLoader = new GalleryImageLoader();
        GalleryFinal.init(new CoreConfig.Builder(this, imageLoader, themeConfig)
                .a(functionConfig)
                .a());
    }

    /**
     * A user counts as logged in only when a non-empty "login_cookie" string is stored; a missing
     * or empty value gives false.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(CacheStore.getInstance().getString("login_cookie"));
    }

    /**
     * Both role getters return -1 when their key has never been stored.
     */
    public int getRoleType() {
        return CacheStore.getInstance().getInt("roleType", -1);
    }

    public int getRoleState() {
        return CacheStore.getInstance().getInt("roleState", -1);
    }

    public String getFlySalt() {
        return CacheStore.getInstance().getString("fly_salt");
    }

    /**
     * 当前城市
     */
    public CityModel getCity() {
        // A "city_time" at or before now, or none stored (default 0), writes a fresh CityModel
        // under "city" in the "lskt" store before the read.
        if (CacheStore.getInstance().getLong("city_time", 0L) <= System.currentTimeMillis()) {
            CacheStore.getInstance("lskt").put("city", new CityModel());
        }
        // The read comes from the "lskt" store, while "city_time" is read from the default store.
        return CacheStore.getInstance("lskt").get("city", CityModel.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance must be set before the next line, because x.Ext.init receives
        // getInstance(), which is null until this assignment.
        instance = (QFlyApplication) getApplicationContext();
        x.Ext.init(QFlyApplication.this.getInstance());
        x.Ext.setDebug(true);
        initGalleryFinal();
    }

}
