/*
 * Screen for submitting or viewing a farmer certification that uses three photos: ID front, ID
 * back and a hand-held shot. In detail mode initData queries the existing record, shows its review
 * status and binds its photo paths. In add mode each photo slot opens a camera or gallery dialog,
 * and the picker callback stores the local path for that slot. Commit checks the photos and
 * switches to a read-only confirm view. Confirm then either posts all three files at once or
 * uploads local photos one by one and submits the returned values.
 */
package com.elnovia.fly.module.farmer;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.util.ToastUtil;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.CommonEvent;
import com.elnovia.fly.model.UserAuthenticModel;
import com.elnovia.fly.module.pilot.CommitSuccessActivity;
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

/**
 * 农户认证页面
 */

@ContentView(R.layout.farmer_authentication_activity)
public class FarmerAuthenticationActivity extends BaseActivity implements View.OnClickListener, GalleryFinal.OnHanlderResultCallback {

    @ViewInject(R.id.id_front_photo_img)
    ImageView frontPhotoView;

    @ViewInject(R.id.id_back_photo_img)
    ImageView backPhotoView;

    @ViewInject(R.id.id_front_photo_hand_img)
    ImageView handPhotoView;

    @ViewInject(R.id.commit_btn)
    Button commitButton;

    @ViewInject(R.id.confirm_ll)
    LinearLayout confirmLayout;

    @ViewInject(R.id.page_title)
    TextView titleView;

    @ViewInject(R.id.farmer_id_et)
    EditText farmerIdInput;

    @ViewInject(R.id.farmer_authentic_status_tv)
    TextView statusView;

    @ViewInject(R.id.edit_btn)
    TextView editButton;

    /**
     * True when the screen was opened to view an existing record. It is cleared when the user
     * edits after a rejection, so the confirm bar can appear later.
     */
    private boolean isDetail;

    /**
     * Slot last tapped. It doubles as the camera, gallery and permission request code, so
     * onHanlderSuccess knows which slot to fill.
     */
    private int currentPhotoType;

    private ConfirmDialog photoDialog;

    /**
     * Photo type codes 1 to 3 must stay distinct because onHanlderSuccess switches on them.
     */
    private final int frontPhotoType = 1;

    private final int backPhotoType = 2;

    private final int handPhotoType = 3;

    private final int modeView = 0;   //查看模式

    private final int modeAdd = 1;    //追加模式

    private int editMode = modeAdd;

    /**
     * Request codes passed to QFlyCallback; they come back as message.what.
     */
    private final int submitCode = 1;

    private final int queryCode = 2;

    private final int uploadCode = 3;

    /**
     * Each path holds either a local file path from the picker or a server value from the query or
     * an upload. Values starting with http count as already uploaded.
     */
    String frontPhotoPath;

    String backPhotoPath;

    String handPhotoPath;

    private UserAuthenticModel authenticModel;

    /**
     * Keys path1 to path3 stand for the front, back and hand photos. The map first holds the local
     * paths that need uploading, and each entry is then overwritten with the server result. A
     * LinkedHashMap keeps the upload order front, back, hand.
     */
    Map<String,String> uploadedPaths = new LinkedHashMap<>();
    /**
     * Parallel lists copied from uploadedPaths before uploading starts and indexed by uploadIndex.
     * They keep the local paths while the map entries are replaced.
     */
    List<String> uploadFiles =  new ArrayList<>();
    List<String> uploadKeys =  new ArrayList<>();

    @Override
    public String getActivityTitle() {
        return "";
    }

    @Override
    public void initData() {
        farmerIdInput.clearFocus();

        isDetail = getIntent().getBooleanExtra("IS_DETAIL", false);

        setDynamicTitle("认证农户");

        // Detail mode hides the commit controls, locks the inputs and loads the existing record;
        // the reply comes back under queryCode.
        if (isDetail) {

            setDynamicTitle("认证农户信息");

            titleView.setText("农户信息");

            statusView.setVisibility(View.VISIBLE);

            commitButton.setVisibility(View.GONE);

            confirmLayout.setVisibility(View.GONE);

            editMode = modeView;

            refreshViewState();

            showWaitingDialog();

            QFlyParams qFlyParams = new QFlyParams("https://service.example/api/farmerCert/queryFarmerCert");

            qFlyParams.post(new QFlyCallback(FarmerAuthenticationActivity.this, queryCode, UserAuthenticModel.class));

        }
    }

    @Override
    public void handleResponse(Message message) {
        super.handleResponse(message);

        BaseModel baseModel = (BaseModel) message.obj;

        switch (message.what) {

            //提交农户认证（新）
            case submitCode:

                // After a successful add or edit, the personal page is told to refresh, and then
                // the success screen opens with 1.
                CommonEvent event = new CommonEvent(CommonEvent.REFRESH_PERSONAL_FRAGMENT);
                EventBus.getDefault().post(event);

                CommitSuccessActivity.start(mContext, 1);

                break;

            case queryCode:

                authenticModel = (UserAuthenticModel) baseModel.obj;
                // Status 0 means under review, 1 means approved and 2 means rejected; a rejection
                // shows the reason and reveals the edit button. Any other value leaves the status
                // text unchanged.
                switch (authenticModel.getAuthStatus()) {

                    case 0:

                        statusView.setText("审核中");

                        statusView.setBackgroundResource(R.color.color_f47928);

                        break;

                    case 1:

                        statusView.setText("农户认证通过");

                        statusView.setBackgroundResource(R.color.color_14c5a4);

                        break;

                    case 2:

                        statusView.setText(String.format("审核失败\n失败原因：%s", authenticModel.getRejectReason()));

                        statusView.setBackgroundResource(R.color.color_ff706e);

                        editButton.setVisibility(View.VISIBLE);

                        break;

                    default:

                        break;
                }

                // These server paths feed prepareUpload later, and any that start with http are
                // not uploaded again.
                frontPhotoPath = authenticModel.getCardFacePhote();

                backPhotoPath = authenticModel.getCardBackPhote();

                handPhotoPath = authenticModel.getCardHandPhote();

                x.image().bind(frontPhotoView, frontPhotoPath);

                x.image().bind(backPhotoView, backPhotoPath);

                x.image().bind(handPhotoView, handPhotoPath);

                break;

            case uploadCode:
                // Stores the result for the photo just sent under its key. Example: front and hand
                // are local and back is remote, giving keys path1 and path3. The first reply fills
                // path1 and sets the index to 1; since 2 > 1, path3 uploads. The second reply
                // fills path3 and sets the index to 2; 2 is not greater than 2, so submitCert
                // runs.
                uploadedPaths.put(uploadKeys.get(uploadIndex),String.valueOf(baseModel.obj));

                uploadIndex++;

                if (uploadFiles.size() > uploadIndex) {
                    uploadNextPhoto();
                } else {
                    submitCert();
                }

                break;

            default:

                break;

        }
    }

    @Override
    public boolean handleResponseError(Message message) {
        // The photo fields still hold local paths because restoreUploadedPaths never ran.
        // prepareUpload on the next confirm therefore finds the same files and rebuilds its lists
        // from scratch.
        switch (message.what) {

            case uploadCode:

                // 图片上传失败：本轮上传停止，不提交；再次确认时重新上传

                break;
        }
        return super.handleResponseError(message);
    }

    /**
     * Must be called after every editMode change so the inputs and buttons match the mode.
     */
    private void refreshViewState() {
        if (editMode == modeAdd) {

            setDynamicTitle("认证农户");

            farmerIdInput.setEnabled(true);

            frontPhotoView.setEnabled(true);

            backPhotoView.setEnabled(true);

            handPhotoView.setEnabled(true);

            commitButton.setVisibility(View.VISIBLE);

            confirmLayout.setVisibility(View.GONE);

            titleView.setText("提交农户认证资料");

        } else {

            setDynamicTitle("认证农户信息");

            farmerIdInput.setEnabled(false);

            frontPhotoView.setEnabled(false);

            backPhotoView.setEnabled(false);

            handPhotoView.setEnabled(false);

            commitButton.setVisibility(View.GONE);

            // The confirm bar and its prompt appear only for a new submission; the detail view
            // stays read-only without them.
            if (!isDetail) {

                confirmLayout.setVisibility(View.VISIBLE);

                titleView.setText("请确认信息");
            }
        }
    }

    private void takePhoto(int type) {
        // When ToastUtil.needsCameraPermission() reports true and the camera permission is denied,
        // it asks for the permission with the photo type as request code instead of opening the
        // camera. Otherwise the camera opens at once with the type as request code.
        if (ToastUtil.needsCameraPermission()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager
                    .PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission
                                .CAMERA}, type);
            } else {
                GalleryFinal.openCamera(type, this);
            }
        } else {
            GalleryFinal.openCamera(type, this);
        }
    }

    public static void startDetail(Context context, boolean isDetail) {
        Intent intent = new Intent(context, FarmerAuthenticationActivity.class);
        intent.putExtra("IS_DETAIL", isDetail);
        context.startActivity(intent);
    }

    /**
     * Builds a new dialog on each call and routes its camera, gallery and cancel buttons to
     * onClick.
     */
    private void showPhotoDialog() {
        photoDialog = new ConfirmDialog(FarmerAuthenticationActivity.this);

        View view = LayoutInflater.from(FarmerAuthenticationActivity.this).inflate(R.layout
                .dialog_photo, null);

        photoDialog.setContentView(view);

        photoDialog.show();

        View takePhoto = view.findViewById(R.id.camera);

        View selectPhoto = view.findViewById(R.id.photo_select);

        View cancle = view.findViewById(R.id.cancle);

        takePhoto.setOnClickListener(this);

        selectPhoto.setOnClickListener(this);

        cancle.setOnClickListener(this);
    }

    @Event(R.id.commit_btn)
    private void onCommitBtnClick(View view) {
        // All three photos are required, and the first missing one is reported. When all are
        // present, the screen moves to the read-only confirm layout without sending anything.
        if (TextUtils.isEmpty(frontPhotoPath)) {
            showToast("请选择身份证正面照片");
        } else if (TextUtils.isEmpty(backPhotoPath)) {
            showToast("请选择身份证反面照片");
        } else if (TextUtils.isEmpty(handPhotoPath)) {
            showToast("请选择手持正面照片");
        } else {

            editMode = modeView;

            refreshViewState();
        }

    }

    private int uploadIndex;

    private void prepareUpload() {
        // Resets any earlier round, including a failed one, so keys, files and the index start
        // over.
        uploadedPaths.clear();
        uploadKeys.clear();
        uploadFiles.clear();
        uploadIndex = 0;

        // Only local paths need uploading. Lowercasing first makes HTTP or Https prefixes count as
        // remote too.
        if(!frontPhotoPath.toLowerCase().startsWith("http")){
            uploadedPaths.put("path1", frontPhotoPath);
        }

        if(!backPhotoPath.toLowerCase().startsWith("http")){
            uploadedPaths.put("path2", backPhotoPath);
        }

        if(!handPhotoPath.toLowerCase().startsWith("http")){
            uploadedPaths.put("path3", handPhotoPath);
        }

        // Copies the keys and local paths in insertion order, because the map values are replaced
        // as replies arrive.
        for (String key:uploadedPaths.keySet()) {
            uploadKeys.add(key);
            uploadFiles.add(uploadedPaths.get(key));
        }


        uploadNextPhoto();

    }

    private void uploadNextPhoto() {

        // When every photo is already remote there is nothing to send, so a toast is shown and no
        // submit happens.
        if(uploadFiles.size() == 0){
            showToast("请重新上传身份证照片");
            return;
        }

        // One waiting dialog covers the whole chain, so it is shown only for the first file.
        if (uploadIndex == 0) {
            showWaitingDialog();
        }
        QFlyParams flyParams = new QFlyParams("https://service.example/api/image/upload");

        flyParams.setMultipart(true);

        File file = new File(uploadFiles.get(uploadIndex));

        flyParams.addBodyParameter("file", file);

        flyParams.post(new QFlyCallback(FarmerAuthenticationActivity.this, uploadCode, String.class));

    }

    @Event({R.id.id_front_photo_img, R.id.id_back_photo_img, R.id.id_front_photo_hand_img})
    private void onImgClick(View view) {
        showPhotoDialog();
        switch (view.getId()) {
            case R.id.id_front_photo_img:
                currentPhotoType = frontPhotoType;
                break;
            case R.id.id_back_photo_img:
                currentPhotoType = backPhotoType;
                break;
            case R.id.id_front_photo_hand_img:
                currentPhotoType = handPhotoType;
                break;
        }
    }

    @Event({R.id.back_edit, R.id.confirm_btn, R.id.edit_btn})
    private void onConfirmClick(View view) {
        switch (view.getId()) {

            case R.id.back_edit:

                editMode = modeAdd;

                refreshViewState();
                break;

            case R.id.confirm_btn:

                // 如果没有提交过，直接提交文件
                if (authenticModel == null) {

                    showWaitingDialog();

                    QFlyParams qFlyParams = new QFlyParams("https://service.example/api/farmerCert/addFarmerCert");
                    qFlyParams.setMultipart(true);

                    File qFile1 = new File(frontPhotoPath);
                    File qFile2 = new File(backPhotoPath);
                    File qFile3 = new File(handPhotoPath);
                    qFlyParams.addBodyParameter("cardFacePhote", qFile1);
                    qFlyParams.addBodyParameter("cardBackPhote", qFile2);
                    qFlyParams.addBodyParameter("cardHandPhote", qFile3);

                    qFlyParams.post(new QFlyCallback(FarmerAuthenticationActivity.this, submitCode, BaseModel.class));

                } else {

                    // An existing record is edited: local photos are uploaded one by one, and
                    // submitCert runs after the last reply.
                    prepareUpload();

                }


                break;
            case R.id.edit_btn:
                // Reached from the edit button shown after a rejection. The confirmLayout made
                // visible here is hidden again by refreshViewState in add mode, which shows the
                // commit button.
                setDynamicTitle("认证农户");

                titleView.setText("提交农户认证资料");

                statusView.setVisibility(View.GONE);

                editButton.setVisibility(View.GONE);

                commitButton.setVisibility(View.VISIBLE);

                confirmLayout.setVisibility(View.VISIBLE);

                editMode = modeAdd;

                refreshViewState();

                // Cleared so that the confirm bar appears after the next commit, as it does for a
                // new submission.
                isDetail = false;
                break;
        }
    }

    @Override
    public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {

        // The request code is the slot chosen in onImgClick. Only the first returned photo is
        // used, and the slot shows it at once.
        switch (requestCode) {
            case frontPhotoType:
                frontPhotoPath = resultList.get(0).getPhotoPath();
                x.image().bind(frontPhotoView, frontPhotoPath);
                break;
            case backPhotoType:
                backPhotoPath = resultList.get(0).getPhotoPath();
                x.image().bind(backPhotoView, backPhotoPath);
                break;
            case handPhotoType:
                handPhotoPath = resultList.get(0).getPhotoPath();
                x.image().bind(handPhotoView, handPhotoPath);
                break;
        }

    }

    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {

    }

    @Override
    public void onClick(View v) {

        // Each button closes the dialog; camera and gallery both pass currentPhotoType as request
        // code.
        switch (v.getId()) {
            case R.id.camera:
                photoDialog.dismiss();
                // 拍照
                takePhoto(currentPhotoType);
                break;
            case R.id.photo_select:
                photoDialog.dismiss();
                // 单选图片
                GalleryFinal.openGallerySingle(currentPhotoType, FarmerAuthenticationActivity.this);
                break;
            case R.id.cancle:
                photoDialog.dismiss();
                break;
        }

    }

    private void submitCert() {

        QFlyParams qFlyParams = new QFlyParams("https://service.example/api/farmerCert/editFarmerCert");
        // Must run before the parameters are read, because it swaps each local path for its
        // uploaded value. Paths that already start with http are sent unchanged.
        restoreUploadedPaths();
        // The record id comes from the earlier query, so this step needs authenticModel to be set.
        qFlyParams.addParameter("id", authenticModel.getId());
        qFlyParams.addParameter("cardFacePhoteStr",frontPhotoPath);
        qFlyParams.addParameter("cardBackPhoteStr",backPhotoPath);
        qFlyParams.addParameter("cardHandPhoteStr",handPhotoPath);

        qFlyParams.post(new QFlyCallback(FarmerAuthenticationActivity.this, submitCode, BaseModel.class));

    }

    private void restoreUploadedPaths() {

        // Only local paths were uploaded, so only they are replaced, using the same path1 to path3
        // keys that prepareUpload used.
        if(!frontPhotoPath.toLowerCase().startsWith("http")){
            frontPhotoPath = uploadedPaths.get("path1");
        }

        if(!backPhotoPath.toLowerCase().startsWith("http")){
            backPhotoPath = uploadedPaths.get("path2");
        }

        if(!handPhotoPath.toLowerCase().startsWith("http")){
            handPhotoPath = uploadedPaths.get("path3");
        }
    }
}
