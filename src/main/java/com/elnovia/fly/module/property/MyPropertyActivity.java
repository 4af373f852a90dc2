/*
 * Shows a paged list of account flow entries for one account type, under a header with the balance
 * the caller passed in. initData reads the extras, builds the adapter and header, and starts the
 * first request. Each load posts pageIndex, pageSize and accountType with request code 256, and
 * handleResponse appends the rows and advances pageIndex. The load-more listener and a successful
 * re-login both call loadFlows again. accountType must be set before the first load, because it is
 * sent with every page and also picks the row label.
 */
package com.elnovia.fly.module.property;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnovia.fly.QFlyApplication;
import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.base.adapter.CommonAdapter2;
import com.elnovia.fly.util.ToastUtil;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.UserAccountDetail;
import com.elnovia.fly.model.UserLoginInfo;
import com.elnovia.fly.model.UserModel;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;
import com.elnovia.fly.widget.LoadMoreRecyclerView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_property)
public class MyPropertyActivity extends BaseActivity {

    /**
     * type is sent as theAccountType and also picks the header and row labels. Any value other than 1
     * gets the frozen-fund wording.
     */
    public static void start(Context context, long balance, int type) {
        Intent intent = new Intent(context, MyPropertyActivity.class);
        intent.putExtra("balance", balance);
        intent.putExtra("type", type);//1 可提现金 2 冻结金 
        context.startActivity(intent);
    }

    /**
     * Header views are looked up inside the inflated header layout with $(header, ...), not
     * injected, since the header is added to the adapter rather than being part of the content
     * view.
     */
    private TextView moneyView, nameView;

    @ViewInject(R.id.recyclerview)
    LoadMoreRecyclerView recyclerView;
    private CommonAdapter2<UserAccountDetail.ResultBean> adapter;
    /**
     * Next page to request. It starts at 1 and is incremented only when a page returns rows, so an
     * empty page leaves it unchanged.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Defaults to 1 but is replaced from the "type" extra in initData before the first request is
     * posted.
     */
    private int accountType = 1;


    private ArrayList<UserAccountDetail.ResultBean> details = new ArrayList<>();

    /**
     * Shows the waiting dialog, which handleResponse or handleResponseError hides when the 256
     * result arrives.
     */
    private void loadFlows() {
        showWaitingDialog();
        QFlyParams params = new QFlyParams("https://api.backend.example/api/route/pay/asset/flows");
        params.addParameter("pageIndex", pageIndex);
        params.addParameter("pageSize", pageSize);
        params.addParameter("theAccountType", accountType);
        params.post(new QFlyCallback(this, 256, UserAccountDetail.class));
    }

    @Override
    public String getActivityTitle() {
        return "我的资产";
    }

    @Override
    public void handleResponse(Message msg) {
        hideWaitingDialog();
        BaseModel baseModel = (BaseModel) msg.obj;
        switch (msg.what) {
            case 256: {
                UserAccountDetail result = (UserAccountDetail) baseModel.obj;
                // A result for the first page replaces whatever the adapter held instead of
                // appending to it.
                if (pageIndex == 1) {
                    adapter.clear();
                }
                // A non-empty page advances paging: after a first page of up to 20 rows, pageIndex
                // is 2, so the next load-more asks for page 2. An empty or missing result shows
                // the empty state when nothing is listed yet; otherwise it tells the list there
                // are no more pages.
                if (result != null && result.getResult() != null && !result.getResult().isEmpty()) {
                    pageIndex++;
                    adapter.addAll(result.getResult());
                    recyclerView.setHasMore(true);
                } else if (details.size() == 0) {
                    recyclerView.showEmpty();
                } else recyclerView.setHasMore(false);
                break;
            }
        }
    }

    @Override
    public boolean handleResponseError(Message msg) {
        hideWaitingDialog();
        BaseModel baseModel = (BaseModel) msg.obj;
        // The base handling runs first and its result is returned unchanged; the 256 case only
        // adjusts the list.
        boolean handleResponseError = super.handleResponseError(msg);
        switch (msg.what) {
            case 256:
                // With no rows yet, the failure shows as an empty list. Once rows are shown, it is
                // reported as a failed load-more, so the existing rows stay.
                if (details.size() == 0) {
                    recyclerView.showEmpty();
                } else recyclerView.loadError();
                break;
        }
        return handleResponseError;
    }


    @Override
    public void initData() {
        adapter = new CommonAdapter2<UserAccountDetail.ResultBean>(this, details, R.layout.my_property_item) {
            @Override
            public void convert(ViewHolder holder, UserAccountDetail.ResultBean item, int position) {
                holder.setText(R.id.my_property_detail_name, item.getBizName());
                holder.setText(R.id.my_property_detail_time, "支付日期: " + item.getTransTimeStr());
                // The label is chosen per row from accountType, which initData has already set
                // from the extra.
                String label = accountType == 1 ? "可提现金额: " : "冻结金额: ";
                holder.setText(R.id.my_property_detail_money, label + item.getTransTimeStr());
                TextView textView = (TextView) holder.getView(R.id.my_property_detail_money);

                // Flag 1 is shown with "+" in red; every other flag value is shown with "-" in the
                // second color.
                if (item.getFlag() == 1) {
                    textView.setText(label + "+" + ToastUtil.formatAmount((long) item.getAmount()) + "元");
                    textView.setTextColor(getResources().getColor(R.color.red));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.color_14c5a4));
                    textView.setText(label + "-" + ToastUtil.formatAmount((long) item.getAmount()) + "元");
                }
            }
        };
        View header = LayoutInflater.from(this).inflate(R.layout.my_property_header, null);
        moneyView = (TextView) $(header, R.id.my_property_money);
        nameView = (TextView) $(header, R.id.my_property_name);
        adapter.addHeaderView(header);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadListener(new LoadMoreRecyclerView.OnLoadListener() {
            @Override
            public void onLoadMore(LoadMoreRecyclerView view) {
                loadFlows();
            }
        });

        // Missing extras fall back to a balance of 0 and type 1.
        long balance = getIntent().getLongExtra("balance", 0);
        moneyView.setText(ToastUtil.formatAmount(balance) + "元");

        accountType = getIntent().getIntExtra("type", 1);
        if (accountType == 1)
            nameView.setText("可提现金总额");
        else {
            // For the frozen-fund type, the explanatory header text depends on whether the
            // logged-in role is PILOT.
            if (QFlyApplication.getInstance().getRoleType() == UserModel.PILOT)
                nameView.setText("冻结金总额(冻结金为接单前的保证金)");
            else
                nameView.setText("冻结金总额(冻结金为每次任务的首付款)");
        }
        loadFlows();
    }

    @Override
    public void onLoginFail() {
        super.onLoginFail();
    }

    @Override
    public void onLoginSuccess(UserLoginInfo info) {
        // After re-login, the flows request is posted again for the current pageIndex.
        loadFlows();
    }
}
