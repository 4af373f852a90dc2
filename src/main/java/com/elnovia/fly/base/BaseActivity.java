package com.elnovia.fly.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elnovia.fly.model.UserLoginInfo;
import com.elnovia.fly.model.event.LoginInfoEvent;
import com.elnovia.fly.net.LoginResponseObserver;
import com.elnovia.fly.net.ResponseObserver;
import com.elnovia.fly.util.ToastUtil;
import com.elnovia.fly.widget.LoadingDialog;

import de.greenrobot.event.EventBus;

import org.xutils.x;

/**
 * Base of every screen. onCreate injects the {@code @ContentView} layout and the {@code @ViewInject}
 * and {@code @Event} members, registers with EventBus, shows {@link #getActivityTitle()} (which may
 * read the intent extras) and then calls {@link #initData()}.
 */
public abstract class BaseActivity extends FragmentActivity implements ResponseObserver, LoginResponseObserver {

    /** Request code of {@link #requestPermissions(String)}. */
    private static final int PERMISSION_REQUEST_CODE = 1;

    protected Context mContext;

    private LoadingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mContext = this;
        EventBus.getDefault().register(this);
        String title = getActivityTitle();
        // Without a title of its own the screen keeps its manifest label.
        if (title != null) {
            setDynamicTitle(title);
        }
        initToolBar();
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        hideWaitingDialog();
        super.onDestroy();
    }

    /**
     * Fills the screen; runs once the views are injected and the title is set.
     */
    public abstract void initData();

    /**
     * The title shown on creation; null keeps the manifest label.
     */
    public String getActivityTitle() {
        return null;
    }

    public void setDynamicTitle(String title) {
        setTitle(title);
    }

    public void initToolBar() {
    }

    public void showWaitingDialog() {
        if (waitingDialog == null) {
            waitingDialog = new LoadingDialog(this);
        }
        if (!waitingDialog.isShowing()) {
            waitingDialog.show();
        }
    }

    public void hideWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    public void showToast(String text) {
        ToastUtil.show(text);
    }

    public View $(View parent, int id) {
        return parent.findViewById(id);
    }

    /**
     * Asks for one permission; the answer arrives at {@link #OnSuccessPermission(int)} or
     * {@link #OnFailPermission(int)}.
     */
    public void requestPermissions(String permission) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
    }

    /** Asks for the permission unless it is granted; true when it asked. */
    public boolean requestIfDenied(String permission) {
        if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        requestPermissions(permission);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            OnSuccessPermission(requestCode);
        } else {
            OnFailPermission(requestCode);
        }
    }

    public void OnSuccessPermission(int requestCode) {
    }

    public void OnFailPermission(int requestCode) {
    }

    /**
     * Login results posted by the login screen (and by profile changes).
     */
    public void onEventMainThread(LoginInfoEvent event) {
        if (event.isLogin) {
            onLoginSuccess(event.model);
        } else {
            onLoginFail();
        }
    }

    @Override
    public void onLoginSuccess(UserLoginInfo loginInfo) {
    }

    @Override
    public void onLoginFail() {
    }

    @Override
    public void handleResponse(Message msg) {
        hideWaitingDialog();
    }

    @Override
    public boolean handleResponseError(Message msg) {
        hideWaitingDialog();
        return true;
    }

    @Override
    public boolean handleSessionTimeout(Message msg) {
        return true;
    }

    /**
     * {@link com.elnovia.fly.manager.ExitManager.ExitListener} hook: the screens that register
     * finish here.
     */
    public void onFinish() {
    }

    /**
     * {@link com.elnovia.fly.manager.ExitManager.ExitListener} hook for screens that finish a moment
     * later.
     */
    public void finishAfterDelay() {
    }
}
