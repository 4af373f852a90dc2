/*
 * Runs the pilot certification form in two modes: filling in a new application, or editing one
 * passed in as a parcelable model. Tapping an image slot records which of five photos is being
 * picked, then GalleryFinal takes a camera or gallery photo and onHanlderSuccess stores its path
 * and preview. The commit button validates the form and switches it to read-only confirm mode.
 * Confirming either posts everything with the five files in one multipart request, or uploads each
 * still-local image one at a time and then posts the edit with image addresses. Response code 1
 * ends both paths; code 2 drives the upload chain.
 */
package com.elnovia.fly.module.pilot;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.util.CacheStore;
import com.elnovia.fly.util.ToastUtil;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.CityModel;
import com.elnovia.fly.model.CommonEvent;
import com.elnovia.fly.model.UserAuthenticModel;
import com.elnovia.fly.module.main.PersonalCenterFragment;
import com.elnovia.fly.module.main.CityPickerHelper;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;
import com.elnovia.fly.widget.ConfirmDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//飞手认证
@ContentView(R.layout.pilot_authentication_activity)
public class PilotAuthenticationActivity extends BaseActivity implements View.OnClickListener, GalleryFinal.OnHanlderResultCallback {

    /**
     * Retitled by updateEditState when switching between edit and confirm mode.
     */
    @ViewInject(R.id.page_title)
    TextView pageTitle;

    /**
     * Shown only while the experience switch is on; tapping it opens the acreage dialog.
     */
    @ViewInject(R.id.work_exp_amount_rl)
    RelativeLayout workExpLayout;
    @ViewInject(R.id.area_et)
    TextView areaText;
    @ViewInject(R.id.work_exp_tv)
    TextView workExpText;

    @ViewInject(R.id.commit_btn)
    Button commitButton;

    /**
     * Null means a new application; non-null means editing. This decides between submitNewCert and
     * prepareUploads, and whether 0 or 5 is passed to the success screen.
     */
    private UserAuthenticModel authenticModel;
    /**
     * Set by onImgClick before the photo dialog opens. It is used as the GalleryFinal and
     * permission request code, so onHanlderSuccess can tell which slot the photo belongs to.
     */
    private int selectedImageType;

    /**
     * Kept as a field so onClick can dismiss whichever photo dialog is currently open.
     */
    private ConfirmDialog photoDialog;
    /**
     * Acreage code 1 to 3 from showWorkExpDialog or the model; 0 until one is chosen. It is sent
     * even when the experience switch is off.
     */
    private int homeworkAcres;
    /**
     * Stays null when the cached city list has too few rows, and then tapping the area field does
     * nothing.
     */
    CityPickerHelper cityPicker;

    public static void start(Context context) {
        Intent intent = new Intent(context, PilotAuthenticationActivity.class);
        context.startActivity(intent);
    }

    /**
     * The model is stored under the extra key that initData reads back with getParcelableExtra.
     */
    public static void start(Context context, UserAuthenticModel model) {
        Intent intent = new Intent(context, PilotAuthenticationActivity.class);
        intent.putExtra("PILOT_AUTHENTIC_MODEL", model);
        context.startActivity(intent);
    }

    /**
     * Maps acreage codes 1 to 3 to the same labels the dialog offers; any other code, such as the
     * default 0, gives an empty string.
     */
    private String getAcresLabel(int value) {
        String result = "";
        switch (value) {
            case 1:
                result = "1000亩以下";
                break;
            case 2:
                result = "1000亩-5000亩";
                break;
            case 3:
                result = "5000亩以上";
                break;
            default:
                break;
        }
        return result;
    }


    @Override
    public String getActivityTitle() {
        return "飞手认证";
    }

    @Override
    public void handleResponse(Message msg) {
        // Dispatches on the code each QFlyCallback was created with: 1 for the final certification
        // post, 2 for a single image upload.
        switch (msg.what) {
            case 1://提交机手认证信息
                hideWaitingDialog();
                // Tells the personal center to refresh so it shows the new certification state.
                CommonEvent event = new CommonEvent(CommonEvent.REFRESH_PERSONAL_FRAGMENT);
                EventBus.getDefault().post(event);
                // Passes 0 after a new application and 5 after an edit.
                CommitSuccessActivity.start(mContext, authenticModel == null ? 0 : 5);

                break;
            case 2://图片上传返回
                // The upload response's obj holds the server address of the image just sent.
                BaseModel fileModel = (BaseModel) msg.obj;
                /**
                 * 第一次没有已上传文件，直接添加，直接使用上传的图片路径
                 */
                uploadPathsByKey.put(uploadKeys.get(uploadIndex), String.valueOf(fileModel.obj));
                uploadIndex++;
                // Each response starts the next upload, so only one upload is in flight at a time.
                // After the last one, the edit is submitted. Example: with two local images, the
                // second response reaches index 2 and calls submitEditedCert.
                if (uploadFilePaths.size() > uploadIndex) {
                    uploadNextImage();
                } else {
                    submitEditedCert();
                }

                break;
        }
    }

    /**
     * 收集尚未上传的本地图片，上传后提交修改
     */
    private void prepareUploads() {
        // Resets state from any earlier round. After a failed upload, the photo fields still hold
        // local paths, so a new confirm uploads all of them again from index 0.
        uploadPathsByKey.clear();
        uploadKeys.clear();
        uploadFilePaths.clear();
        uploadIndex = 0;

        // A path starting with "http" (checked case-insensitively) is already on the server, so
        // only local files are queued. Each slot has a fixed key from path1 to path5.
        if (!cardFacePhotoPath.toLowerCase().startsWith("http")) {
            uploadPathsByKey.put("path1", cardFacePhotoPath);
        }

        if (!cardBackPhotoPath.toLowerCase().startsWith("http")) {
            uploadPathsByKey.put("path2", cardBackPhotoPath);
        }

        if (!cardHandPhotoPath.toLowerCase().startsWith("http")) {
            uploadPathsByKey.put("path3", cardHandPhotoPath);
        }

        if (!aopaFacePhotoPath.toLowerCase().startsWith("http")) {
            uploadPathsByKey.put("path4", aopaFacePhotoPath);
        }

        if (!aopaBackPhotoPath.toLowerCase().startsWith("http")) {
            uploadPathsByKey.put("path5", aopaBackPhotoPath);
        }

        // LinkedHashMap keeps insertion order, so uploadKeys and uploadFilePaths line up by index.
        // Example: with new back ID and AOPA front photos, keys are [path2, path4].
        for (String key : uploadPathsByKey.keySet()) {
            uploadKeys.add(key);
            uploadFilePaths.add(uploadPathsByKey.get(key));
        }

        // When every image is already remote, the edit is posted straight away with the existing
        // addresses.
        if (uploadFilePaths.size() > 0) {
            uploadNextImage();
        } else {
            submitEditedCert();
        }
    }

    @Override
    public boolean handleResponseError(Message msg) {
        switch (msg.what) {
            case 2:
                // 图片上传失败：本轮上传停止，不提交；再次确认时重新上传
                break;
        }
        // Every error code, including upload failures, ends up in the base class handling and its
        // return value.
        return super.handleResponseError(msg);
    }

    @Override
    public void initData() {
        if (nameEdit != null) {
            nameEdit.clearFocus();
        }
        authenticModel = getIntent().getParcelableExtra("PILOT_AUTHENTIC_MODEL");
        // The city list is read from the local cache. Its first row is dropped before the picker
        // is built, and no picker is created unless more than two rows exist.
        CityModel cityModel = CacheStore.getInstance("lskt").get("city", CityModel.class);
        if (cityModel != null && cityModel.rows != null && cityModel.rows.size() > 2) {
            cityModel.rows.remove(0);
            cityPicker = new CityPickerHelper(mContext, cityModel);
        }

        // Fields are filled only when a current user is known. A new application takes the user's
        // mobile number and locks the phone field.
        if (PersonalCenterFragment.currentUser != null) {
            if (authenticModel == null) {
                phoneEdit.setText(PersonalCenterFragment.currentUser.getMobile());
                phoneEdit.setEnabled(false);
            } else {
                nameEdit.setText(authenticModel.getFullName());
                idCardEdit.setText(authenticModel.getIdCardNumber());
                // Any sex value other than maleSex checks the female button.
                if (authenticModel.getSex() == maleSex) {
                    maleRadio.setChecked(true);
                } else {
                    femaleRadio.setChecked(true);
                }
                ageEdit.setText(String.valueOf(authenticModel.getAge()));
                phoneEdit.setText(authenticModel.getPhone());
                areaText.setText(authenticModel.getAddress());

                // uavType is a dash-joined list of codes 1 to 4, the reverse of getUavTypes. For
                // example, "2-4" checks type_1 and type_3, and unknown tokens are ignored.
                String types = authenticModel.getUavType();
                String[] droneTypes = types.split("-");
                for (String typeItem : droneTypes) {
                    switch (typeItem) {
                        case "1":
                            droneType0Box.setChecked(true);
                            break;
                        case "2":
                            droneType1Box.setChecked(true);
                            break;
                        case "3":
                            droneType2Box.setChecked(true);
                            break;
                        case "4":
                            droneType3Box.setChecked(true);
                            break;
                    }
                }

                // The acreage row and label appear only when the model has experience. Otherwise
                // the switch stays off and the row stays hidden.
                if (authenticModel.getHasExp() == hasExperience) {
                    hasExperienceSwitch.setChecked(true);
                    workExpLayout.setVisibility(View.VISIBLE);
                    workExpText.setText(getAcresLabel(authenticModel.getHomeworkAcres()));
                }
                // The code is copied in either case so an edit without changes sends back the same
                // value.
                homeworkAcres = authenticModel.getHomeworkAcres();

                // Existing photos come as server addresses. prepareUploads and
                // restoreUploadedPaths rely on their "http" prefix to skip re-uploading them.
                cardFacePhotoPath = authenticModel.getCardFacePhote();
                cardBackPhotoPath = authenticModel.getCardBackPhote();
                cardHandPhotoPath = authenticModel.getCardHandPhote();
                aopaFacePhotoPath = authenticModel.getAopaFacePhote();
                aopaBackPhotoPath = authenticModel.getAopaBackPhote();

                x.image().bind(idFrontPhotoImg, cardFacePhotoPath);
                x.image().bind(idBackPhotoImg, cardBackPhotoPath);
                x.image().bind(idFrontHandPhotoImg, cardHandPhotoPath);
                x.image().bind(aopaFrontPhotoImg, aopaFacePhotoPath);
                x.image().bind(aopaBackPhotoImg, aopaBackPhotoPath);

            }
        }
    }

    /**
     * Opens a dialog with three acreage options and a cancel entry. The codes 1 to 3 chosen here
     * are the ones getAcresLabel turns back into labels.
     */
    private void showWorkExpDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);

        View view = LayoutInflater.from(PilotAuthenticationActivity.this).inflate(R.layout.pilot_work_exp_amount, null);
        dialog.setContentView(view);
        dialog.show();

        final TextView exp1Text = (TextView) view.findViewById(R.id.exp_1);
        final TextView exp2Text = (TextView) view.findViewById(R.id.exp_2);
        final TextView exp3Text = (TextView) view.findViewById(R.id.exp_3);
        final TextView cancelText = (TextView) view.findViewById(R.id.cancle);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every click, including cancel, closes the dialog first; cancel then falls
                // through to default and changes nothing.
                dialog.dismiss();

                switch (view.getId()) {
                    case R.id.exp_1:
                        homeworkAcres = 1;
                        // The displayed label is copied from the tapped option, so it matches the
                        // dialog layout text rather than getAcresLabel.
                        workExpText.setText(exp1Text.getText());
                        break;

                    case R.id.exp_2:
                        homeworkAcres = 2;
                        workExpText.setText(exp2Text.getText());
                        break;

                    case R.id.exp_3:
                        homeworkAcres = 3;
                        workExpText.setText(exp3Text.getText());
                        break;


                    default:
                        break;
                }
            }
        };

        exp1Text.setOnClickListener(clickListener);
        exp2Text.setOnClickListener(clickListener);
        exp3Text.setOnClickListener(clickListener);
        cancelText.setOnClickListener(clickListener);
    }


    /**
     * A new dialog is built on each tap and replaces the field, so onClick always dismisses the
     * latest one.
     */
    private void showPhotoDialog() {
        photoDialog = new ConfirmDialog(this);

        View photoDialogContent = LayoutInflater.from(this).inflate(R.layout.dialog_photo, null);
        photoDialog.setContentView(photoDialogContent);
        photoDialog.show();

        View cameraView = photoDialogContent.findViewById(R.id.camera);
        View photoSelectView = photoDialogContent.findViewById(R.id.photo_select);
        View cancelView = photoDialogContent.findViewById(R.id.cancle);

        cameraView.setOnClickListener(this);
        photoSelectView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void OnSuccessPermission(int requestCode) {
        // The request code received here is the image type, just as in openCamera, so the photo
        // taken is routed to the right slot in onHanlderSuccess.
        GalleryFinal.openCamera(requestCode, this);
    }

    @Override
    public void onClick(View v) {
        // Handles only the photo dialog's three views. Both picker paths reuse selectedImageType
        // as the request code.
        switch (v.getId()) {
            case R.id.camera:
                photoDialog.dismiss();
                openCamera(selectedImageType);
                break;
            case R.id.photo_select:
                photoDialog.dismiss();
                GalleryFinal.openGallerySingle(selectedImageType, this);
                break;

            case R.id.cancle:
                photoDialog.dismiss();
                break;
        }
    }

    /**
     * 打开照相机
     */
    private void openCamera(int requestCode) {
        // The runtime camera permission check runs only when ToastUtil.needsCameraPermission says
        // so. If permission is denied, it is requested with the image type as the request code
        // instead of opening the camera.
        if (ToastUtil.needsCameraPermission()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, requestCode);
            } else {
                GalleryFinal.openCamera(requestCode, this);
            }
        } else {
            GalleryFinal.openCamera(requestCode, this);
        }
    }

    /**
     * Index into uploadKeys and uploadFilePaths of the image currently being uploaded.
     */
    private int uploadIndex;
    /**
     * Each photo path is either a local file path from the picker or an "http" address from the
     * model or from an upload.
     */
    String cardFacePhotoPath;
    String cardBackPhotoPath;
    String cardHandPhotoPath;
    String aopaFacePhotoPath;
    String aopaBackPhotoPath;

    /**
     * 提交图片
     */
    private void uploadNextImage() {
        // The waiting dialog is shown only on the first upload. It stays up through the chain and
        // is hidden when response code 1 arrives.
        if (uploadIndex == 0) {
            showWaitingDialog();
        }
        QFlyParams params = new QFlyParams("https://api.service.example/api/image/upload");
        params.setMultipart(true);
        // Sends one file per request; the response comes back with code 2 to handleResponse.
        params.addBodyParameter("file", new File(uploadFilePaths.get(uploadIndex)));
        params.post(new QFlyCallback(this, 2, String.class));
    }

    /**
     * 提交飞手认证信息
     */
    private void submitNewCert() {
        // A new application sends the form and all five photos as files in one multipart request,
        // so every path must be a readable local file. Only the name and ID number are trimmed.
        showWaitingDialog();
        QFlyParams params = new QFlyParams("https://api.service.example/api/pilotCert/addPilotCert");
        params.setMultipart(true);
        params.addParameter("fullName", nameEdit.getText().toString().trim());
        params.addParameter("idCardNumber", idCardEdit.getText().toString().trim());
        params.addParameter("sex", maleRadio.isChecked() ? maleSex : femaleSex);
        params.addParameter("age", ageEdit.getText().toString());
        params.addParameter("address", areaText.getText().toString());
        params.addParameter("phone", phoneEdit.getText().toString());
        params.addParameter("uavType", getUavTypes());
        params.addParameter("hasExp", hasExperienceSwitch.isChecked() ? hasExperience : noExperience);
        params.addParameter("homeworkAcres", homeworkAcres);
        params.addBodyParameter("cardFacePhote", new File(cardFacePhotoPath));
        params.addBodyParameter("cardBackPhote", new File(cardBackPhotoPath));
        params.addBodyParameter("cardHandPhote", new File(cardHandPhotoPath));
        params.addBodyParameter("aopaFacePhote", new File(aopaFacePhotoPath));
        params.addBodyParameter("aopaBackPhote", new File(aopaBackPhotoPath));

        params.post(new QFlyCallback(this, 1, BaseModel.class));
    }

    /**
     * 提交修改后的飞手认证信息，图片以地址提交
     */
    private void submitEditedCert() {
        // An edit sends the images as address strings under the "Str" keys instead of as files, so
        // all uploads must finish first.
        QFlyParams params = new QFlyParams("https://api.service.example/api/pilotCert/editPilotCert");
        params.addParameter("id", authenticModel.getId());
        params.addParameter("fullName", nameEdit.getText().toString());
        params.addParameter("idCardNumber", idCardEdit.getText().toString());
        params.addParameter("sex", maleRadio.isChecked() ? maleSex : femaleSex);
        params.addParameter("age", ageEdit.getText().toString());
        params.addParameter("address", areaText.getText().toString());
        params.addParameter("phone", phoneEdit.getText().toString());
        params.addParameter("uavType", getUavTypes());
        params.addParameter("hasExp", hasExperienceSwitch.isChecked() ? hasExperience : noExperience);
        params.addParameter("homeworkAcres", homeworkAcres);
        // Local paths are swapped for uploaded addresses only when this round uploaded something.
        if (uploadFilePaths.size() > 0) {
            restoreUploadedPaths();
        }
        params.addParameter("cardFacePhoteStr", cardFacePhotoPath);
        params.addParameter("cardBackPhoteStr", cardBackPhotoPath);
        params.addParameter("cardHandPhoteStr", cardHandPhotoPath);
        params.addParameter("aopaFacePhoteStr", aopaFacePhotoPath);
        params.addParameter("aopaBackPhoteStr", aopaBackPhotoPath);

        params.post(new QFlyCallback(this, 1, BaseModel.class));
    }

    /**
     * 用上传后返回的地址替换本地图片路径
     */
    private void restoreUploadedPaths() {
        // Uses the same "http" checks and slot keys as prepareUploads, so each local path is
        // replaced by the address returned for it. Example: a local AOPA back path becomes the
        // path5 address.
        if (!cardFacePhotoPath.toLowerCase().startsWith("http")) {
            cardFacePhotoPath = uploadPathsByKey.get("path1");
        }

        if (!cardBackPhotoPath.toLowerCase().startsWith("http")) {
            cardBackPhotoPath = uploadPathsByKey.get("path2");
        }

        if (!cardHandPhotoPath.toLowerCase().startsWith("http")) {
            cardHandPhotoPath = uploadPathsByKey.get("path3");
        }

        if (!aopaFacePhotoPath.toLowerCase().startsWith("http")) {
            aopaFacePhotoPath = uploadPathsByKey.get("path4");
        }

        if (!aopaBackPhotoPath.toLowerCase().startsWith("http")) {
            aopaBackPhotoPath = uploadPathsByKey.get("path5");
        }
    }


    /**
     * Builds the reverse of the format parsed in initData. Example: type_0 and type_2 checked give
     * "-1-3", and substring(1) returns "1-3".
     */
    private String getUavTypes() {
        StringBuilder builder = new StringBuilder();
        if (droneType0Box.isChecked()) {
            builder.append("-1");
        }
        if (droneType1Box.isChecked()) {
            builder.append("-2");
        }
        if (droneType2Box.isChecked()) {
            builder.append("-3");
        }
        if (droneType3Box.isChecked()) {
            builder.append("-4");
        }

        // Dropping the first character removes the leading dash. This needs at least one checked
        // box, which onCommitBtnClick requires before the confirm step.
        return builder.toString().substring(1);
    }

    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {
        // Shows the picker's error text as a toast.
        Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onHanlderSuccess(int requestCode, List<PhotoInfo> reqeustList) {
        // The request code is the selectedImageType that was passed to the picker. Only the first
        // photo in the list is kept, and its preview is loaded into the matching view.
        switch (requestCode) {
            case idFrontImageType:
                cardFacePhotoPath = reqeustList.get(0).getPhotoPath();
                x.image().bind(idFrontPhotoImg, cardFacePhotoPath);
                break;

            case idBackImageType:
                cardBackPhotoPath = reqeustList.get(0).getPhotoPath();
                x.image().bind(idBackPhotoImg, cardBackPhotoPath);
                break;

            case idHandImageType:
                cardHandPhotoPath = reqeustList.get(0).getPhotoPath();
                x.image().bind(idFrontHandPhotoImg, cardHandPhotoPath);
                break;

            case aopaFrontImageType:
                aopaFacePhotoPath = reqeustList.get(0).getPhotoPath();
                x.image().bind(aopaFrontPhotoImg, aopaFacePhotoPath);
                break;

            case aopaBackImageType:
                aopaBackPhotoPath = reqeustList.get(0).getPhotoPath();
                x.image().bind(aopaBackPhotoImg, aopaBackPhotoPath);
                break;
        }
    }

    @Event(R.id.commit_btn)
    private void onCommitBtnClick(View view) {
        // Checks run in order, and the first failure shows a toast and stops. Passing every check
        // only switches to confirm mode; nothing is submitted here.
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            showToast("请输入姓名");
            nameEdit.requestFocus();
            return;
        }

        if(!ToastUtil.isChineseName(nameEdit.getText().toString().trim())){
            showToast("请输入汉字姓名");
            return;

        }

        if (nameEdit.getText().toString().trim().length() > 50) {
            showToast("输入的姓名过长");
            return;
        }


        if (TextUtils.isEmpty(idCardEdit.getText().toString().trim())) {
            idCardEdit.requestFocus();
            showToast("请输入身份证号");
            return;
        }
        // The untrimmed length must be exactly 15 or 18 characters; the content itself is not
        // checked here.
        if (idCardEdit.getText().toString().length() != 15 && idCardEdit.getText().toString().length() != 18) {
            idCardEdit.requestFocus();
            showToast("请输入正确的身份证号");
            return;
        }

        if (!maleRadio.isChecked() && !femaleRadio.isChecked()) {
            maleRadio.requestFocus();
            showToast("请选择性别");
            return;
        }
        if (TextUtils.isEmpty(ageEdit.getText().toString())) {
            ageEdit.requestFocus();
            showToast("请输入年龄");
            return;
        }

        // Limits age to two characters, so "100" is rejected. Whether the text is numeric is not
        // checked here.
        if (ageEdit.getText().toString().trim().length() > 2) {
            ageEdit.requestFocus();
            showToast("年龄不能超过99");
            return;
        }

        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            phoneEdit.requestFocus();
            showToast("请输入联系方式");
            return;
        }

        if (!droneType0Box.isChecked() && !droneType1Box.isChecked() && !droneType2Box.isChecked() && !droneType3Box.isChecked()) {
            showToast("请选择可操作无人机类型");
            return;
        }
        // Photo paths are null until a photo is picked or loaded from the model, and
        // TextUtils.isEmpty treats null as empty.
        if (TextUtils.isEmpty(cardFacePhotoPath)) {
            showToast("请选择身份证正面照片");
            return;
        }

        if (TextUtils.isEmpty(cardBackPhotoPath)) {
            showToast("请选择身份证反面照片");
            return;
        }

        if (TextUtils.isEmpty(cardHandPhotoPath)) {
            showToast("请选择手持正面照片");
            return;
        }

        if (TextUtils.isEmpty(aopaFacePhotoPath)) {
            showToast("请选择AOPA正面照片");
            return;
        }
        if (TextUtils.isEmpty(aopaBackPhotoPath)) {
            showToast("请选择AOPA反面照片");
            return;
        }

        if (!protocolBox.isChecked()) {
            showToast("请阅读培训须知");
            return;
        }

        // Mode 0 is read-only confirm mode. The confirm layout then offers going back to editing
        // or submitting.
        editMode = 0;
        updateEditState();
    }

    private void updateEditState() {
        // Mode 1 enables the inputs and commit button. Any other value locks them, hides the
        // commit button and shows the confirm layout.
        if (editMode == 1) {
            //edit mode
            nameEdit.setEnabled(true);
            idCardEdit.setEnabled(true);
            ageEdit.setEnabled(true);
            maleRadio.setEnabled(true);
            femaleRadio.setEnabled(true);
            droneType0Box.setEnabled(true);
            droneType1Box.setEnabled(true);
            droneType2Box.setEnabled(true);
            droneType3Box.setEnabled(true);
            hasExperienceSwitch.setEnabled(true);

            aopaFrontPhotoImg.setEnabled(true);
            aopaBackPhotoImg.setEnabled(true);
            idFrontPhotoImg.setEnabled(true);
            idBackPhotoImg.setEnabled(true);
            idFrontHandPhotoImg.setEnabled(true);
            commitButton.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.GONE);
            pageTitle.setText("提交飞手认证资料");
        } else {
            //confirm mode, read only
            nameEdit.setEnabled(false);
            idCardEdit.setEnabled(false);
            ageEdit.setEnabled(false);
            maleRadio.setEnabled(false);
            femaleRadio.setEnabled(false);
            droneType0Box.setEnabled(false);
            droneType1Box.setEnabled(false);
            droneType2Box.setEnabled(false);
            droneType3Box.setEnabled(false);
            hasExperienceSwitch.setEnabled(false);

            aopaFrontPhotoImg.setEnabled(false);
            aopaBackPhotoImg.setEnabled(false);
            idFrontPhotoImg.setEnabled(false);
            idBackPhotoImg.setEnabled(false);
            idFrontHandPhotoImg.setEnabled(false);
            commitButton.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.VISIBLE);
            pageTitle.setText("请确认信息");
        }
    }

    /**
     * Holds back_edit and confirm_btn; visible only in confirm mode.
     */
    @ViewInject(R.id.confirm_ll)
    LinearLayout confirmLayout;

    @Event({R.id.back_edit, R.id.confirm_btn})
    private void onConfirmClick(View view) {
        // back_edit restores edit mode. confirm_btn submits a new application directly, or for an
        // edit uploads the local images first.
        switch (view.getId()) {
            case R.id.back_edit:
                editMode = 1;
                updateEditState();
                break;
            case R.id.confirm_btn:
                if (authenticModel == null) {
                    submitNewCert();
                } else {
                    prepareUploads();
                }
                break;
        }
    }


    @Event(value = R.id.has_experience_switch, type = CompoundButton.OnCheckedChangeListener.class)
    private void onExpBtnChecked(CompoundButton buttonView, boolean isChecked) {
        // Only the acreage row's visibility changes here; homeworkAcres keeps its last value when
        // the switch is turned off.
        if (isChecked) {
            workExpLayout.setVisibility(View.VISIBLE);
        } else {
            workExpLayout.setVisibility(View.GONE);
        }
    }

    @Event({R.id.work_exp_amount_rl, R.id.area_et})
    private void onExpTypeClickListener(View view) {
        switch (view.getId()) {
            case R.id.area_et:
                // Nothing happens without a picker. The listener is set again on each show and
                // writes the chosen city into the area field.
                if (cityPicker != null) {
                    cityPicker.show(areaText, null);
                    cityPicker.setListener(new CityPickerHelper.CitySelectListener() {
                        @Override
                        public void onCitySelected(String result) {
                            areaText.setText(result);
                            cityPicker.dismiss();
                        }

                        @Override
                        public void onDismissed(int closeWay) {
                        }
                    });

                }
                break;

            case R.id.work_exp_amount_rl:
                showWorkExpDialog();
                break;
        }
    }

    @ViewInject(R.id.name_et)
    EditText nameEdit;
    @ViewInject(R.id.personal_id_et)
    EditText idCardEdit;
    @ViewInject(R.id.male_rb)
    RadioButton maleRadio;
    @ViewInject(R.id.female_rb)
    RadioButton femaleRadio;
    @ViewInject(R.id.age_et)
    EditText ageEdit;
    @ViewInject(R.id.phone_et)
    EditText phoneEdit;

    @ViewInject(R.id.type_0)
    CheckBox droneType0Box;
    @ViewInject(R.id.type_1)
    CheckBox droneType1Box;
    @ViewInject(R.id.type_2)
    CheckBox droneType2Box;
    @ViewInject(R.id.type_3)
    CheckBox droneType3Box;
    @ViewInject(R.id.has_experience_switch)
    Switch hasExperienceSwitch;
    @ViewInject(R.id.id_front_photo_img)
    ImageView idFrontPhotoImg;
    @ViewInject(R.id.id_back_photo_img)
    ImageView idBackPhotoImg;
    @ViewInject(R.id.id_front_photo_hand_img)
    ImageView idFrontHandPhotoImg;
    @ViewInject(R.id.AOPA_front_photo_img)
    ImageView aopaFrontPhotoImg;
    @ViewInject(R.id.AOPA_back_photo_img)
    ImageView aopaBackPhotoImg;
    @ViewInject(R.id.is_read_protocol)
    CheckBox protocolBox;

    @Event({R.id.id_front_photo_img, R.id.id_back_photo_img, R.id.id_front_photo_hand_img,
            R.id.AOPA_front_photo_img, R.id.AOPA_back_photo_img})
    private void onImgClick(View view) {
        // The dialog opens before the slot is recorded, but the slot is only read later when the
        // user chooses camera or gallery.
        showPhotoDialog();

        switch (view.getId()) {
            case R.id.id_front_photo_img:
                selectedImageType = idFrontImageType;
                break;
            case R.id.id_back_photo_img:
                selectedImageType = idBackImageType;
                break;
            case R.id.id_front_photo_hand_img:
                selectedImageType = idHandImageType;
                break;
            case R.id.AOPA_front_photo_img:
                selectedImageType = aopaFrontImageType;
                break;
            case R.id.AOPA_back_photo_img:
                selectedImageType = aopaBackImageType;
                break;
        }
    }

    /**
     * Slot codes 1 to 5 serve as picker and permission request codes, and line up with upload keys
     * path1 to path5.
     */
    private final int idFrontImageType = 1;
    private final int idBackImageType = 2;
    private final int idHandImageType = 3;
    private final int aopaFrontImageType = 4;
    private final int aopaBackImageType = 5;

    /**
     * Sex codes that are sent to the server and compared with the model's value.
     */
    private final int maleSex = 1;
    private final int femaleSex = 2;

    /**
     * Experience codes that are sent as hasExp and compared with the model's value.
     */
    private final int noExperience = 0;
    private final int hasExperience = 1;

    /**
     * Starts in edit mode (1); onCommitBtnClick sets 0 and back_edit sets 1 again.
     */
    private int editMode = 1;

    /**
     * Upload state for one edit round. The map goes from slot key to local path and then to the
     * returned address, and the two lists are index-aligned copies of it in order.
     */
    Map<String, String> uploadPathsByKey = new LinkedHashMap<>();
    List<String> uploadFilePaths = new ArrayList<>();
    List<String> uploadKeys = new ArrayList<>();
}
