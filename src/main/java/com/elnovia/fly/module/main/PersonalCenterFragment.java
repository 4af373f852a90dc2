/*
 * Shows the user's profile header and a role-specific panel of shortcuts, and routes taps to the
 * login, profile, message, authentication, assets, task and training screens. refreshUserState
 * either resets the header for a logged-out user or posts a user-info request. Its answer comes
 * back through handleResponse, which stores the user in the static currentUser, caches role data,
 * fills the header texts and calls refreshRoleView. Taps are bound through xUtils @Event
 * annotations, and the panel handlers work only after refreshRoleView injects the newly inflated
 * panel. Pull-to-refresh, login callbacks and bus events all lead back to refreshUserState or
 * logout.
 */
package com.elnovia.fly.module.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnovia.fly.QFlyApplication;
import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.base.BaseFragment;
import com.elnovia.fly.util.CacheStore;
import com.elnovia.fly.util.ImageUtil;
import com.elnovia.fly.util.RefreshUtil;
import com.elnovia.fly.util.SessionManager;
import com.elnovia.fly.util.ToastUtil;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.CommonEvent;
import com.elnovia.fly.model.UserLoginInfo;
import com.elnovia.fly.model.UserModel;
import com.elnovia.fly.module.farmer.FarmerAuthenticationActivity;
import com.elnovia.fly.module.login.LoginActivity;
import com.elnovia.fly.module.me.PersonalInfoActivity;
import com.elnovia.fly.module.messagecenter.MessageCenterActivity;
import com.elnovia.fly.module.pilot.EnlistTrainActivity;
import com.elnovia.fly.module.pilot.MyTaskListActivity;
import com.elnovia.fly.module.pilot.PilotAuthenticationActivity;
import com.elnovia.fly.module.pilot.PilotAuthenticationDetailActivity;
import com.elnovia.fly.module.property.PersonalAssetsActivity;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;
import com.elnovia.fly.widget.MySwipeRefreshLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.personal_center_fragment)
public class PersonalCenterFragment extends BaseFragment {
    @ViewInject(R.id.head_img)
    ImageView headImg;

    @ViewInject(R.id.nick_name_tv)
    TextView nickNameTv;

    @ViewInject(R.id.sex_tv)
    TextView sexTv;

    @ViewInject(R.id.role_tv)
    TextView roleTv;

    @ViewInject(R.id.container)
    LinearLayout container;

    @ViewInject(R.id.message_rl)
    RelativeLayout messageRl;

    @ViewInject(R.id.login_btn)
    Button loginBtn;

    @ViewInject(R.id.purse_swipe)
    MySwipeRefreshLayout swipeRefresh;

    @ViewInject(R.id.service_phone_tv)
    TextView servicePhoneTv;

    /**
     * Tags the user-info request so handleResponse can tell its answer apart.
     */
    private final int userInfoRequestCode = 1;

    /**
     * Static, so the loaded profile outlives this fragment instance. Null means no profile is
     * loaded; refreshRoleView, the training tap and handleResponse's caching all branch on it or
     * read it.
     */
    public static UserModel currentUser;

    /**
     * Logged out: hides the profile texts and message entry, shows the login button, stops the
     * spinner and rebuilds the panel from whatever currentUser holds. Logged in: shows the profile
     * views (sex stays hidden) and fetches the profile; the header texts keep their old values
     * until handleResponse fills them.
     */
    private void refreshUserState() {
        if (!QFlyApplication.getInstance().isLoggedIn()) {
            getActivity().invalidateOptionsMenu();
            RefreshUtil.setRefreshing(swipeRefresh, false);
            loginBtn.setVisibility(View.VISIBLE);
            nickNameTv.setVisibility(View.GONE);
            sexTv.setVisibility(View.GONE);
            roleTv.setVisibility(View.GONE);
            messageRl.setVisibility(View.GONE);

            ImageUtil.displayImage(headImg, "", ImageUtil.getHeadOptions());
            refreshRoleView();
        } else {
            loginBtn.setVisibility(View.GONE);
            nickNameTv.setVisibility(View.VISIBLE);
            sexTv.setVisibility(View.GONE);
            roleTv.setVisibility(View.VISIBLE);
            messageRl.setVisibility(View.VISIBLE);

            // The spinner stays on until handleResponse or handleResponseError turns it off.
            RefreshUtil.setRefreshing(swipeRefresh, true);
            QFlyParams params = new QFlyParams("https://api.service.example/api/user/info");
            params.post(new QFlyCallback(this, userInfoRequestCode, UserModel.class));
        }
    }

    /**
     * Needs currentUser set; handleResponse calls it right after assigning the fetched user,
     * before any view work.
     */
    private void saveUserInfo() {
        // 缓存角色类型、角色状态和 salt
        CacheStore.getInstance().put("roleType", currentUser.getQualificationType());
        CacheStore.getInstance().put("roleState", currentUser.getQualificationState());
        CacheStore.getInstance().put("fly_salt", currentUser.getSalt());
    }

    /**
     * Profile taps do nothing while logged out, whereas message taps send a logged-out user to
     * login.
     */
    @Event({R.id.personal_info_rl, R.id.message_rl, R.id.advice_rl})
    private void commonClick(View v) {
        switch (v.getId()) {
            case R.id.personal_info_rl:
                if (QFlyApplication.getInstance().isLoggedIn()) {
                    PersonalInfoActivity.start(getContext(), currentUser);
                }
                break;
            case R.id.message_rl:
                if (QFlyApplication.getInstance().isLoggedIn()) {
                    MessageCenterActivity.start(getContext());
                } else {
                    LoginActivity.start(getContext());
                }
                break;
            case R.id.advice_rl:
                // ACTION_CALL dials the number shown in servicePhoneTv at once. Android requires
                // the CALL_PHONE permission for it, otherwise startActivity throws
                // SecurityException, so it is asked for first; the next tap dials.
                if (!((BaseActivity) getActivity()).requestIfDenied(Manifest.permission.CALL_PHONE)) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + servicePhoneTv.getText().toString())));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picks the panel layout from currentUser. No user gives the plain visitor layout. VISITOR and
     * STUDENT share that layout but get their own icon and text on the training entry. PILOT and
     * FARMER each have their own layout.
     */
    private void refreshRoleView() {
        View headView = null;
        if (currentUser == null) {
            headView = LayoutInflater.from(getContext()).inflate(R.layout.personal_center_vistor, null);
        } else {
            loginBtn.setVisibility(View.GONE);
            switch (currentUser.getQualificationType()) {
                case UserModel.VISITOR:
                    headView = LayoutInflater.from(getContext()).inflate(R.layout.personal_center_vistor, null);
                    TextView trainTv = (TextView) headView.findViewById(R.id.training_tv);
                    ImageView trainIv = (ImageView) headView.findViewById(R.id.training_img);
                    trainIv.setBackgroundResource(R.drawable.icon_profile_train);
                    trainTv.setText("报名培训学校");
                    break;
                case UserModel.STUDENT:
                    headView = LayoutInflater.from(getContext()).inflate(R.layout.personal_center_vistor, null);
                    trainTv = (TextView) headView.findViewById(R.id.training_tv);
                    trainIv = (ImageView) headView.findViewById(R.id.training_img);
                    trainIv.setBackgroundResource(R.drawable.icon_profile_student);
                    trainTv.setText("学员认证信息");
                    break;
                case UserModel.PILOT:
                    headView = LayoutInflater.from(getContext()).inflate(R.layout.personal_center_pilot, null);
                    break;
                case UserModel.FARMER:
                    headView = LayoutInflater.from(getContext()).inflate(R.layout.personal_center_farmer, null);
                    break;
            }
        }
        // 注入角色视图中的控件和点击事件
        x.view().inject(this, headView);
        // Only one panel is kept: the old one is removed before the new one is added.
        container.removeAllViews();
        container.addView(headView);
    }

    /**
     * Login is checked before any id, so a logged-out tap always opens login. The task entry also
     * needs role state 2, the same state for which handleResponse shows no state name beside the
     * role; any other state only shows a toast.
     */
    @Event({R.id.farmer_authentication_rl, R.id.farmer_assets_rl, R.id.farmer_task_rl})
    private void onFarmerClick(View view) {
        if (!QFlyApplication.getInstance().isLoggedIn()) {
            LoginActivity.start(getContext());
            return;
        }
        switch (view.getId()) {
            case R.id.farmer_authentication_rl:
                FarmerAuthenticationActivity.startDetail(getContext(), true);
                break;
            case R.id.farmer_assets_rl:
                PersonalAssetsActivity.start(getContext());
                break;
            case R.id.farmer_task_rl:
                if (QFlyApplication.getInstance().getRoleState() == 2) {
                    MyTaskListActivity.launch(getContext());
                } else {
                    ToastUtil.show("审核未通过，无权限操作");
                }
                break;
        }
    }

    /**
     * Resets the header to placeholder texts, then clears currentUser and the session before
     * refreshRoleView, so the visitor panel replaces the old role panel.
     */
    private void logout() {
        getActivity().invalidateOptionsMenu();
        ImageUtil.displayImage(headImg, "", ImageUtil.getHeadOptions());
        nickNameTv.setText("昵称：--");
        sexTv.setText("性别：未知");
        roleTv.setText("资格：--");
        loginBtn.setVisibility(View.VISIBLE);
        nickNameTv.setVisibility(View.GONE);
        sexTv.setVisibility(View.GONE);
        roleTv.setVisibility(View.GONE);
        messageRl.setVisibility(View.GONE);
        currentUser = null;
        SessionManager.getInstance().clearSession();
        refreshRoleView();
    }

    @Event(R.id.login_btn)
    private void onLoginBtnClick(View v) {
        LoginActivity.start(getContext());
    }

    /**
     * Same login guard and role-state rule as onFarmerClick, for the pilot panel's entries.
     */
    @Event({R.id.pilot_authentication_rl, R.id.pilot_assets_rl, R.id.pilot_task_rl})
    private void onPilotClick(View view) {
        if (!QFlyApplication.getInstance().isLoggedIn()) {
            LoginActivity.start(getContext());
            return;
        }
        switch (view.getId()) {
            case R.id.pilot_authentication_rl:
                PilotAuthenticationDetailActivity.start(getContext());
                break;
            case R.id.pilot_assets_rl:
                PersonalAssetsActivity.start(getContext());
                break;
            case R.id.pilot_task_rl:
                if (QFlyApplication.getInstance().getRoleState() == 2) {
                    MyTaskListActivity.launch(getContext());
                } else {
                    ToastUtil.show("审核未通过，无权限操作");
                }
                break;
        }
    }

    /**
     * Handles the visitor layout's entries, which STUDENT users also get. The training entry
     * passes true to EnlistTrainActivity only for a STUDENT, matching the student text
     * refreshRoleView puts on it.
     */
    @Event({R.id.visitor_farmer_authentication_rl, R.id.visitor_pilot_authentication_rl, R.id.visitor_training_rl})
    private void onVistorClick(View view) {
        if (!QFlyApplication.getInstance().isLoggedIn()) {
            LoginActivity.start(getContext());
            return;
        }
        switch (view.getId()) {
            case R.id.visitor_pilot_authentication_rl:
                PilotAuthenticationActivity.start(getContext());
                break;
            case R.id.visitor_farmer_authentication_rl:
                FarmerAuthenticationActivity.startDetail(getContext(), false);
                break;
            case R.id.visitor_training_rl:
                if (currentUser != null && currentUser.getQualificationType() == UserModel.STUDENT) {
                    EnlistTrainActivity.start(getActivity(), true);
                } else {
                    EnlistTrainActivity.start(getActivity(), false);
                }
                break;
        }
    }

    /**
     * Builds the panel first so the screen shows one before any answer arrives. Then it checks
     * login state and, if logged in, fetches the profile; pull-to-refresh reruns the same check.
     */
    @Override
    public void initData() {
        refreshRoleView();

        refreshUserState();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshUserState();
            }
        });
    }

    @Override
    public void handleResponse(Message msg) {
        switch (msg.what) {
            case userInfoRequestCode:
                getActivity().invalidateOptionsMenu();
                RefreshUtil.setRefreshing(swipeRefresh, false);

                // Assumes the callback wrapped the decoded UserModel in BaseModel.obj.
                currentUser = (UserModel) ((BaseModel) msg.obj).obj;
                saveUserInfo();
                ImageUtil.displayImage(headImg, currentUser.getHeadPortrait(), ImageUtil.getHeadOptions());
                nickNameTv.setText(String.format("昵称：%s", TextUtils.isEmpty(currentUser.getNickName())
                        ? "--" : currentUser.getNickName()));
                sexTv.setText("性别：未知");
                // The role line joins the type name with a state suffix, omitted for state 2.
                // Example: type name A with state 1 named B gives 资格：A(B). For a VISITOR the
                // brackets are stripped, giving 资格：AB. State 2 gives 资格：A.
                String state = "";
                if (currentUser.getQualificationState() != 2) {
                    state = "(" + currentUser.getQualificationStateName() + ")";
                }
                roleTv.setText(String.format("资格：%s", new StringBuilder()
                        .append(currentUser.getQualificationTypeName())
                        .append(currentUser.getQualificationType() == UserModel.VISITOR ? state.replace("(", "")
                                .replace(")", "") : state)
                        .toString()));

                // Rebuilt after currentUser changes, since the role type may have changed.
                refreshRoleView();
                break;
        }
    }

    /**
     * Stops the spinner for any failed request, then leaves the handling and the return value to
     * BaseFragment.
     */
    @Override
    public boolean handleResponseError(Message msg) {
        RefreshUtil.setRefreshing(swipeRefresh, false);
        return super.handleResponseError(msg);
    }

    /**
     * Request code 1 with RESULT_OK reruns initData, which rebuilds the panel, refetches the
     * profile and sets the refresh listener again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    initData();
                }
                break;
        }
    }

    /**
     * A LOGOUT event resets the screen only when its arg is 1; any other arg is ignored.
     */
    public void onEventMainThread(CommonEvent event) {
        switch (event.what) {
            case CommonEvent.LOGOUT:
                if (event.arg == 1) {
                    logout();
                }
                break;
            case CommonEvent.REFRESH_PERSONAL_FRAGMENT:
                // 更新用户信息并且刷新个人中心界面
                refreshUserState();
                break;
        }
    }

    /**
     * Refetches the profile with the new login.
     */
    @Override
    public void onLoginSuccess(UserLoginInfo userLoginInfo) {
        refreshUserState();
    }

    /**
     * Only stops the spinner; the header keeps its current state.
     */
    @Override
    public void onLoginFail() {
        RefreshUtil.setRefreshing(swipeRefresh, false);
    }
}
