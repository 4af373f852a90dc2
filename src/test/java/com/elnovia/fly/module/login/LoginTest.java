package com.elnovia.fly.module.login;

import com.elnovia.fly.AppDriver;
import com.elnovia.fly.QFlyApplication;
import com.elnovia.fly.module.main.MainTabActivity;
import com.elnovia.fly.module.main.PersonalCenterFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppDriver {

    @Test
    public void logsInWithTheSmsCode() {
        MainTabActivity main = login("13800000001");
        assertTrue(QFlyApplication.getInstance().isLoggedIn());
        assertEquals(0, QFlyApplication.getInstance().getRoleType());
        assertEquals("138****0001", PersonalCenterFragment.currentUser.getNickName());
    }
}
