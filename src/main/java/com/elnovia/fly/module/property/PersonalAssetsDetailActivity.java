/*
 * Lists all account flow entries page by page, with a separate empty view that can retry.
 * loadFlows posts pageIndex and pageSize with request code 256. handleResponse clears the adapter
 * on the first page, appends rows and advances pageIndex, and otherwise switches between the empty
 * view and the list's no-more state. A failed load with nothing shown goes to the empty view,
 * whose button retries; failures after rows are shown go to the list's footer. No account type is
 * sent, unlike the per-type list.
 */
package com.elnovia.fly.module.property;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.base.adapter.CommonAdapter2;
import com.elnovia.fly.util.ToastUtil;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.UserAccountDetail;
import com.elnovia.fly.model.UserLoginInfo;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;
import com.elnovia.fly.widget.EmptyViewLayout;
import com.elnovia.fly.widget.LoadMoreRecyclerView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_property_detail)
public class PersonalAssetsDetailActivity extends BaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, PersonalAssetsDetailActivity.class);
        context.startActivity(intent);
    }
    @ViewInject(R.id.recyclerview)
    LoadMoreRecyclerView recyclerView;
    @ViewInject(R.id.list_empty)
    EmptyViewLayout emptyView;
    private CommonAdapter2<UserAccountDetail.ResultBean> adapter;
    /**
     * 1-based page to request next; it advances only after a page that returned rows.
     */
    private int pageIndex = 1;
    private int pageSize = 20;

    private ArrayList<UserAccountDetail.ResultBean> details = new ArrayList<>();

    /**
     * Shared by the first load, load-more, the empty view's retry and re-login.
     */
    private void loadFlows() {
        showWaitingDialog();
        QFlyParams params = new QFlyParams("https://api.backend.example/api/route/pay/asset/flows");
        params.addParameter("pageIndex", pageIndex);
        params.addParameter("pageSize", pageSize);
        params.post(new QFlyCallback(this, 256, UserAccountDetail.class));
    }

    @Override
    public String getActivityTitle() {
        return "资产明细";
    }

    @Override
    public void handleResponse(Message msg) {
        hideWaitingDialog();
        BaseModel baseModel = (BaseModel) msg.obj;
        switch (msg.what) {
            case 256: {
                UserAccountDetail result = (UserAccountDetail) baseModel.obj;
                // A first-page result replaces the adapter contents instead of adding to them.
                if (pageIndex == 1) {
                    adapter.clear();
                }
                // With rows, the page counter moves on (for example from 1 to 2 after the first 20
                // rows) and the empty view is hidden.
                if (result != null && result.getResult() != null && !result.getResult().isEmpty()) {
                    pageIndex++;
                    emptyView.setVisibility(View.GONE);
                    adapter.addAll(result.getResult());
                    recyclerView.setHasMore(true);
                } else if (details.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setState(2);
                    recyclerView.showEmpty();
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setHasMore(false);
                }
                break;
            }
        }
    }

    @Override
    public boolean handleResponseError(Message msg) {
        hideWaitingDialog();
        BaseModel baseModel = (BaseModel) msg.obj;
        boolean handleResponseError = super.handleResponseError(msg);
        switch (msg.what) {
            case 256:

                // State 1 marks a failed load, distinct from the state 2 set for an empty result.
                // When rows are already shown, only the footer reports the error.
                if (details.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setState(1);
                    recyclerView.showEmpty();
                } else recyclerView.loadError();
                break;
        }
        return handleResponseError;
    }


    @Override
    public void initData() {
        adapter = new CommonAdapter2<UserAccountDetail.ResultBean>(this, details, R.layout.property_detail_item) {
            @Override
            public void convert(ViewHolder holder, UserAccountDetail.ResultBean item, int position) {
                holder.setText(R.id.property_detail_name, item.getBizName());
                holder.setText(R.id.property_detail_time, item.getTransTimeStr());
                TextView textView = (TextView) holder.getView(R.id.property_detail_money);

                // Flag 1 gets "+" in red; any other flag gets "-" in the second color.
                if (item.getFlag() == 1) {
                    textView.setText("+" + ToastUtil.formatAmount((long) item.getAmount()) + "元");
                    textView.setTextColor(getResources().getColor(R.color.red));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.color_14c5a4));
                    textView.setText("-" + ToastUtil.formatAmount((long) item.getAmount()) + "元");

                }
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadListener(new LoadMoreRecyclerView.OnLoadListener() {
            @Override
            public void onLoadMore(LoadMoreRecyclerView view) {
                loadFlows();
            }
        });
        emptyView.setButtonClickListener(new EmptyViewLayout.OnButtonClickListener() {
            @Override
            public void onButtonClick(View view, int state) {
                // Hides the empty view before retrying, so both the empty and the error state
                // retry the same way.
                emptyView.setVisibility(View.GONE);
                loadFlows();
            }
        });
        loadFlows();
    }


    @Override
    public void onLoginFail() {
        super.onLoginFail();
    }

    @Override
    public void onLoginSuccess(UserLoginInfo info) {
        // Re-login reposts the request for the current pageIndex.
        loadFlows();
    }
}
