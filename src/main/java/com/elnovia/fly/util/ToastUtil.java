package com.elnovia.fly.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnovia.fly.QFlyApplication;

import org.xutils.common.util.MD5;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Toasts, plus the app's money, time, password, version and device helpers. None needs a
 * Context: the running application is used.
 */
public class ToastUtil {

    /**
     * Shows a short toast; a null or empty text shows nothing.
     */
    public static void show(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(QFlyApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Money in fen as yuan text with thousands separators and two decimals: 123456 → "1,234.56".
     */
    public static String formatPrice(long fen) {
        DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(BigDecimal.valueOf(fen, 2));
    }

    /**
     * Same as {@link #formatPrice(long)}.
     */
    public static String formatAmount(long fen) {
        return formatPrice(fen);
    }

    /**
     * Same as {@link #formatPrice(long)}.
     */
    public static String formatMoney(long fen) {
        return formatPrice(fen);
    }

    /**
     * Milliseconds since the epoch as "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The trade password as the server compares it: md5(password + "{" + salt + "}").
     */
    public static String encryptPassword(String password) {
        return MD5.md5(password + "{" + QFlyApplication.getInstance().getFlySalt() + "}");
    }

    /**
     * The installed version name, compared with the server's version record.
     */
    public static String getAppVersion() {
        return getVersionName();
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        QFlyApplication app = QFlyApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The device id sent with each request: the Android id (no phone permission needed).
     */
    public static String getDevId() {
        return getAndroidId();
    }

    public static String getPhoneType() {
        return nonNull(Build.MODEL);
    }

    public static String getPhoneOSVersion() {
        return nonNull(Build.VERSION.RELEASE);
    }

    /**
     * Since Android 6 apps cannot read the Wi-Fi MAC address; the system answers this fixed value.
     */
    public static String getMacAddress() {
        return "02:00:00:00:00:00";
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        return nonNull(Build.SERIAL);
    }

    public static String getAndroidId() {
        return nonNull(Settings.Secure.getString(QFlyApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID));
    }

    /**
     * Whether dangerous permissions (camera, storage) must be asked for at run time (Android 6+).
     */
    public static boolean needsCameraPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * A name of two or more Chinese characters.
     */
    public static boolean isChineseName(String name) {
        return name != null && name.matches("[\\u4e00-\\u9fa5]{2,}");
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
