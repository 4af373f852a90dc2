/*
 * Lets the user edit a nickname. The current name arrives as an intent extra and fills the text
 * field, and a confirm item in the action bar checks the trimmed text. A valid name is posted to
 * the profile update endpoint. On success a login event goes out on the default EventBus, a toast
 * confirms it and the screen closes; on error only the waiting dialog is hidden before the base
 * class handles the reply.
 */
package com.elnovia.fly.module.me;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.util.ToastUtil;
import com.elnovia.fly.model.event.LoginInfoEvent;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 修改昵称的Activity
 */
@ContentView(R.layout.activity_my_fix_name)
public class MyFixNameActivity extends BaseActivity {

    @ViewInject(R.id.my_profile_name_et)
    EditText nameEditText;

    /**
     * The extra key "name" must match the key read back in initData, or the field opens with the
     * layout's own text.
     */
    public static void start(Context context, String name) {
        Intent it = new Intent(context, MyFixNameActivity.class);
        it.putExtra("name", name);
        context.startActivity(it);
    }

    /**
     * Bound to the clear button through xUtils event injection; it only empties the field and
     * sends nothing to the server.
     */
    @Event(value = R.id.et_clear)
    private void onClick(View v) {
        nameEditText.setText("");
    }

    public void updateNickName(String nickName) {
        // The waiting dialog opened here is closed by handleResponse or by handleResponseError,
        // whichever the callback reaches.
        showWaitingDialog();
        QFlyParams params = new QFlyParams("https://api.service.example/api/user/upMyInfo");
        params.addParameter("nickName", nickName);
        // Request code 256 is the only one this screen sends, so handleResponse treats every reply
        // as the nickname update without checking msg.what.
        params.post(new QFlyCallback(this, 256));
    }


    @Override
    public String getActivityTitle() {
        return "昵称";
    }

    @Override
    public void handleResponse(Message msg) {
        hideWaitingDialog();
        LoginInfoEvent event = new LoginInfoEvent();
        event.isLogin = true;
        EventBus.getDefault().post(event);
        ToastUtil.show("修改成功");
        finish();
    }

    @Override
    public boolean handleResponseError(Message msg) {
        hideWaitingDialog();
        return super.handleResponseError(msg);
    }

    @Override
    public void initData() {
        String nickName = getIntent().getStringExtra("name");
        if (nickName != null) {
            nameEditText.setText(nickName);
            // Puts the cursor after the last character, so typing adds to the old name instead of
            // starting before it.
            nameEditText.setSelection(nickName.length());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //添加一个确认
        menu.add(Menu.NONE, 0, 0, "确认");
        // Id 0 given to this item is what case 0 in onOptionsItemSelected matches.
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // Trimming here means outer spaces neither count toward the ten-character limit
                // nor get sent to the server.
                String nickName = nameEditText.getText().toString().trim();
                if (TextUtils.isEmpty(nickName) || nickName.trim().length() == 0) {
                    showToast("请输入您的昵称");
                } else if (nickName.length() > 10) {
                    showToast("昵称长度不超过10位");
                } else {
                    updateNickName(nickName);
                }
                break;
        }
        // Every item, the confirm item included, is still passed on to the base class after the
        // switch.
        return super.onOptionsItemSelected(item);
    }
}
