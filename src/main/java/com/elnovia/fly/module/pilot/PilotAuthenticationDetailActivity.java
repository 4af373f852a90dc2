/*
 * Shows a pilot's certification record fetched from the server and, when opened in assign mode,
 * lets the user designate that pilot for a task. The launch extras are copied into fields in
 * getActivityTitle, and initData uses them to hide rows and build the query, which is tagged with
 * loadRequestCode. handleResponse fills the read-only form from the returned UserAuthenticModel.
 * The assign button posts a second request tagged with assignRequestCode, and both replies reach
 * the same handler, told apart by message.what.
 */
package com.elnovia.fly.module.pilot;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.CommonEvent;
import com.elnovia.fly.model.TaskStatus;
import com.elnovia.fly.model.UserAuthenticModel;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;

import de.greenrobot.event.EventBus;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.pilot_authentication_detail_activity)
public class PilotAuthenticationDetailActivity extends BaseActivity {
	// 认证状态
	@ViewInject(R.id.authentication_status_tv)
	TextView authenticationStatusTv;
	// 姓名
	@ViewInject(R.id.name_tv)
	TextView nameTv;
	// 身份证号
	@ViewInject(R.id.personal_id_tv)
	TextView personalIdTv;
	@ViewInject(R.id.male_rb)
	RadioButton maleRb;
	@ViewInject(R.id.female_rb)
	RadioButton femaleRb;
	// 年龄
	@ViewInject(R.id.age_tv)
	TextView ageTv;
	// 手机号码
	@ViewInject(R.id.phone_tv)
	TextView phoneTv;
	// 所在区域
	@ViewInject(R.id.area_tv)
	TextView areaTv;
	@ViewInject(R.id.type_0)
	CheckBox type0Cb;
	@ViewInject(R.id.type_1)
	CheckBox type1Cb;
	@ViewInject(R.id.type_2)
	CheckBox type2Cb;
	@ViewInject(R.id.type_3)
	CheckBox type3Cb;
	// 是否有作业经验
	@ViewInject(R.id.has_experience_switch)
	Switch hasExperienceSwitch;
	@ViewInject(R.id.work_exp_tv)
	TextView workExpTv;
	@ViewInject(R.id.work_exp_amount_rl)
	RelativeLayout workExpAmountRl;
	@ViewInject(R.id.id_front_photo_img)
	ImageView idFrontPhotoImg; // 身份证正面照片
	@ViewInject(R.id.id_back_photo_img)
	ImageView idBackPhotoImg; // 身份证反面照片
	@ViewInject(R.id.id_front_photo_hand_img)
	ImageView idFrontPhotoHandImg; // 手持身份证正面照片
	@ViewInject(R.id.AOPA_front_photo_img)
	ImageView aopaFrontPhotoImg; // 飞手证正面照片
	@ViewInject(R.id.AOPA_back_photo_img)
	ImageView aopaBackPhotoImg; // 飞手证反面照片

	@ViewInject(R.id.edit_btn)
	Button editBtn;
	@ViewInject(R.id.assign_pilot_btn)
	Button assignPilotBtn;

	// 是否是指定飞手
	private boolean assignPilot;

	// 任务ID
	private long taskId;

	// 飞手ID，根据此ID指定飞手
	private int pilotId;

	/**
	 * Null until the load reply arrives; the edit button forwards whatever it holds at that
	 * moment.
	 */
	private UserAuthenticModel authenticModel;

	@ViewInject(R.id.upload_id_tv)
	TextView uploadIdTv;
	@ViewInject(R.id.upload_id_rl)
	RelativeLayout uploadIdRl;
	@ViewInject(R.id.upload_aopa_tv)
	TextView uploadAopaTv;
	@ViewInject(R.id.upload_aopa_rl)
	RelativeLayout uploadAopaRl;

	/**
	 * Passed to QFlyCallback and returned as message.what, so handleResponse can tell the
	 * certificate load apart from the assign reply.
	 */
	private final int loadRequestCode = 1;
	private final int assignRequestCode = 2;

	private int taskStatus;

	/**
	 * Opens view-only mode: with no extras, assignPilot reads false and the query goes out without
	 * a userId.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, PilotAuthenticationDetailActivity.class);
		context.startActivity(intent);
	}

	/**
	 * The extra keys written here must match those read in getActivityTitle; taskStatus decides
	 * whether the assign button is shown.
	 */
	public static void startAssignForResult(BaseActivity activity, boolean assignPilot, int pilotId, long taskId,
			int taskStatus, int requestCode) {
		Intent intent = new Intent(activity, PilotAuthenticationDetailActivity.class);
		intent.putExtra("IS_ASSIGN_PILOT", assignPilot);
		intent.putExtra("PILOT_ID", pilotId);
		intent.putExtra("TASK_ID", taskId);
		intent.putExtra("task_status", taskStatus);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public String getActivityTitle() {
		// The extras are copied into fields here rather than in initData, and initData reads
		// assignPilot, pilotId and taskStatus, so these assignments must run before it. Missing
		// extras fall back to false and 0.
		assignPilot = getIntent().getBooleanExtra("IS_ASSIGN_PILOT", false);
		pilotId = getIntent().getIntExtra("PILOT_ID", 0);
		taskId = getIntent().getLongExtra("TASK_ID", 0);
		taskStatus = getIntent().getIntExtra("task_status", 0);
		return assignPilot ? "指定飞手" : "飞手认证信息";
	}

	@Event({ R.id.edit_btn, R.id.assign_pilot_btn })
	private void onBtnClick(View view) {
		switch (view.getId()) {
		case R.id.edit_btn:
			// The edit button is made visible in handleResponse only for status 2 (rejected), and
			// it passes the loaded record to the edit screen.
			PilotAuthenticationActivity.start(mContext, authenticModel);
			break;
		case R.id.assign_pilot_btn:
			// 指定飞手
			showWaitingDialog();
			// Designates pilotId for taskId; the reply comes back through handleResponse under
			// assignRequestCode.
			QFlyParams assignParams = new QFlyParams("https://api.service.example/api/route/task/manage/task/designatedJson");
			assignParams.addParameter("taskId", taskId);
			assignParams.addParameter("pilotId", pilotId);
			assignParams.post(new QFlyCallback(this, assignRequestCode, BaseModel.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		showWaitingDialog();
		QFlyParams params = new QFlyParams("https://api.service.example/api/pilotCert/queryPilotCert");
		if (assignPilot) {
			// 显示指定飞手
			authenticationStatusTv.setVisibility(View.GONE);
			// In assign mode the status banner and upload rows are hidden, and the assign button
			// appears only while the task is TaskStatus.TO_ASSIGN.
			if (taskStatus == TaskStatus.TO_ASSIGN) {
				assignPilotBtn.setVisibility(View.VISIBLE);
			} else {
				assignPilotBtn.setVisibility(View.GONE);
			}
			uploadAopaRl.setVisibility(View.GONE);
			uploadAopaTv.setVisibility(View.GONE);
			uploadIdRl.setVisibility(View.GONE);
			uploadIdTv.setVisibility(View.GONE);
			// userId is added only in assign mode; the view-only query sends no parameters.
			params.addParameter("userId", pilotId);
		}
		params.post(new QFlyCallback(this, loadRequestCode, UserAuthenticModel.class));
	}

	@Override
	public void handleResponse(Message message) {
		// Runs for both request codes, closing the dialog opened by initData or by the assign
		// click.
		hideWaitingDialog();
		if (message.what == loadRequestCode) {
			authenticModel = (UserAuthenticModel) ((BaseModel) message.obj).obj;
			// Statuses 0, 1 and 2 each set the banner text and colour; status 2 also shows the
			// rejection reason and the edit button. Any other value leaves the banner as laid out.
			switch (authenticModel.getAuthStatus()) {
			case 0:
				authenticationStatusTv.setText("审核中");
				authenticationStatusTv.setBackgroundResource(R.color.color_f47928);
				break;
			case 1:
				authenticationStatusTv.setText("飞手认证通过");
				authenticationStatusTv.setBackgroundResource(R.color.color_14c5a4);
				break;
			case 2:
				authenticationStatusTv.setText(String.format("审核失败\n失败原因：%s", authenticModel.getRejectReason()));
				authenticationStatusTv.setBackgroundResource(R.color.color_ff706e);
				editBtn.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			nameTv.setText(authenticModel.getFullName());
			personalIdTv.setText(authenticModel.getIdCardNumber());
			// Sex 1 checks the male button; every other value checks female.
			if (authenticModel.getSex() == 1) {
				maleRb.setChecked(true);
			} else {
				femaleRb.setChecked(true);
			}
			maleRb.setEnabled(false);
			femaleRb.setEnabled(false);
			ageTv.setText(String.valueOf(authenticModel.getAge()));
			phoneTv.setText(authenticModel.getPhone());
			areaTv.setText(authenticModel.getAddress());
			// uavType is a dash-separated list of codes 1 to 4, one for each check box; e.g. "1-3"
			// checks type0Cb and type2Cb, and unknown codes are ignored.
			String[] typeStr = authenticModel.getUavType().split("-");
			for (String aTypeStr : typeStr) {
				switch (aTypeStr) {
				case "1":
					type0Cb.setChecked(true);
					break;
				case "2":
					type1Cb.setChecked(true);
					break;
				case "3":
					type2Cb.setChecked(true);
					break;
				case "4":
					type3Cb.setChecked(true);
					break;
				default:
					break;
				}
			}
			type0Cb.setEnabled(false);
			type1Cb.setEnabled(false);
			type2Cb.setEnabled(false);
			type3Cb.setEnabled(false);
			// The acreage row is shown only when hasExp is 1; otherwise it keeps its layout
			// visibility.
			if (authenticModel.getHasExp() == 1) {
				hasExperienceSwitch.setChecked(true);
				workExpAmountRl.setVisibility(View.VISIBLE);
				workExpTv.setText(formatHomeworkAcres(authenticModel.getHomeworkAcres()));
			}
			hasExperienceSwitch.setEnabled(false);
			x.image().bind(idFrontPhotoImg, authenticModel.getCardFacePhote());
			x.image().bind(idBackPhotoImg, authenticModel.getCardBackPhote());
			x.image().bind(idFrontPhotoHandImg, authenticModel.getCardHandPhote());
			x.image().bind(aopaFrontPhotoImg, authenticModel.getAopaFacePhote());
			x.image().bind(aopaBackPhotoImg, authenticModel.getAopaBackPhote());
		} else if (message.what == assignRequestCode) {
			showToast("指定成功");
			// RESULT_OK lets the calling list reload, and the posted event informs other
			// subscribers of the assignment before this screen closes.
			setResult(RESULT_OK);
			EventBus.getDefault().post(new CommonEvent(CommonEvent.ASSIGN_PILOT));
			finish();
		}
	}

	/**
	 * Maps acreage code 1, 2 or 3 to its label; any other code yields an empty string.
	 */
	private String formatHomeworkAcres(int acres) {
		String name = "";
		switch (acres) {
		case 1:
			name = "1000亩以下";
			break;
		case 2:
			name = "1000亩-5000亩";
			break;
		case 3:
			name = "5000亩以上";
			break;
		}
		return name;
	}
}
