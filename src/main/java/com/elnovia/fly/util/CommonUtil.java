package com.elnovia.fly.util;

import android.os.Build;

/**
 * Small helpers of the release-task form.
 */
public class CommonUtil {

    public static void showToast(String text) {
        ToastUtil.show(text);
    }

    /**
     * Money in fen as yuan text, see {@link ToastUtil#formatPrice(long)}.
     */
    public static String formatPrice(long fen) {
        return ToastUtil.formatPrice(fen);
    }

    public static String formatAmount(long fen) {
        return ToastUtil.formatPrice(fen);
    }

    /**
     * A plain unsigned decimal ("12", "12.5", "12.", ".5"), which BigDecimal and Float both parse.
     */
    public static boolean isNumber(String text) {
        return text != null && text.matches("\\d+\\.?\\d*|\\.\\d+");
    }

    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
