/*
 * Collects and checks a farmer's task form (enrollment deadline, job dates, crop, job address,
 * offered aircraft, site photos, extra services, area and unit price), then creates or edits a
 * task. initData loads the extra-service list and the city data, and in edit mode it fetches the
 * task detail. Each server reply comes back through handleResponse, keyed by request code: 1 extra
 * services, 2 uploaded photo URLs, 103 edit saved, 104 task detail, 258 city list. picPaths is
 * shared with the photo grid adapter and ends with a sentinel entry that draws the add tile.
 * checkAndSubmit fills taskDraft and either uploads new photos first (the code-2 reply finishes
 * the submit), sends the edit, or passes the draft to FirstPayActivity.
 */
package com.elnovia.fly.module.farmer;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.google.gson.reflect.TypeToken;
import com.elnovia.fly.QFlyApplication;
import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.base.adapter.CommonAdapter;
import com.elnovia.fly.base.adapter.CommonViewHolder;
import com.elnovia.fly.util.CommonUtil;
import com.elnovia.fly.util.DensityUtil;
import com.elnovia.fly.model.AttachModel;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.CityModel;
import com.elnovia.fly.model.CommonEvent;
import com.elnovia.fly.model.TaskModel;
import com.elnovia.fly.model.UserLoginInfo;
import com.elnovia.fly.model.UserModel;
import com.elnovia.fly.module.main.CityPickerHelper;
import com.elnovia.fly.module.pilot.CommitSuccessActivity;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;
import com.elnovia.fly.widget.FlowLayout;
import com.elnovia.fly.widget.NoScrollGridView;
import com.elnovia.fly.widget.ConfirmDialog;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 发布任务
 */
@ContentView(R.layout.activity_release_task)
public class ReleaseTaskActivity extends BaseActivity implements TextWatcher, View.OnClickListener, GalleryFinal.OnHanlderResultCallback {

    @ViewInject(R.id.btn_pay_first) Button btnPayFirst;
    /* type of airplane*/
    @ViewInject(R.id.type_airplane_1)
    CheckBox airplaneType1Box;
    @ViewInject(R.id.type_airplane_2)
    CheckBox airplaneType2Box;
    @ViewInject(R.id.type_airplane_3)
    CheckBox airplaneType3Box;
    @ViewInject(R.id.switch_has_offer_airplane)
    Switch hasOfferAirplaneSwitch;
    @ViewInject(R.id.ll_has_offer_airplane)
    LinearLayout offerAirplaneLayout;
    @ViewInject(R.id.rl_job_address)
    RelativeLayout jobAddressLayout;
    @ViewInject(R.id.tv_job_start_time)
    TextView jobStartTimeView;
    @ViewInject(R.id.tv_job_end_time)
    TextView jobEndTimeView;
    @ViewInject(R.id.tv_enroll_end_time)
    TextView enrollEndTimeView;
    @ViewInject(R.id.tv_job_address)
    TextView jobAddressView;
    @ViewInject(R.id.fl_attach)
    FlowLayout attachFlowLayout;
    @ViewInject(R.id.radioGroup)
    RadioGroup cropRadioGroup;
    @ViewInject(R.id.edit_operating_area)
    EditText operatingAreaEdit;
    @ViewInject(R.id.edit_unit_price)
    EditText unitPriceEdit;
    @ViewInject(R.id.tv_estimated_service_charge)
    TextView estimatedChargeView;
    @ViewInject(R.id.gridView_photo)
    NoScrollGridView photoGridView;
    @ViewInject(R.id.radio_wheat)
    RadioButton wheatRadio;
    @ViewInject(R.id.radio_corn)
    RadioButton cornRadio;
    @ViewInject(R.id.radio_sorghum)
    RadioButton sorghumRadio;
    @ViewInject(R.id.radio_fruiter)
    RadioButton fruitRadio;
    @ViewInject(R.id.radio_other)
    RadioButton otherCropRadio;
    @ViewInject(R.id.other_crop_name_ll)
    LinearLayout otherCropLayout;
    @ViewInject(R.id.other_crop_name_et)
    EditText otherCropEdit;

    /**
     * Filled once in initData with the three aircraft boxes in fixed order; checkAndSubmit builds
     * uavModel from the tags of the ticked ones.
     */
    private List<CheckBox> airplaneBoxes = new ArrayList<>();/* airplane BOX*/
    /**
     * Rebuilt from scratch on every extra-service reply (code 1). Each box's tag holds a service
     * id, which is matched against the task's comma-separated extraInfoIds.
     */
    private List<CheckBox> attachBoxes = new ArrayList<>();/* BOX of extra service*/
    /**
     * Local photos not yet uploaded. When this list is non-empty, checkAndSubmit uploads them
     * before submitting instead of reusing picUrls.
     */
    private List<PhotoInfo> selectedImages = new ArrayList<>();
    private int screenWidth = 0;
    private int screenHeight = 0;
    private boolean hasOfferAirplane = false;   /* have offer airplane or no*/
    /**
     * Written only by updateTotalPrice. checkAndSubmit calls that method just before copying the
     * value, so the draft gets a freshly computed total.
     */
    private long totalPriceFen;     /* 预估总收益, 以分为单位*/
    /**
     * 0 means no crop chosen yet; otherwise it is the integer tag of the checked radio button,
     * with 50 meaning a free-text crop name.
     */
    private int cropType;   /* 作物类型*/
    /**
     * Assigned in getActivityTitle from the IS_MODIFY extra, and read later by initData and
     * checkAndSubmit.
     */
    private boolean isModify;   /* 是否是修改*/
    private TaskModel task; /* 编辑时传入的任务*/
    /**
     * In edit mode this is the same object as task, so the setters in checkAndSubmit also change
     * task.
     */
    private TaskModel taskDraft = null;  /* 待提交的任务数据*/
    /**
     * Rebuilt at the start of each checkAndSubmit as an unpadded year-month-day string.
     * compareToToday parses it, so it must be set before that call.
     */
    private String today;

    /**
     * Backing list of the photo grid. It holds server URLs, local file paths and, at the end, the
     * sentinel that draws the add tile.
     */
    private List<String> picPaths = new ArrayList<>();
    /**
     * Reset to empty when the album picker replaces the selection. It is rebuilt from kept URLs
     * plus uploaded ones in the code-2 reply.
     */
    private String picUrls = "";    /* 逗号分隔的图片地址 */
    private CommonAdapter<String> photoAdapter;
    private ConfirmDialog photoDialog;
    /**
     * Either the copy cached in the application or a fresh model that the code-258 reply fills.
     */
    private CityModel cityModel;  /* 操作区域数据*/
    private String selectedAddress;  /* 选中的作业区域地址*/
    /**
     * Stays null until city data is available; tapping the address row does nothing until then.
     */
    private CityPickerHelper cityPicker;

    /* 利用Handler 和runnable 实现延迟操作*/
    Runnable priceCalcRunnable = new Runnable() {
        @Override
        public void run() {
            updateTotalPrice();
        }
    };

    /**
     * Used only to post and cancel priceCalcRunnable; handleMessage adds nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 当前日期与给定时间的关系
     *
     * @param someTime
     * @return -1 早于今天, 0 就是今天, 1 晚于今天
     */
    private int compareToToday(String someTime) {
        // Starts at -1, so a date that fails to parse counts as earlier than today and the
        // enrollment check rejects it. Both strings are parsed to midnight, so only the calendar
        // day matters.
        int ret = -1;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date d1 = sdf.parse(someTime);
            Date today = sdf.parse(this.today);
            if (d1.getTime() > today.getTime()) {
                ret = 1;
            } else if (d1.getTime() == today.getTime()) {
                ret = 0;
            } else {
                ret = -1;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 比较两个日期的大小
     *
     * @param date1
     * @param date2
     * @return 0 同一天, 1 date1 晚于 date2, -1 date1 早于 date2
     */
    private int compareDates(String date1, String date2) {
        // A parse failure also returns -1 here. The callers reject only on 1, so an unparseable
        // date does not trip those checks.
        int ret = -1;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date d1 = sdf.parse(date1);
            Date d2 = sdf.parse(date2);
            if (d1.getTime() > d2.getTime()) {
                ret = 1;
            } else if (d1.getTime() == d2.getTime()) {
                ret = 0;
            } else {
                ret = -1;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 时间相加
     *
     * @param date 日期字符串
     * @param day  增加多少天
     * @return 增加后的日期字符串
     */
    private String addDays(String date, int day) {
        String result = "";
        // Empty input returns an empty string without parsing.
        if (TextUtils.isEmpty(date)) return result;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date d1 = sdf.parse(date);
            // The int day count is multiplied by a long constant, so the product is computed as a
            // long. Whole days are added as fixed 24-hour spans.
            Date d2 = new Date(d1.getTime() + day * DateUtils.DAY_IN_MILLIS);
            result = sdf.format(d2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The two extras are read back in initData (task_model) and getActivityTitle (IS_MODIFY).
     */
    public static void start(Context context, TaskModel taskModel, boolean isModify) {
        Intent intent = new Intent(context, ReleaseTaskActivity.class);
        intent.putExtra("task_model", taskModel);
        intent.putExtra("IS_MODIFY", isModify);
        context.startActivity(intent);
    }

    /**
     * 显示日期选择框
     *
     * @param textView 选中之后设置的点击View的文本
     */
    private void showDatePicker(final TextView textView) {
        Calendar calendar;
        int year;
        int month;
        int day;

        // Pre-fills the picker from the view's current text, which is expected to be
        // year-month-day as the confirm button writes it. An empty view falls back to the current
        // date.
        String time = textView.getText().toString();
        if (!TextUtils.isEmpty(time)) {
            String[] date = time.split("-");
            year = Integer.valueOf(date[0]);
            // The text holds a 1-based month, but DatePickerDialog takes a 0-based month.
            month = Integer.valueOf(date[1]) - 1;
            day = Integer.valueOf(date[2]);
        } else {
            calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        // The date-set listener is empty. The chosen date is read from the picker only when the
        // positive button is pressed, so cancelling leaves the text unchanged.
        final DatePickerDialog dialog = new DatePickerDialog(
                ReleaseTaskActivity.this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
            }
        }, year, month, day);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                // The 0-based month is shifted back to 1-based and no zero padding is added; for
                // example, month index 2, day 5 becomes year-3-5, which the yyyy-MM-dd parser
                // still accepts.
                textView.setText(dialog.getDatePicker().getYear() + "-"
                        + (dialog.getDatePicker().getMonth() + 1) + "-"
                        + dialog.getDatePicker().getDayOfMonth());
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        dialog.show();
    }

    /**
     * 用于编辑任务时初始化数据
     */
    private void fillFormFromTask() {
        // Nothing happens until a task exists; the code-104 reply sets it and calls this method
        // again.
        if (task == null) return;

        jobStartTimeView.setText(task.getJobStartTime());
        jobEndTimeView.setText(task.getJobEndTime());
        enrollEndTimeView.setText(task.getEnrollEndTime());
        // Crop codes 10 to 50 select the matching radio button, which also fires
        // onRadioGroupCheckedChanged and sets cropType. Any other code leaves every button
        // unchecked.
        switch (task.getCropType()) {
            case 10:
                wheatRadio.setChecked(true);
                break;
            case 20:
                cornRadio.setChecked(true);
                break;
            case 30:
                sorghumRadio.setChecked(true);
                break;
            case 40:
                fruitRadio.setChecked(true);
                break;
            case 50:
                otherCropRadio.setChecked(true);
                break;
        }
        if (task.getCropType() == 50) {
            otherCropLayout.setVisibility(View.VISIBLE);
            otherCropEdit.setText(task.getCropTypeName());
        } else {
            otherCropLayout.setVisibility(View.GONE);
        }
        jobAddressView.setText(task.getJobAddress());
        // The switch is turned on when the names are non-empty, but the box ticks come from the
        // uavModel ids. Only the ids 10, 20 and 30 tick a box.
        if (!TextUtils.isEmpty(task.getUavModelNames())) {
            hasOfferAirplaneSwitch.setChecked(true);
            String[] models = task.getUavModel().split(",");
            for (String id : models) {
                switch (id) {
                    case "10":
                        airplaneType1Box.setChecked(true);
                        break;
                    case "20":
                        airplaneType2Box.setChecked(true);
                        break;
                    case "30":
                        airplaneType3Box.setChecked(true);
                        break;
                }
            }
        }

        // The grid is replaced by the task's stored URLs plus the add sentinel. picUrls keeps the
        // raw string so that an edit without new photos resubmits it unchanged.
        picPaths.clear();
        picUrls = task.getPicUrls();
        picPaths.addAll(Arrays.asList(task.getPicUrls().split(",")));
        picPaths.add("##判断最后一个##");
        photoAdapter.notifyDataSetChanged();

        // Ticks only the boxes that already exist. The code-1 reply repeats the same matching, so
        // the boxes end up ticked whichever of the two replies arrives last.
        if (!TextUtils.isEmpty(task.getExtraInfoIds())) {
            for (String id : task.getExtraInfoIds().split(",")) {
                for (CheckBox t : attachBoxes) {
                    if (t.getTag().toString().equals(id)) {
                        t.setChecked(true);
                        break;
                    }
                }
            }
        }

        operatingAreaEdit.setText(String.valueOf(task.getArea()));
        // Thousands separators are stripped so that Float and BigDecimal in checkAndSubmit can
        // parse the text.
        unitPriceEdit.setText(String.valueOf(CommonUtil.formatPrice(task.getUnitPrice()).replace(",", "")));
        estimatedChargeView.setText(CommonUtil.formatAmount(task.getTotalPrice()).replace(",", ""));

        /*
        * 修改任务时不允许修改费用相关信息
        * */
        if (isModify){
            operatingAreaEdit.setEnabled(false);
            unitPriceEdit.setEnabled(false);
            estimatedChargeView.setEnabled(false);
        }

    }

    /**
     * 检查信息是否完整, 完整则提交
     *
     * @return
     */
    private boolean checkAndSubmit() {

        //get today
        Calendar calendar = Calendar.getInstance();
        // The month is shifted from 0-based to 1-based, giving the same unpadded form that
        // showDatePicker writes.
        today = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" +
                calendar.get(Calendar.DAY_OF_MONTH);
        // An edit keeps the loaded task's id and other fields by reusing that object. A new task
        // starts empty.
        if (isModify) {
            taskDraft = task;
        } else {
            taskDraft = new TaskModel();
        }

        if (TextUtils.isEmpty(enrollEndTimeView.getText())) {
            CommonUtil.showToast("请输入" + getString(R.string.enroll_end_time));
            return false;
        } else {
            // Only a date earlier than today is rejected; today itself (result 0) is accepted.
            if (compareToToday(enrollEndTimeView.getText().toString()) == -1) {
                showToast("截止日期要在今天以后");
                return false;
            }
        }
        if (TextUtils.isEmpty(jobStartTimeView.getText())) {
            CommonUtil.showToast("请输入" + getString(R.string.job_start_time));
            return false;
        } else {
            // The job start must be on or after the enrollment end plus four days. With the
            // enrollment end on day D, a start on D+3 returns 1 and is rejected, while D+4 returns
            // 0 and passes.
            if (compareDates(addDays(enrollEndTimeView.getText().toString(), 4), jobStartTimeView.getText().toString()) == 1) {
                showToast("作业开始时间必须在截止日期之后至少3天");
                return false;
            }
        }
        if (TextUtils.isEmpty(jobEndTimeView.getText())) {
            CommonUtil.showToast("请输入" + getString(R.string.job_end_time));
            return false;
        } else {
            // An end date on the same day as the start gives 0 and is allowed.
            if (compareDates(jobStartTimeView.getText().toString(), jobEndTimeView.getText().toString()) == 1) {
                showToast("作业结束时间必须在作业开始时间之后");
                return false;
            }
        }
        if (cropType == 0) {
            CommonUtil.showToast("请选择" + getString(R.string.crop_type));
            return false;
        }
        // Crop code 50 requires a trimmed name of 1 to 15 characters.
        if (50 == cropType) {
            if (TextUtils.isEmpty(otherCropEdit.getText().toString().trim())) {
                showToast("请输入其他作物类型");
                return false;
            }
            if (otherCropEdit.getText().toString().trim().length() > 15) {
                showToast("作物名称不能超过15个字");
                return false;
            }
        }
        if (TextUtils.isEmpty(jobAddressView.getText())) {
            CommonUtil.showToast("请选择" + getString(R.string.job_address));
            return false;
        }
        // With the switch on, uavModel becomes the ticked tags, each followed by a comma, for
        // example "10,30,".
        String uavModel = "0";  //未提供飞机时为"0"
        if (hasOfferAirplane) {
            StringBuffer sb = new StringBuffer();
            for (CheckBox t : airplaneBoxes) {
                if (t.isChecked()) {
                    sb.append(t.getTag() + ",");
                }
            }
            // An empty buffer means the switch is on but no aircraft is ticked.
            if (sb != null && "".equals(sb.toString())) {
                CommonUtil.showToast("请选择提供的飞机");
                return false;
            }
            uavModel = sb.toString();
        }
        if (selectedImages.size() == 0 && picPaths.size() == 0) {
            CommonUtil.showToast("请上传" + getString(R.string.job_area_pics));
            return false;
        }
        // The sentinel is in the list while it has fewer than 9 entries, so a size under 4 means
        // fewer than 3 real photos. For example, 2 photos plus the sentinel is size 3 and is
        // rejected.
        if (picPaths.size() < 4) {
            CommonUtil.showToast(getString(R.string.job_area_pics) + "至少3张");
            return false;
        }

        // Each id is prefixed with a comma; the leading one is dropped when the draft is filled
        // below.
        StringBuilder extraInfoIds = new StringBuilder();
        for (CheckBox t : attachBoxes) {
            if (t.isChecked()) {
                extraInfoIds.append("," + t.getTag());
            }
        }
        if (TextUtils.isEmpty(operatingAreaEdit.getText())) {
            CommonUtil.showToast("请输入" + getString(R.string.operating_area));
            return false;
        } else {
            if (Float.valueOf(operatingAreaEdit.getText().toString()) == 0) {
                CommonUtil.showToast(getString(R.string.operating_area) + "必须大于0");
                return false;
            }
        }

        if (TextUtils.isEmpty(unitPriceEdit.getText())) {
            CommonUtil.showToast("请输入" + getString(R.string.unit_price));
            return false;
        } else {
            if (Float.valueOf(unitPriceEdit.getText().toString()) == 0) {
                CommonUtil.showToast(getString(R.string.unit_price) + "必须大于0");
                return false;
            }
        }

        // Recomputes totalPriceFen and rejects an area over 800 or non-numeric input, reusing the
        // live calculation's messages.
        if (!updateTotalPrice()) {
            return false;
        }

        taskDraft.setJobStartTime(jobStartTimeView.getText().toString());
        taskDraft.setJobEndTime(jobEndTimeView.getText().toString());
        taskDraft.setEnrollEndTime(enrollEndTimeView.getText().toString());
        taskDraft.setCropType(cropType);
        if (cropType == 50){
            taskDraft.setCropName(otherCropEdit.getText().toString());
        }
        taskDraft.setJobAddress(jobAddressView.getText().toString());
        taskDraft.setUavModel(uavModel);
        // A length of 1 or less means nothing was appended, so an empty id list is sent.
        if (extraInfoIds.toString().length() > 1) {
            taskDraft.setExtraInfoIds(extraInfoIds.toString().substring(1));
        } else {
            taskDraft.setExtraInfoIds("");
        }

        taskDraft.setArea(Float.valueOf(operatingAreaEdit.getText().toString()));
        // The unit price is stored in fen: "8.5" × 100 gives 850.
        taskDraft.setUnitPrice(new BigDecimal(unitPriceEdit.getText().toString()).multiply(new BigDecimal(100)).longValue());
        taskDraft.setTotalPrice(totalPriceFen);

        /* 如果本地选择有新的作业区域图片, 则先上传图片再提交, 否则直接提交*/
        if (selectedImages.size() > 0) {
            uploadPhotos();
        } else {
            taskDraft.setPicUrls(this.picUrls);
            if (isModify) {
                submitModify();
            } else {
                FirstPayActivity.start(this, taskDraft);
            }
        }

        return true;
    }

    /**
     * upload phptos to server
     *
     */
    private void uploadPhotos() {
        // All new photos go in one multipart post, each under the same "file" key. The reply with
        // code 2 carries the list of their URLs.
        showWaitingDialog();
        QFlyParams params = new QFlyParams("https://api.example/api/image/uploads");
        params.setMultipart(true);
        for (int i = 0; i < selectedImages.size(); i++) {
            params.addBodyParameter("file", new File(selectedImages.get(i).getPhotoPath()));
        }
        params.post(new QFlyCallback(this, 2, new TypeToken<ArrayList<String>>() {
        }.getType()));
    }

    /**
     * load extra services
     *
     */
    private void loadExtraServices() {
        // Asks for the extra services for task type 10 that are not marked deleted; the reply with
        // code 1 builds the checkboxes.
        QFlyParams params = new QFlyParams("https://api.example/api/route/task/manage/extraService/queryJson");
        params.addParameter("search_taskType", "10");
        params.addParameter("search_isDeleted", "0");
        params.post(new QFlyCallback(this, 1, new TypeToken<ArrayList<AttachModel>>() {
        }.getType()));
    }

    /**
     * The dialog's three buttons all go to onClick, which dismisses the dialog before acting.
     */
    private void showPhotoDialog() {
        photoDialog = new ConfirmDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_photo, null);
        photoDialog.setContentView(view);
        photoDialog.show();
        View camera = view.findViewById(R.id.camera);
        View album = view.findViewById(R.id.photo_select);
        View cancel = view.findViewById(R.id.cancle);
        camera.setOnClickListener(this);
        album.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    /**
     * Before Android 6.0 the camera opens directly. Otherwise it asks for permission with code 101
     * when it is denied, and OnSuccessPermission opens the camera with that code. Camera results
     * reach onHanlderSuccess under 101.
     */
    private void requestCameraPermission() {
        if(CommonUtil.isMarshmallowOrAbove()){
            if (ContextCompat.checkSelfPermission(ReleaseTaskActivity.this,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED){
                ActivityCompat.requestPermissions(ReleaseTaskActivity.this,new String[]{Manifest.permission.CAMERA},101);
            }else {
                GalleryFinal.openCamera(101,ReleaseTaskActivity.this);
            }
        }else{
            GalleryFinal.openCamera(101,ReleaseTaskActivity.this);
        }
    }

    /**
     * Opens the GalleryFinal picker with request code 100 and the current selectedImages. The
     * result arrives in onHanlderSuccess case 100.
     */
    private void choosePhotos() {
        GalleryFinal.b(100, new FunctionConfig.Builder()
                .a(9)
                .a(true)
                .b(true)
                .c(true)
                .a(selectedImages)
                .f(true)
                .a(), ReleaseTaskActivity.this);
    }

    /**
     * Every bundle entry is sent as a string form parameter; the reply uses code 103.
     */
    private void submitModify() {
        showWaitingDialog();
        Bundle bundle = buildModifyParams();
        QFlyParams params = new QFlyParams("https://api.example/api/route/task/manage/task/modify");
        for (String key : bundle.keySet()) {
            params.addParameter(key, (String) bundle.get(key));
        }
        params.post(new QFlyCallback(this, 103));
    }

    /**
     * Every value is stringified from taskDraft. The id is included only when editing, and
     * isPayFirst is always "0".
     */
    private Bundle buildModifyParams() {
        Bundle bundle = new Bundle();
        if (isModify) {
            bundle.putString("id", "" + taskDraft.getId());
        }
        bundle.putString("enrollEndTime", taskDraft.getEnrollEndTime());
        bundle.putString("jobStartTime", taskDraft.getJobStartTime());
        bundle.putString("jobEndTime", taskDraft.getJobEndTime());
        bundle.putString("jobAddress", taskDraft.getJobAddress());
        bundle.putString("cropType", "" + taskDraft.getCropType());
        bundle.putString("cropName", taskDraft.getCropName());
        bundle.putString("area", "" + taskDraft.getArea());
        bundle.putString("unitPrice", "" + taskDraft.getUnitPrice());
        bundle.putString("percentage", "" + taskDraft.getPercentage());
        bundle.putString("totalPrice", "" + taskDraft.getTotalPrice());
        bundle.putString("isPayFirst", "0");
        bundle.putString("firstPayment", "" + taskDraft.getFirstPayment());
        bundle.putString("uavModel", taskDraft.getUavModel());
        bundle.putString("picUrls", taskDraft.getPicUrls());
        bundle.putString("extraIds", taskDraft.getExtraInfoIds());
        return bundle;
    }

    /**
     * 根据作业面积和单价更新总收益
     *
     * @return
     */
    private boolean updateTotalPrice() {
        // Returns false without any message when either field is empty. It returns false with a
        // toast for non-numeric input or an area over 800, and true only after totalPriceFen and
        // the estimate view are updated.
        boolean bln_valid = false;
        String area = operatingAreaEdit.getText().toString();
        String price = unitPriceEdit.getText().toString();
        if (!TextUtils.isEmpty(area) && !TextUtils.isEmpty(price)) {
            if (!CommonUtil.isNumber(area)) {
                CommonUtil.showToast("请正确输入" + getString(R.string.operating_area));
            } else if (Float.valueOf(area) > 800) {
                showToast("作业面积不能超过800亩");
                bln_valid = false;
            } else {
                if (!CommonUtil.isNumber(price)) {
                    CommonUtil.showToast("请正确输入" + getString(R.string.unit_price));
                } else {
                    BigDecimal areaValue = new BigDecimal(area);
                    BigDecimal priceValue = new BigDecimal(price);
                    // The result is area × price × 100 in fen, rounded half-up to two decimals and
                    // then truncated to a long through float. For example, area 12.5 and price 8
                    // give 10000 fen.
                    totalPriceFen = (long) (areaValue.multiply(priceValue).multiply(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                    estimatedChargeView.setText(String.format("¥%s", CommonUtil.formatAmount(totalPriceFen)));
                    bln_valid = true;
                }
            }

        }
        return bln_valid;
    }

    /**
     * Besides showing or hiding the aircraft boxes, this sets hasOfferAirplane, which decides
     * whether checkAndSubmit reads those boxes.
     */
    @Event(value = {R.id.switch_has_offer_airplane}, type = CompoundButton.OnCheckedChangeListener.class)
    private void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.switch_has_offer_airplane:
                this.hasOfferAirplane = isChecked;
                if (isChecked) {
                    offerAirplaneLayout.setVisibility(View.VISIBLE);
                } else {
                    offerAirplaneLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Event(value = {R.id.layout_back, R.id.rl_start_time, R.id.rl_end_time, R.id.rl_enroll_end_time,
            R.id.rl_job_address, R.id.btn_pay_first}, type = View.OnClickListener.class)
    private void onEventClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pay_first:
                // Only a user whose role is FARMER and whose role state is 2 reaches form
                // validation. Everyone else gets a notice dialog set up instead.
                if (QFlyApplication.getInstance().getRoleType() == UserModel.FARMER && QFlyApplication.getInstance().getRoleState() == 2) {
                    checkAndSubmit();
                } else {
                    ConfirmDialog dialog = new ConfirmDialog(mContext);
                    dialog.setTitle("提示");
                    dialog.setMessage("只有审核通过的农户可以发布任务");
                    dialog.setButtonText("知道了");
                    dialog.setType(1);
                }
                break;
            case R.id.rl_start_time:
                showDatePicker(jobStartTimeView);
                break;
            case R.id.rl_end_time:
                showDatePicker(jobEndTimeView);
                break;
            case R.id.rl_enroll_end_time:
                showDatePicker(enrollEndTimeView);
                break;
            case R.id.rl_job_address:
                // The listener is reset on each open. A selection writes the address text and
                // closes the picker.
                if (cityPicker != null) {
                    cityPicker.show(jobAddressLayout, cityModel);
                    cityPicker.setListener(new CityPickerHelper.CitySelectListener() {
                        @Override
                        public void onDismissed(int type) {

                        }

                        @Override
                        public void onCitySelected(String text) {
                            jobAddressView.setText(text);
                            selectedAddress = text;
                            cityPicker.dismiss();
                        }
                    });
                }

                break;
        }
    }

    @Event(value = R.id.gridView_photo, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the add sentinel offers camera or album. Tapping an existing photo reopens the
        // album picker.
        String path = picPaths.get(position);
        if (path.equals("##判断最后一个##")) {
            showPhotoDialog();
        } else {
            choosePhotos();
        }
    }

    @Event(value = R.id.radioGroup, type = RadioGroup.OnCheckedChangeListener.class)
    private void onRadioGroupCheckedChanged(RadioGroup radioGroup, int checkId) {
        // Reads the group's checked button rather than checkId. Its tag string is parsed as the
        // crop code, and 50 shows the custom-name field.
        RadioButton button = (RadioButton) findViewById(cropRadioGroup.getCheckedRadioButtonId());
        cropType = Integer.valueOf((String) button.getTag());
        if (50 == cropType) {
            otherCropLayout.setVisibility(View.VISIBLE);
        } else {
            otherCropLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnSuccessPermission(int requestCode) {
        // Called after the camera permission is granted and passes the same request code on, so
        // the result is handled as 101.
        GalleryFinal.openCamera(requestCode, this);
    }

    public void loadCityData() {
        // A non-empty cached city list is reused and nothing is fetched. Otherwise an empty model
        // is created and the reply with code 258 fills it.
        cityModel = QFlyApplication.getInstance().getCity();
        if (cityModel == null || cityModel.rows == null || cityModel.rows.isEmpty()) {
            cityModel = new CityModel();
        } else {
            return;
        }
        QFlyParams params = new QFlyParams("https://api.example/api/route/task/manage/taskArea/queryAllJson");
        params.post(new QFlyCallback(this, 258,
                new TypeToken<ArrayList<CityModel.ProvinceBean>>() {
                }.getType()));
    }

    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {
        CommonUtil.showToast(errorMsg);
    }

    @Override
    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> list) {
        switch (reqeustCode) {
            case 100:
                // The picker returns the full selection, so kept server URLs and picUrls are
                // dropped and only local paths remain.
                selectedImages = list;
                picPaths.clear();
                picUrls = "";
                for (PhotoInfo photoInfo : list) {
                    this.picPaths.add(photoInfo.getPhotoPath());
                }
                if (picPaths.size() < 9) {
                    picPaths.add("##判断最后一个##");
                }
                photoAdapter.notifyDataSetChanged();
                break;
            case 101:
                this.selectedImages.addAll(list);
                // The sentinel is removed first so that it can be re-added last. It is left off
                // once the list reaches 9 entries.
                picPaths.remove("##判断最后一个##");
                for (PhotoInfo photoInfo : list) {
                    this.picPaths.add(photoInfo.getPhotoPath());
                }
                if (picPaths.size() < 9) {
                    picPaths.add("##判断最后一个##");
                }
                photoAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Posts the recalculation one second later; a further keystroke cancels it in
        // beforeTextChanged.
        handler.postDelayed(priceCalcRunnable, 1000);
    }

    public void initTextWatchers() {
        operatingAreaEdit.addTextChangedListener(this);
        unitPriceEdit.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (priceCalcRunnable != null) handler.removeCallbacks(priceCalcRunnable);
    }

    @Override
    public String getActivityTitle() {

        // This is the only place isModify is assigned, so the title has to be requested before
        // initData uses the flag.
        isModify = getIntent().getBooleanExtra("IS_MODIFY", false);
        return isModify ? "编辑任务" : "发布任务";
    }

    @Override
    public void handleResponse(Message msg) {
        // msg.what is the request code given to QFlyCallback, and ret.obj holds the parsed payload
        // for that request.
        BaseModel ret = (BaseModel) msg.obj;
        switch (msg.what) {
            case 258:
                ArrayList<CityModel.ProvinceBean> citys = (ArrayList<CityModel.ProvinceBean>) ret.obj;
                // The provinces are appended to the model, stored through CityModel.setCityMode,
                // and used to create the picker if none exists yet.
                cityModel.rows.addAll(citys);
                CityModel.setCityMode(cityModel);
                if (cityPicker == null) {
                    cityPicker = new CityPickerHelper(mContext, cityModel);
                }
                break;
            case 1:
                hideWaitingDialog();
                // The checkbox list is rebuilt, so a repeated load, such as after login, does not
                // add duplicates.
                attachFlowLayout.removeAllViews();
                attachBoxes.clear();
                List<AttachModel> data = (List<AttachModel>) ret.obj;
                if (data != null && !data.isEmpty()) {
                    for (AttachModel attach : data) {
                        LinearLayout contentView = (LinearLayout) View.inflate(this,
                                R.layout.checkbox_attach, null);
                        CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.checkbox_attach);
                        checkBox.setText(attach.getServiceName());
                        // The service id is kept as the tag; it becomes the extraIds value on
                        // submit.
                        checkBox.setTag(attach.getId());
                        attachFlowLayout.addView(contentView);
                        attachBoxes.add(checkBox);
                    }
                }
                if (this.task != null && !TextUtils.isEmpty(this.task.getExtraInfoIds())) {
                    for (String id : this.task.getExtraInfoIds().split(",")) {
                        for (CheckBox t : attachBoxes) {
                            if (t.getTag().toString().equals(id)) {
                                t.setChecked(true);
                                break;
                            }
                        }
                    }
                }
                break;

            case 2:
                hideWaitingDialog();
                List<String> picUrls = (List<String>) ret.obj;
                StringBuilder sb = new StringBuilder();
                // Kept server URLs come first, then the newly uploaded ones, all joined with
                // commas. substring(1) then drops the leading comma.
                for (String s : picPaths) {
                    // 编辑任务时保留的已有服务器图片在前
                    if (s.toLowerCase().startsWith("http")) {
                        sb.append(",").append(s);
                    }
                }
                for (String s : picUrls) {
                    sb.append(",").append(s);
                }
                this.picUrls = sb.toString().substring(1);
                taskDraft.setPicUrls(this.picUrls);
                if (isModify) {
                    submitModify();
                } else {
                    FirstPayActivity.start(this, taskDraft);
                }
                break;

            case 103:
                showToast("修改任务成功");
                // A successful edit shows a toast and opens the success screen with type 4.
                CommitSuccessActivity.start(mContext, 4);
                break;

            case 104:
                // The fetched detail replaces the task passed in the intent, and then the form is
                // refilled from it.
                task = (TaskModel) ret.obj;
                fillFormFromTask();
                break;
        }
    }

    @Override
    public void initData() {
        // The intent task is required in edit mode, because its id is sent in the detail request
        // below.
        task = (TaskModel) getIntent().getSerializableExtra("task_model");

        screenWidth = DensityUtil.getScreenWidth();
        screenHeight = DensityUtil.getScreenHeight();
        loadExtraServices();

        if (isModify) {
            btnPayFirst.setText("发布任务");
            QFlyParams params = new QFlyParams("https://api.example/api/route/task/manage/task/myReleaseTaskDetailJson");
            params.addParameter("taskId", task.getId());
            params.post(new QFlyCallback(this, 104, TaskModel.class));
            showWaitingDialog();
        }

        airplaneBoxes.add(airplaneType1Box);
        airplaneBoxes.add(airplaneType2Box);
        airplaneBoxes.add(airplaneType3Box);

        // The grid starts with just the add tile. The adapter draws the sentinel as the add icon
        // and every other entry as an image loaded from its path or URL.
        picPaths.add("##判断最后一个##");
        photoAdapter = new CommonAdapter<String>(this, picPaths, R.layout.album_item) {
            @Override
            public void convert(CommonViewHolder helper, String item, int position) {
                if (!item.equals("##判断最后一个##")) {
                    helper.setImageByUrl(R.id.iv_photo, item);
                } else {
                    helper.setImageResource(R.id.iv_photo, R.drawable.add_pic_icon);
                }
            }
        };
        photoGridView.setAdapter(photoAdapter);

        loadCityData();
        // When the cached city data is already usable, the picker is created here; otherwise the
        // code-258 reply creates it.
        if (cityModel != null && cityModel.rows.size() > 1) {
            cityPicker = new CityPickerHelper(mContext, cityModel);
        }
        initTextWatchers();
    }


    @Override
    public void onClick(View v) {
        // Each choice in the photo dialog closes it first; camera and album then go through
        // permission or the picker.
        switch (v.getId()) {
            case R.id.camera:
                photoDialog.dismiss();
                requestCameraPermission();
                break;
            case R.id.photo_select:
                photoDialog.dismiss();
                choosePhotos();
                break;
            case R.id.cancle:
                photoDialog.dismiss();
                break;
        }
    }

    public void onEventMainThread(CommonEvent event) {
        // A CLEAR_TOP event closes this screen.
        if (event.what == CommonEvent.CLEAR_TOP) {
            finish();
        }
    }

    @Override
    public void onLoginFail() {
        super.onLoginFail();
    }

    @Override
    public void onLoginSuccess(UserLoginInfo info) {
        // The extra-service list is reloaded after a successful login.
        loadExtraServices();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
