/*
 * Settings screen that shows the installed version, marks a newer server version with a red point,
 * and offers update checking, the about page and logout. Two requests go out through QFlyParams
 * with a QFlyCallback carrying a request code, and handleResponse switches on that code. initData
 * starts the version request on open. The logout request is sent only after the user confirms in a
 * ConfirmDialog.
 */
package com.elnovia.fly.module.main;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovia.fly.R;
import com.elnovia.fly.manager.ExitManager;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.CommonEvent;
import com.elnovia.fly.model.UpdateInfo;
import com.elnovia.fly.module.login.LoginActivity;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;
import com.elnovia.fly.util.SessionManager;
import com.elnovia.fly.util.ToastUtil;
import com.elnovia.fly.widget.ConfirmDialog;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 设置界面
 */
@ContentView(R.layout.setting_activity)
public class SettingActivity extends BaseActivity {
    @ViewInject(R.id.version_number_tv)
    TextView versionTv;
    @ViewInject(R.id.red_point_img)
    ImageView redPointImg;
    /**
     * These codes go into each QFlyCallback and come back as msg.what, which is how handleResponse
     * tells the logout reply from the version reply.
     */
    private final int logoutRequestCode = 1;
    private final int versionRequestCode = 2;

    public static void startSetting(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Event({R.id.update_version_rl, R.id.about_us_rl, R.id.exit_app_rl})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.update_version_rl: // 升级弹窗
                // Passes true to ExitManager, unlike the false passed by the main tab screen's
                // startup check.
                ExitManager.getInstance().checkUpdate(this, true);
                break;
            case R.id.about_us_rl: // 关于我们
                AboutUsActivity.startAboutUs(mContext);
                break;
            case R.id.exit_app_rl: // 退出登录
                final ConfirmDialog dialog = new ConfirmDialog(mContext);
                dialog.setTitle("");
                dialog.setMessage("是否确定退出登录");
                dialog.setPositiveButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed and a waiting dialog shown before the logout
                        // request goes out, so the user sees progress while waiting for the reply.
                        dialog.dismiss();
                        showWaitingDialog();
                        QFlyParams params = new QFlyParams("https://api.service.example/api/logout");
                        params.post(new QFlyCallback(SettingActivity.this, logoutRequestCode));
                    }
                });
                dialog.setNegativeButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    public String getActivityTitle() {
        return "";
    }

    /**
     * The superclass runs first, then msg.obj is taken as the BaseModel that wraps the parsed
     * reply.
     */
    @Override
    public void handleResponse(Message msg) {
        super.handleResponse(msg);
        BaseModel result = (BaseModel) msg.obj;
        switch (msg.what) {
            case logoutRequestCode:
                // The LOGOUT event, with arg 1, is posted on the default EventBus before the
                // session is cleared, so subscribers receive it while the session is still
                // present. The screen then finishes and opens login.
                CommonEvent event = new CommonEvent();
                event.what = CommonEvent.LOGOUT;
                event.arg = 1;
                EventBus.getDefault().post(event);
                SessionManager.getInstance().clearSession();
                finish();
                LoginActivity.start(this);
                break;
            case versionRequestCode:
                UpdateInfo updateInfo = (UpdateInfo) result.obj;
                // Exact string comparison: the red point is hidden only when the server version
                // equals the installed one, and any difference at all shows it.
                if (updateInfo.getVersion().equals(ToastUtil.getAppVersion())) {
                    redPointImg.setVisibility(View.GONE);
                } else {
                    redPointImg.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void initData() {
        // The local version is shown at once; the server reply later only toggles the red point.
        versionTv.setText(ToastUtil.getAppVersion());
        QFlyParams params = new QFlyParams("https://api.service.example/api/version/getVersionInfo");
        params.post(new QFlyCallback(this, versionRequestCode, UpdateInfo.class));
    }
}
