/*
 * Lists the pilots for one task page by page, and opens a pilot's detail screen in assign mode
 * when a row is tapped. Paging uses a cursor: lastId starts at -1, and each request sends it with
 * pageSize and taskId. Each non-empty page is appended to pilots and moves lastId to the last
 * row's enrollId. Pull-to-refresh resets the cursor and the list, while load-more and the
 * empty-view button fetch the next page. A RESULT_OK from the detail screen reruns initData, which
 * reloads from the start.
 */
package com.elnovia.fly.module.pilot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.base.adapter.CommonAdapter;
import com.elnovia.fly.base.adapter.CommonViewHolder;
import com.elnovia.fly.util.ImageUtil;
import com.elnovia.fly.util.RefreshUtil;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.PilotUserModel;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;
import com.elnovia.fly.widget.EmptyViewLayout;
import com.elnovia.fly.widget.LoadMoreListView;
import com.elnovia.fly.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 飞手列表
 * 
 */
@ContentView(R.layout.pilot_list_activity)
public class PilotListActivity extends BaseActivity {
	@ViewInject(R.id.pilot_list)
	LoadMoreListView pilotList;
	@ViewInject(R.id.list_empty)
	EmptyViewLayout emptyLayout;
	@ViewInject(R.id.pilot_swipe)
	MySwipeRefreshLayout swipeLayout;

	private long taskId;
	private int taskStatus;

	private CommonAdapter<PilotUserModel> adapter;

	/**
	 * Shared by the adapter and the click handler, so a row position indexes directly into this
	 * list.
	 */
	List<PilotUserModel> pilots = new ArrayList<>();

	private final int loadRequestCode = 1;
	private final int assignRequestCode = 2;

	/**
	 * -1 marks the first page; handleResponse uses it to choose between the empty view and the
	 * last-page toast.
	 */
	private int lastId = -1;
	private int pageSize = 10;

	/**
	 * @param activity
	 * @param taskId
	 *            任务ID
	 */
	public static void startForResult(Activity activity, long taskId, int taskStatus, int requestCode) {
		Intent intent = new Intent(activity, PilotListActivity.class);
		intent.putExtra("TASK_ID", taskId);
		intent.putExtra("TASK_STATUS", taskStatus);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * @param context
	 * @param taskId
	 *            任务ID
	 */
	public static void start(Context context, long taskId, int taskStatus) {
		Intent intent = new Intent(context, PilotListActivity.class);
		intent.putExtra("TASK_ID", taskId);
		intent.putExtra("TASK_STATUS", taskStatus);
		context.startActivity(intent);
	}

	@Override
	public String getActivityTitle() {
		return "飞手列表";
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		// Resetting lastId and clearing pilots here makes a rerun from onActivityResult start
		// again from the first page instead of appending.
		taskId = getIntent().getLongExtra("TASK_ID", 0);
		taskStatus = getIntent().getIntExtra("TASK_STATUS", 0);
		lastId = -1;
		pilots.clear();
		loadPilots();
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				lastId = -1;
				pilots.clear();
				loadPilots();
			}
		});
		pilotList.setOnLoadListener(new LoadMoreListView.OnLoadListener() {
			@Override
			public void onLoad(LoadMoreListView view) {
				loadPilots();
			}
		});
		emptyLayout.setButtonClickListener(new EmptyViewLayout.OnButtonClickListener() {
			@Override
			public void onButtonClick(View view, int state) {
				loadPilots();
			}
		});
		adapter = new CommonAdapter<PilotUserModel>(mContext, pilots, R.layout.pilot_list_item) {
			@Override
			public void convert(CommonViewHolder holder, PilotUserModel model, int position) {
				if (model != null) {
					ImageUtil.displayImage((ImageView) holder.getView(R.id.head_img), model.getPicUrl(),
							ImageUtil.getDefaultOptions());
					holder.setText(R.id.name_tv, model.getName());
					holder.setText(R.id.org_tv, model.getCompany());
					holder.setText(R.id.order_amount_tv, "订单数量：" + model.getOrderNum());
					holder.setText(R.id.device_type_tv, "设备类型：" + model.getUavModel());
					holder.setText(R.id.region_tv, "所属区域：" + model.getAddress());

					// 指定功能
					if (model.getIsAvailable() == 1) {
						if (model.getIsSelected() == 1) {
							holder.setText(R.id.layer_tv, "已指定");
						} else {
							holder.setText(R.id.layer_tv, "该飞手已承接该时段其他任务");
						}
						holder.getView(R.id.layer_tv).setVisibility(View.VISIBLE);
					} else {
						holder.getView(R.id.layer_tv).setVisibility(View.GONE);
					}
				}
			}
		};
		pilotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Request code 1 matches the check in onActivityResult, so a successful assignment
				// triggers a reload.
				PilotAuthenticationDetailActivity.startAssignForResult(PilotListActivity.this, true,
						pilots.get(position).getPilotId(), taskId, taskStatus, 1);
			}
		});
		pilotList.setAdapter(adapter);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleResponse(Message message) {
		RefreshUtil.setRefreshing(swipeLayout, false);
		if (message.what == loadRequestCode) {
			List<PilotUserModel> list = (List<PilotUserModel>) ((BaseModel) message.obj).obj;
			// A null or empty page on the first request shows empty state 2. On later requests it
			// only shows a last-page toast, and the cursor stays where it was.
			if (list == null || list.isEmpty()) {
				if (lastId == -1) {
					emptyLayout.setState(2);
				} else {
					showToast("已经是最后一页");
				}
				return;
			}
			pilots.addAll(list);
			// Example: a page ending with enrollId 57 makes the next loadPilots send lastId=57.
			lastId = list.get(list.size() - 1).getEnrollId();
			adapter.notifyDataSetChanged();
		} else if (message.what == assignRequestCode) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean handleResponseError(Message message) {
		// A failed load switches the empty view to state 1, whose button retries loadPilots.
		RefreshUtil.setRefreshing(swipeLayout, false);
		if (message.what == loadRequestCode) {
			emptyLayout.setState(1);
		}
		return true;
	}

	private void loadPilots() {
		RefreshUtil.setRefreshing(swipeLayout, true);
		QFlyParams params = new QFlyParams("https://api.service.example/api/route/task/manage/task/pilotsByTaskJson");
		params.addParameter("lastId", lastId);
		params.addParameter("rows", pageSize);
		params.addParameter("taskId", taskId);
		// The TypeToken makes QFlyCallback parse the reply as a list of PilotUserModel, which
		// handleResponse casts back from message.obj.
		params.post(new QFlyCallback(this, loadRequestCode, new TypeToken<ArrayList<PilotUserModel>>() {
		}.getType()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK reloads; a cancelled detail screen leaves the list as
		// it is.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// 刷新列表界面
			initData();
		}
	}

}
