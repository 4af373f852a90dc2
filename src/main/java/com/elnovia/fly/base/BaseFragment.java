package com.elnovia.fly.base;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnovia.fly.model.UserLoginInfo;
import com.elnovia.fly.model.event.LoginInfoEvent;
import com.elnovia.fly.net.LoginResponseObserver;
import com.elnovia.fly.net.ResponseObserver;

import de.greenrobot.event.EventBus;

import org.xutils.x;

/**
 * Base of the main tabs' fragments: the view comes from the {@code @ContentView} layout with its
 * {@code @ViewInject}/{@code @Event} members injected, then {@link #initData()} runs. Registered with
 * EventBus while the fragment exists.
 */
public abstract class BaseFragment extends Fragment implements ResponseObserver, LoginResponseObserver {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = x.view().inject(this, inflater, container);
        initData();
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Fills the fragment; runs once its views are injected.
     */
    public abstract void initData();

    public View findView(View parent, int id) {
        return parent.findViewById(id);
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
    }

    @Override
    public boolean handleResponseError(Message msg) {
        return true;
    }

    @Override
    public boolean handleSessionTimeout(Message msg) {
        return true;
    }
}
