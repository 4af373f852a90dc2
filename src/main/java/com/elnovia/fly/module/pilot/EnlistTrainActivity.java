/*
 * Collects a training-school enrolment form, shows it read-only for confirmation and then posts
 * it. In detail mode it instead loads the current user's stored enrolment and shows it locked.
 * Network replies come back through handleResponse keyed by request code: 100 for the submit, 101
 * for the place list and 102 for the stored record. Form choices are kept in fields rather than
 * read back from the views. Listeners set userSex, basalStatus and protocolRead, the two pick
 * dialogs set trainPlaceId and credentialsLevelId, and submitApply sends them. updateViewState
 * switches between editing and read-only from detailMode and confirmed.
 */
package com.elnovia.fly.module.pilot;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.base.HtmlConfig;
import com.elnovia.fly.base.HtmlShowActivity;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.CommonEvent;
import com.elnovia.fly.model.TrainLevelModel;
import com.elnovia.fly.model.TrainPlaceModel;
import com.elnovia.fly.model.TraineeModel;
import com.elnovia.fly.module.main.PersonalCenterFragment;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;
import com.elnovia.fly.util.ToastUtil;
import com.elnovia.fly.widget.ConfirmDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 报名培训学校
 */
@ContentView(R.layout.activity_enlist_train)
public class EnlistTrainActivity extends BaseActivity {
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
    @ViewInject(R.id.area_et)
    TextView areaText;
    @ViewInject(R.id.has_experience_switch)
    Switch experienceSwitch;
    @ViewInject(R.id.is_read_protocol)
    CheckBox protocolCheck;
    @ViewInject(R.id.commit_btn)
    Button commitButton;
    @ViewInject(R.id.sex_group)
    RadioGroup sexGroup;
    @ViewInject(R.id.level_tv)
    TextView levelText;
    @ViewInject(R.id.authentic_status_tv)
    TextView authStatusText;
    @ViewInject(R.id.confirm_ll)
    LinearLayout confirmLayout;

    //user sex
    int userSex = 1;
    //has prior experience
    boolean basalStatus = false;
    //place id
    int trainPlaceId = -1;
    //credentials level id
    int credentialsLevelId = -1;

    /**
     * Mirrors the protocol checkbox; the commit check requires it to be true.
     */
    boolean protocolRead = false;

    //edit mode or not
    private boolean detailMode;
    /**
     * True only after the form passes the commit checks and waits for confirmation; in read-only
     * mode it picks the confirm bar over the status line.
     */
    private boolean confirmed;

    /**
     * Editing enables every input and shows the checkbox and commit button, while read-only
     * disables them, hides both, and then shows either the confirm bar (confirmed) or the status
     * line. The phone field is not touched here because initData locks it in both modes.
     */
    private void updateViewState() {
        if (!detailMode) {
            setDynamicTitle("报名培训学校");
            nameEdit.setEnabled(true);
            idCardEdit.setEnabled(true);
            ageEdit.setEnabled(true);
            maleRadio.setEnabled(true);
            femaleRadio.setEnabled(true);
            areaText.setEnabled(true);
            experienceSwitch.setEnabled(true);
            protocolCheck.setVisibility(View.VISIBLE);
            levelText.setEnabled(true);
            commitButton.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.GONE);
        } else {
            setDynamicTitle("学员认证信息");
            nameEdit.setEnabled(false);
            idCardEdit.setEnabled(false);
            ageEdit.setEnabled(false);
            maleRadio.setEnabled(false);
            femaleRadio.setEnabled(false);
            areaText.setEnabled(false);
            experienceSwitch.setEnabled(false);
            protocolCheck.setVisibility(View.GONE);
            levelText.setEnabled(false);
            if (confirmed) {
                confirmLayout.setVisibility(View.VISIBLE);
            }else {
                // This branch is taken when the screen is opened in detail mode, where confirmed
                // stays false, so a stored enrolment shows its status line instead of the confirm
                // bar.
                authStatusText.setVisibility(View.VISIBLE);
                confirmLayout.setVisibility(View.GONE);
            }
            commitButton.setVisibility(View.GONE);

        }
    }

    public static void start(Context context, boolean detailMode) {
        Intent intent = new Intent(context, EnlistTrainActivity.class);
        intent.putExtra("IS_DETAIL", detailMode);
        context.startActivity(intent);
    }

    @Override
    public String getActivityTitle() {
        return "";
    }

    @Override
    public void handleResponse(Message msg) {
        hideWaitingDialog();
        BaseModel baseModel = (BaseModel) msg.obj;
        switch (msg.what) {
            case 100: {
                ToastUtil.show("报名培训成功");
                CommonEvent event = new CommonEvent(CommonEvent.REFRESH_PERSONAL_FRAGMENT);
                EventBus.getDefault().post(event);
                // Posts REFRESH_PERSONAL_FRAGMENT on the default EventBus, then closes the form.
                finish();
            }
            break;
            case 101: {
                ArrayList<TrainPlaceModel> places = (ArrayList<TrainPlaceModel>) baseModel.obj;
                showPlaceDialog(places);
            }
            break;

            case 102: {
                // Fills the locked form from the stored record; only the place and level names are
                // shown, and trainPlaceId and credentialsLevelId keep their values.
                TraineeModel traineeModel = (TraineeModel) baseModel.obj;

                nameEdit.setText(traineeModel.getRealName());
                idCardEdit.setText(traineeModel.getIdCard());
                // Any stored sex other than 2 is shown as male.
                if (traineeModel.getUserSex() == 2) {
                    femaleRadio.setChecked(true);
                } else {
                    maleRadio.setChecked(true);
                }
                ageEdit.setText(String.valueOf(traineeModel.getUserAge()));
                phoneEdit.setText(traineeModel.getMobile());
                areaText.setText(traineeModel.getTrainPlaceName());
                levelText.setText(traineeModel.getCredentialsLevelName());
                // The switch is only ever turned on here, so a stored value other than 1 leaves it
                // unchanged.
                if (traineeModel.getBasalStatus() == 1) {
                    experienceSwitch.setChecked(true);
                }
            }
        }
    }

    @Override
    public boolean handleResponseError(Message msg) {
        hideWaitingDialog();
        return super.handleResponseError(msg);
    }

    @Override
    public boolean handleSessionTimeout(Message msg) {
        hideWaitingDialog();
        return super.handleSessionTimeout(msg);
    }

    @Override
    public void initData() {
        nameEdit.clearFocus();
        detailMode = getIntent().getBooleanExtra("IS_DETAIL", false);
        setDynamicTitle("报名培训学校");
        // With no current user the method stops here, so no record is fetched, the phone field is
        // not filled or locked, and none of the listeners below are registered.
        if (PersonalCenterFragment.currentUser == null) {
            return;
        }
        if (detailMode) {
            // Code 102 routes the reply to the record-filling case of handleResponse; the form is
            // locked right after the request is posted.
            QFlyParams params = new QFlyParams("https://api.backend.example/api/training/get/me");
            params.post(new QFlyCallback(this, 102, TraineeModel.class));
            updateViewState();
        }
        // The phone number comes from the logged-in user and cannot be edited in either mode.
        phoneEdit.setText(PersonalCenterFragment.currentUser.getMobile());
        //默认不可编辑
        phoneEdit.setEnabled(false);

        // Any checked id other than the male button counts as female, value 2.
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (maleRadio.getId() == checkedId) {
                    userSex = 1;
                } else {
                    userSex = 2;
                }
            }
        });

        experienceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                basalStatus = isChecked;
            }
        });

        protocolCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                protocolRead = isChecked;
            }
        });
        //default is male
        maleRadio.performClick();
    }

    @Event({2131558527, 2131558528, 2131558532, 2131558531, 2131558533, 2131558535, 2131558534})
    private void onClick(View source) {
        // Each case below handles one control of the layout; any other id does nothing.
        switch (source.getId()) {
            case R.id.level_tv:
                showLevelDialog();
                break;
            case R.id.area_et:
                requestPlaces();
                break;
            case R.id.read_protocol_tv:
                HtmlShowActivity.launch(mContext, new HtmlConfig("file:///android_asset/sign_up.html", "培训须知"));
                break;
            case R.id.commit_btn:
                // Checks run in a fixed order, and the first failure shows its toast and stops;
                // for example, a filled form with no place picked reports the place before the
                // level or protocol.
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    ToastUtil.show("请填写姓名");
                    return;
                }
                if (TextUtils.isEmpty(idCardEdit.getText().toString())) {
                    ToastUtil.show("请填写身份证号");
                    return;
                }
                if (TextUtils.isEmpty(ageEdit.getText().toString())) {
                    ToastUtil.show("请填写年龄");
                    return;
                }
                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    ToastUtil.show("请填写联系方式");
                    return;
                }
                if (trainPlaceId == -1) {
                    ToastUtil.show("请选择培训地点");
                    return;
                }
                if (credentialsLevelId == -1) {
                    ToastUtil.show("请选择证照级别");
                    return;
                }
                if (!protocolRead) {
                    ToastUtil.show("请先阅读培训须知");
                    return;
                }
                // Passing every check does not submit: it switches to the read-only confirm view,
                // and only the confirm button sends the form.
                detailMode = true;
                confirmed = true;
                updateViewState();
                break;
            case R.id.back_edit:
                // Back to editing; the entered values remain in the views and fields.
                detailMode = false;
                confirmed = false;
                updateViewState();
                break;
            case R.id.confirm_btn:
                submitApply();
                break;
        }
    }

    /**
     * 提交报名
     */
    private void submitApply() {
        showWaitingDialog();
        QFlyParams params = new QFlyParams("https://api.backend.example/api/training/apply");
        params.addParameter("realName", nameEdit.getText().toString());
        params.addParameter("idCard", idCardEdit.getText().toString());
        params.addParameter("userSex", userSex);
        // Age is sent as the raw text, which was only checked to be non-empty.
        params.addParameter("userAge", ageEdit.getText().toString());
        params.addParameter("mobile", phoneEdit.getText().toString());
        params.addParameter("trainPlaceId", trainPlaceId);
        // The level id is sent under the name credentialsLevel.
        params.addParameter("credentialsLevel", credentialsLevelId);
        // The experience flag is sent as 1 or 0.
        params.addParameter("basalStatus", basalStatus ? 1 : 0);
        // Code 100 routes the reply to the success case of handleResponse; no model type is given
        // for it.
        params.post(new QFlyCallback(this, 100));
    }

    /**
     * 培训地点列表
     */
    private void requestPlaces() {
        showWaitingDialog();
        QFlyParams params = new QFlyParams("https://api.backend.example/api/training/place/get");
        // The TypeToken carries the generic list type so the reply can be cast to
        // ArrayList<TrainPlaceModel> in case 101.
        params.post(new QFlyCallback(this, 101, new TypeToken<ArrayList<TrainPlaceModel>>() {
        }.getType()));
    }

    /**
     * Builds one row per place inside the dialog's content container, followed by a cancel row, so
     * an empty list gives only the cancel row. Tapping a place stores its id and name and closes
     * the dialog.
     */
    private void showPlaceDialog(ArrayList<TrainPlaceModel> places) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_train_place, null);

        dialog.setContentView(content);
        dialog.show();
        dialog.setCancelable(true);

        LinearLayout parent = (LinearLayout) content.findViewById(R.id.content);
        for (final TrainPlaceModel trainPlaceModel : places) {
            ViewGroup item = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.item_train_place, null);
            TextView itemTextView = (TextView) item.getChildAt(0);
            itemTextView.setText(trainPlaceModel.getPlace());
            parent.addView(item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each row's listener captures its own place, so the id stored is that of the
                    // tapped row.
                    trainPlaceId = trainPlaceModel.getId();
                    areaText.setText(trainPlaceModel.getPlace());
                    dialog.dismiss();
                }
            });
        }
        // The cancel row only dismisses, so any earlier place choice stays in place.
        ViewGroup item = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.item_train_place, null);
        TextView itemTextView = (TextView) item.getChildAt(0);
        itemTextView.setText("取消");
        parent.addView(item);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Offers two fixed levels, id 1 and id 2, using the same row layout as the place dialog, plus
     * a cancel row. Picking one sets credentialsLevelId and the level label.
     */
    private void showLevelDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_train_place, null);

        dialog.setContentView(content);
        dialog.show();
        dialog.setCancelable(true);

        LinearLayout parent = (LinearLayout) content.findViewById(R.id.content);
        ArrayList<TrainLevelModel> levels = new ArrayList<>();
        levels.add(new TrainLevelModel(1, "驾驶员"));
        levels.add(new TrainLevelModel(2, "机长"));
        for (final TrainLevelModel level : levels) {
            ViewGroup item = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.item_train_place, null);
            TextView itemTextView = (TextView) item.getChildAt(0);
            itemTextView.setText(level.getTitle());
            parent.addView(item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    credentialsLevelId = level.getId();
                    levelText.setText(level.getTitle());
                    dialog.dismiss();
                }
            });
        }
        // Cancel leaves any earlier level choice unchanged.
        ViewGroup item = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.item_train_place, null);
        TextView itemTextView = (TextView) item.getChildAt(0);
        itemTextView.setText("取消");
        parent.addView(item);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


}
