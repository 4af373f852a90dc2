/*
 * Hosts the app's two main tabs, a task center page and a personal center page, in a ViewPager
 * driven by a pair of radio buttons. initData builds the fragment list and adapter, then wires
 * listeners that keep the pager, the buttons, the toolbar title and the options menu in step: a
 * swipe checks the matching button, and a button check moves the pager. The settings menu item
 * exists only on the personal page for a logged-in user, so each page change invalidates the menu
 * to rebuild it. The activity also registers with ExitManager so a global exit can finish it, and
 * it triggers an update check at startup.
 */
package com.elnovia.fly.module.main;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnovia.fly.QFlyApplication;
import com.elnovia.fly.R;
import com.elnovia.fly.manager.ExitManager;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.base.adapter.TabPagerAdapter;
import com.elnovia.fly.model.UserModel;
import com.elnovia.fly.module.farmer.ReleaseTaskActivity;
import com.elnovia.fly.module.login.LoginActivity;
import com.elnovia.fly.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 主界面
 */
@ContentView(R.layout.main_tab_activity)
public class MainTabActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, ExitManager.ExitListener {
    @ViewInject(R.id.main_vp)
    ViewPager viewPager;
    @ViewInject(R.id.radio_group)
    RadioGroup radioGroup;

    @ViewInject(R.id.task_rb)
    RadioButton taskRb;
    @ViewInject(R.id.personal_rb)
    RadioButton personalRb;


    /**
     * Index order is the page order: 0 is the task center and 1 the personal center, which
     * onPageSelected, onCheckedChanged and onPrepareOptionsMenu all assume.
     */
    private List<Fragment> fragments = new ArrayList<>();

    public static void startMainTab(Context context) {
        Intent intent = new Intent(context, MainTabActivity.class);
        context.startActivity(intent);
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing instance in the task are
     * removed; POSITION 0 is what onNewIntent reads to return the pager to the task page.
     */
    public static void startMainTabClearTop(Context context) {
        Intent intent = new Intent();
        intent.putExtra("POSITION", 0);
        intent.setClass(context, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Publishing a task is gated twice: a guest is sent to login, and only a farmer whose role
     * state is 2 reaches ReleaseTaskActivity; any other user gets a ConfirmDialog set up with a
     * notice instead.
     */
    @Event(R.id.issue_task_btn)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.issue_task_btn:
                if (!QFlyApplication.getInstance().isLoggedIn()) {
                    LoginActivity.start(mContext);
                } else {
                    if (QFlyApplication.getInstance().getRoleType() == UserModel.FARMER && QFlyApplication.getInstance().getRoleState() == 2) {
                        ReleaseTaskActivity.start(this, null, false);
                    }else{
                        ConfirmDialog dialog = new ConfirmDialog(mContext);
                        dialog.setTitle("");
                        dialog.setMessage("只有审核通过的农户可以发布任务");
                        dialog.setSubContent("");
                        dialog.setType(1);
                    }
                }
                break;
        }
    }

    /**
     * Called by ExitManager on the listener registered at the end of initData.
     */
    @Override
    public void onFinish() {
        finish();
    }

    /**
     * The fragments must be in the list before the adapter is attached, since the adapter takes
     * its pages from that list.
     */
    @Override
    public void initData() {
        setTitle("");
        setDynamicTitle(getString(R.string.task_center));
        TaskCenterFragment taskFragment = new TaskCenterFragment();
        PersonalCenterFragment personalFragment = new PersonalCenterFragment();
        fragments.add(taskFragment);
        fragments.add(personalFragment);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        taskRb.setOnCheckedChangeListener(this);
        personalRb.setOnCheckedChangeListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Forces onPrepareOptionsMenu to run again so the settings item appears or
                // disappears with the page.
                invalidateOptionsMenu();
                if (position == 0) {
                    taskRb.setChecked(true);
                    personalRb.setChecked(false);
                } else {
                    taskRb.setChecked(false);
                    personalRb.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        radioGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // This startup check passes false, while the update row on the settings screen passes
        // true.
        ExitManager.getInstance().checkUpdate(this, false);

        ExitManager.getInstance().addExitListener(this);
    }

    @Override
    public void initToolBar() {

    }

    /**
     * Only the button becoming checked acts. Trace for tapping the personal button: this runs with
     * isChecked true, moves the pager to 1, and unchecks the task button, whose own callback
     * arrives with isChecked false and is ignored. onPageSelected(1) then checks the personal
     * button again, which is already checked and fires nothing, so the two listeners do not loop.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked && buttonView.getId() == R.id.task_rb) {
            viewPager.setCurrentItem(0);
            personalRb.setChecked(false);
            taskRb.setTextColor(getResources().getColor(R.color.colorAccent));
            personalRb.setTextColor(getResources().getColor(R.color.table_text_unchecked_color));
            setDynamicTitle(getString(R.string.task_center));
        } else if (isChecked && buttonView.getId() == R.id.personal_rb) {
            viewPager.setCurrentItem(1);
            taskRb.setChecked(false);
            setDynamicTitle(getString(R.string.personal_center));
            personalRb.setTextColor(getResources().getColor(R.color.colorAccent));
            taskRb.setTextColor(getResources().getColor(R.color.table_text_unchecked_color));
        }
    }

    /**
     * Reached when an intent is delivered to this running instance, such as from
     * startMainTabClearTop; a missing POSITION falls back to page 0.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        position = intent.getIntExtra("POSITION", 0);
        viewPager.setCurrentItem(position);
    }

    /**
     * Holds the last page index taken from a new intent.
     */
    private int position;

    /**
     * The menu is cleared and rebuilt on each call, so it has one item with id 0 on page 1 for a
     * logged-in user and no items otherwise.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
        if (viewPager.getCurrentItem() == 1 && QFlyApplication.getInstance().isLoggedIn()) {
            menu.add(0,0,0,"");
            menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    /**
     * Id 0 is the settings item added in onPrepareOptionsMenu; true is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                SettingActivity.startSetting(mContext);
                break;
        }
        return true;
    }
}
