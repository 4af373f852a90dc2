package com.elnovia.fly.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.UpdateInfo;
import com.elnovia.fly.module.version.UpdateActivity;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;
import com.elnovia.fly.net.ResponseObserver;
import com.elnovia.fly.util.ToastUtil;
import com.elnovia.fly.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Closes the app's screens on exit, and checks the server's version record for an update.
 */
public class ExitManager {
    private static final int VERSION_REQUEST_CODE = 1;
    private static ExitManager instance;

    private final List<ExitListener> listeners = new ArrayList<ExitListener>();

    /**
     * A screen that must close when the app exits.
     */
    public interface ExitListener {
        void onFinish();

        void finishAfterDelay();
    }

    public static synchronized ExitManager getInstance() {
        if (instance == null) {
            instance = new ExitManager();
        }
        return instance;
    }

    public void addExitListener(ExitListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Closes every registered screen (activity, the screen asking, is one of them) and forgets them.
     */
    public void exitApp(Activity activity) {
        List<ExitListener> exiting = new ArrayList<ExitListener>(listeners);
        listeners.clear();
        for (ExitListener listener : exiting) {
            listener.onFinish();
            listener.finishAfterDelay();
        }
    }

    /**
     * Asks the server for the current version. A newer one shows the update dialog, whose button
     * opens the download link in the browser; a forced one opens that link and exits the app through
     * UpdateActivity. A manual check also says when the app is up to date, or shows the request's
     * error.
     */
    public void checkUpdate(final Activity activity, final boolean manual) {
        QFlyParams params = new QFlyParams("https://api.service.example/api/version/getVersionInfo");
        params.post(new QFlyCallback(new ResponseObserver() {
            @Override
            public void handleResponse(Message msg) {
                Object obj = ((BaseModel) msg.obj).obj;
                onVersionInfo(activity, obj instanceof UpdateInfo ? (UpdateInfo) obj : null, manual);
            }

            @Override
            public boolean handleResponseError(Message msg) {
                return manual;
            }

            @Override
            public boolean handleSessionTimeout(Message msg) {
                return false;
            }
        }, VERSION_REQUEST_CODE, UpdateInfo.class));
    }

    private void onVersionInfo(final Activity activity, final UpdateInfo info, boolean manual) {
        if (activity.isFinishing()) {
            return;
        }
        if (info == null || !isNewer(info.getVersion(), ToastUtil.getAppVersion())) {
            if (manual) {
                ToastUtil.show("已是最新版本");
            }
            return;
        }
        if (info.getForceUpgrade() == 1) {
            activity.startActivity(new Intent(activity, UpdateActivity.class));
            openDownload(activity, info);
            activity.finish();
            return;
        }
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle("发现新版本");
        dialog.setMessage(info.getDesc());
        dialog.setPositiveButton("立即更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openDownload(activity, info);
            }
        });
        dialog.setNegativeButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private static void openDownload(Activity activity, UpdateInfo info) {
        if (!TextUtils.isEmpty(info.getDownloadUrl())) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getDownloadUrl())));
        }
    }

    /**
     * Whether version a is above version b, comparing dot-separated numbers ("1.10" > "1.9").
     */
    private static boolean isNewer(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return false;
        }
        String[] as = a.split("\\.");
        String[] bs = TextUtils.isEmpty(b) ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            long x = i < as.length ? number(as[i]) : 0;
            long y = i < bs.length ? number(bs[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
