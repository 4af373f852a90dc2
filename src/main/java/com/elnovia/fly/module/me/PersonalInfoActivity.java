/*
 * Shows the user's profile (photo, nickname, phone) and lets the user replace the photo or open
 * the nickname editor. The profile comes from the intent extra, or is loaded from the server when
 * the extra is absent. Request code 256 marks the profile load, 258 marks a photo pick from either
 * the camera or the gallery, and 259 marks the photo upload. A picked photo's path is kept in a
 * field and uploaded as multipart. When the upload succeeds, that same local file is shown and a
 * login event is posted on the default EventBus.
 */
package com.elnovia.fly.module.me;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.util.ImageUtil;
import com.elnovia.fly.util.ToastUtil;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.UserLoginInfo;
import com.elnovia.fly.model.UserModel;
import com.elnovia.fly.model.event.LoginInfoEvent;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;
import com.elnovia.fly.widget.ConfirmDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_profile)
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener, GalleryFinal.OnHanlderResultCallback {

    @ViewInject(R.id.my_profile_photo)
    ImageView photoView;
    @ViewInject(R.id.my_profile_name)
    TextView nameView;
    @ViewInject(R.id.my_profile_phone)
    TextView phoneView;
    /**
     * Rebuilt on each showPhotoDialog call; the click handlers dismiss whichever dialog was built
     * last.
     */
    private ConfirmDialog photoDialog;
    /**
     * Null until the intent extra or a 256 reply sets it, so the nickname click checks for null
     * before using it.
     */
    UserModel userModel;
    /**
     * Set by onHanlderSuccess and read again when the 259 upload reply arrives, so it must not
     * change between the two.
     */
    private String photoPath = "";


    /**
     * Needs a non-null userModel; an empty nickname is shown as "--" and the mobile number is
     * shown as given.
     */
    private void showUserInfo() {
        ImageUtil.displayImage(photoView, userModel.getHeadPortrait(), ImageUtil.getDefaultOptions());
        nameView.setText(TextUtils.isEmpty(userModel.getNickName()) ? "--" : userModel.getNickName());
        phoneView.setText(userModel.getMobile());
    }

    private void pickPhoto(int code) {
        // Checks CAMERA before opening the camera. Once granted,
        // OnSuccessPermission opens the camera with the code it receives.
        if (ToastUtil.needsCameraPermission()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                // The pick code doubles as the permission request code, so the same 258 comes back
                // to OnSuccessPermission and is then handed to the camera.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, code);
            } else {
                GalleryFinal.openCamera(code, this);
            }
        } else {
            GalleryFinal.openCamera(code, this);
        }
    }


    /**
     * The model goes in under the key "userModel", the same key initData reads back with
     * getSerializableExtra.
     */
    public static void start(Context context, UserModel model) {
        Intent it = new Intent(context, PersonalInfoActivity.class);
        it.putExtra("userModel", model);
        context.startActivity(it);
    }

    private void uploadPhoto(String photoPath) {
        showWaitingDialog();
        QFlyParams flyParams = new QFlyParams("https://api.service.example/api/user/upMyInfo");
        // Multipart is turned on so the file can be sent as the body part headPortraitPhoto.
        flyParams.setMultipart(true);
        flyParams.addBodyParameter("headPortraitPhoto", new File(photoPath));
        flyParams.post(new QFlyCallback(this, 259));
    }

    private void loadUserInfo() {
        showWaitingDialog();
        QFlyParams params = new QFlyParams("https://api.service.example/api/user/info");
        // UserModel.class tells the callback what to parse the reply into, so handleResponse can
        // cast baseModel.obj for code 256.
        params.post(new QFlyCallback(this, 256, UserModel.class));
    }


    private void showPhotoDialog() {
        photoDialog = new ConfirmDialog(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_photo, null);
        photoDialog.setContentView(contentView);
        photoDialog.show();

        View camera = contentView.findViewById(R.id.camera);
        View select = contentView.findViewById(R.id.photo_select);
        // The id cancle is used as it is spelled in the layout.
        View cancel = contentView.findViewById(R.id.cancle);

        // This activity is the listener for all three buttons; onClick tells them apart by view
        // id.
        camera.setOnClickListener(this);
        select.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Event({R.id.my_profile_relative, R.id.my_profile_name_relative})
    private void onsClick(View v) {
        switch (v.getId()) {
            case R.id.my_profile_relative:
                showPhotoDialog();
                break;
            case R.id.my_profile_name_relative:
                // Without a loaded profile there is no nickname to pass, so a toast is shown
                // instead of opening the editor.
                if (userModel != null) {
                    MyFixNameActivity.start(this, userModel.getNickName());
                } else {
                    ToastUtil.show("数据有误");
                }
                break;
        }
    }

    @Override
    public void OnSuccessPermission(int code) {
        // Runs once the CAMERA request from pickPhoto is granted; code is the 258 passed there.
        GalleryFinal.openCamera(code, this);
    }

    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {
        ToastUtil.show(errorMsg);
    }

    /**
     * Only the first photo is used. Both camera and gallery use code 258, so requestCode is not checked. The
     * path is kept in the field so the 259 reply can show the local file.
     */
    @Override
    public void onHanlderSuccess(int requestCode, List<PhotoInfo> list) {
        photoPath = list.get(0).getPhotoPath();
        if (TextUtils.isEmpty(photoPath)) {
            ToastUtil.show("数据有误");
        } else {
            uploadPhoto(photoPath);
        }
    }

    @Override
    public String getActivityTitle() {
        return "我的资料";
    }

    @Override
    public void handleResponse(Message msg) {
        hideWaitingDialog();
        // The reply is cast to BaseModel before the switch, so both cases rely on the callback
        // delivering one.
        BaseModel baseModel = (BaseModel) msg.obj;
        switch (msg.what) {
            case 256:
                userModel = (UserModel) baseModel.obj;
                showUserInfo();
                break;
            case 259:
                // Shows the local file at photoPath, not an address from the server reply.
                ImageUtil.displayImage(photoView, photoPath, ImageUtil.getDefaultOptions());
                LoginInfoEvent event = new LoginInfoEvent();
                event.isLogin = true;
                EventBus.getDefault().post(event);
                ToastUtil.show("修改成功");
                break;
        }
    }

    @Override
    public boolean handleResponseError(Message msg) {
        hideWaitingDialog();
        return super.handleResponseError(msg);
    }

    @Override
    public void initData() {
        // A missing extra leaves this null, which sends the screen to loadUserInfo instead.
        userModel = (UserModel) getIntent().getSerializableExtra("userModel");
        if (userModel == null) {
            loadUserInfo();
        } else {
            showUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera:
                photoDialog.dismiss();
                // Goes through pickPhoto because the camera may need a runtime permission, while
                // the gallery is opened directly below.
                pickPhoto(258);
                break;
            case R.id.photo_select:
                photoDialog.dismiss();
                GalleryFinal.openGallerySingle(258, this);
                break;
            case R.id.cancle:
                photoDialog.dismiss();
                break;
        }
    }

    @Override
    public void onLoginSuccess(UserLoginInfo loginInfo) {
        // Sends the same 256 request as loadUserInfo but opens no waiting dialog, so the reply is
        // handled by the same case in handleResponse.
        QFlyParams params = new QFlyParams("https://api.service.example/api/user/info");
        params.post(new QFlyCallback(this, 256, UserModel.class));
    }
}
