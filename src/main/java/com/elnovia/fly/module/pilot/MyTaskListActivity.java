/*
 * Shows the signed-in user's tasks as a status-tab strip over a paged list, with the tabs and the
 * server query chosen by the user's role. initData builds the tabs and adapters, and bindListeners
 * then clicks the first tab, which schedules the first load. loadTasks posts the request, and
 * handleResponse fills the list and moves the lastId cursor. The shared cursor lastId equals -1
 * for a fresh first page: refresh, reload and tab switches reset it, while load-more keeps it so
 * the server continues after the last shown task.
 */
package com.elnovia.fly.module.pilot;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.elnovia.fly.QFlyApplication;
import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.util.RefreshUtil;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.CommonEvent;
import com.elnovia.fly.model.TaskModel;
import com.elnovia.fly.model.TaskStateInfo;
import com.elnovia.fly.model.UserModel;
import com.elnovia.fly.module.pilot.adapter.PilotTaskAdapter;
import com.elnovia.fly.module.pilot.adapter.TaskStateAdapter;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;
import com.elnovia.fly.ui.mission.ReleasedMissionDetailActivity;
import com.elnovia.fly.widget.EmptyViewLayout;
import com.elnovia.fly.widget.LoadMoreListView;
import com.elnovia.fly.widget.MySwipeRefreshLayout;
import com.elnovia.fly.widget.horizontallistview.AdapterView;
import com.elnovia.fly.widget.horizontallistview.HListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的任务列表
 */
@ContentView(R.layout.activity_my_task_list)
public class MyTaskListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Starts this screen from any Context without extra data; the role is read from the
	 * application instance, not the intent.
	 */
	public static void launch(Context from) {
		Intent intent = new Intent(from, MyTaskListActivity.class);
		from.startActivity(intent);
	}

	private TaskStateAdapter stateAdapter;
	private List<TaskStateInfo> stateList = new ArrayList<TaskStateInfo>();

	private PilotTaskAdapter taskAdapter;
	private List<TaskModel> taskList = new ArrayList<TaskModel>();

	/**
	 * Status id sent as the status parameter; it is replaced by the tapped tab's id before any
	 * load runs.
	 */
	private String selectedStateId = "0";
	/**
	 * Id of the last task received, sent as lastId; -1 asks for the first page and makes
	 * handleResponse drop the old rows.
	 */
	private long lastId = -1;
	private int pageSize = 20;
	private int page = 1;

	@ViewInject(R.id.tgv_menu)
	HListView stateTabs;

	@ViewInject(R.id.purse_list)
	LoadMoreListView taskListView;

	@ViewInject(R.id.purse_swipe)
	MySwipeRefreshLayout swipeRefresh;

	@ViewInject(R.id.list_empty)
	EmptyViewLayout emptyView;

	/**
	 * Rebuilds the tabs and new adapters from scratch, and is rerun after a successful result or
	 * an assign event. This reselects the first tab and reloads.
	 */
	@Override
	public void initData () {
		stateList.clear();
		TaskStateInfo stateInfo = new TaskStateInfo();

		// Tab ids are not in display order for pilots: the first tab, clicked on entry, sends
		// status 2.
		switch (QFlyApplication.getInstance().getRoleType()) {
		case UserModel.FARMER:	// 货主任务状态
			stateInfo = new TaskStateInfo();
			stateInfo.setId("1");
			stateInfo.setState("全部");
			stateList.add(stateInfo);

			stateInfo = new TaskStateInfo();
			stateInfo.setId("2");
			stateInfo.setState("审核中");
			stateList.add(stateInfo);

			stateInfo = new TaskStateInfo();
			stateInfo.setId("3");
			stateInfo.setState("待指定");
			stateList.add(stateInfo);

			stateInfo = new TaskStateInfo();
			stateInfo.setId("4");
			stateInfo.setState("待付款");
			stateList.add(stateInfo);

			break;

		case UserModel.PILOT:	// 飞手任务状态
			stateInfo = new TaskStateInfo();
			stateInfo.setId("2");
			stateInfo.setState("指定给我");
			stateList.add(stateInfo);

			stateInfo = new TaskStateInfo();
			stateInfo.setId("3");
			stateInfo.setState("待收款");
			stateList.add(stateInfo);

			stateInfo = new TaskStateInfo();
			stateInfo.setId("1");
			stateInfo.setState("我已报名的");
			stateList.add(stateInfo);

			break;
		}

		stateAdapter = new TaskStateAdapter(this, stateList);
		stateTabs.setAdapter(stateAdapter);

		taskAdapter = new PilotTaskAdapter(this, taskList, R.layout.task_item, 1);
		taskListView.setAdapter(taskAdapter);

		bindListeners();
	}

	private void bindListeners() {
		stateTabs.setOnItemClickListener(this);
		// Simulates a tap on the first tab so the normal tab path selects it and triggers the
		// first load.
		stateTabs.performItemClick(stateTabs, 0, 0);

		taskListView.setOnLoadListener(new LoadMoreListView.OnLoadListener() {
			@Override
			public void onLoad(LoadMoreListView listview) {
				// 加载下一页，保留当前的 lastId
				loadTasks();
			}
		});
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts from the first page, so the response replaces the list
				// instead of appending.
				lastId = -1;
				loadTasks();
			}
		});
		taskListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View v, int position, long id) {
				// Uses the list position as an index into taskList, which the adapter displays in
				// the same order.
				ReleasedMissionDetailActivity.start(mContext, taskList.get(position).getTaskId());
			}
		});

		emptyView.setButtonClickListener(new EmptyViewLayout.OnButtonClickListener() {
			@Override
			public void onButtonClick(View v, int index) {
				emptyView.setVisibility(View.GONE);
				RefreshUtil.setRefreshing(swipeRefresh, true);
				loadTasks();
			}
		});
	}

	private void loadTasks() {
		String url = "";
		switch (QFlyApplication.getInstance().getRoleType()) {
		case UserModel.PILOT:
			url = "https://api.tasks.example/api/route/task/manage/task/myEnrollTasksJson";
			break;
		case UserModel.FARMER:
			url = "https://api.tasks.example/api/route/task/manage/task/myReleaseTasksJson";
			break;
		}

		QFlyParams params = new QFlyParams(url);
		// Cursor paging: for example, if the last page ended with a task whose id is 57, the next
		// load sends lastId 57 and rows 20.
		params.addParameter("lastId", lastId);
		params.addParameter("rows", pageSize);
		params.addParameter("status", selectedStateId);
		// Request code 1 is the value matched by case 1 in handleResponse and handleResponseError.
		params.post(new QFlyCallback(this, 1, new TypeToken<ArrayList<TaskModel>>() {
		}.getType()));
	}

	public void reload() {
		lastId = -1;
		loadTasks();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		selectedStateId = stateList.get(position).getId();
		stateAdapter.setSelectedIndex(position);
		stateTabs.setSelection(position);
		// The load runs 500 ms after the tab click, and lastId is reset inside it so the new
		// status starts from the first page; the previous tab's tasks are cleared first.
		stateTabs.postDelayed(new Runnable() {
			@Override
			public void run() {
				taskList.clear();
				taskAdapter.notifyDataSetChanged();
				emptyView.setVisibility(View.GONE);
				RefreshUtil.setRefreshing(swipeRefresh, true);
				lastId = -1;
				loadTasks();
			}
		}, 500);
	}

	@Override
	public String getActivityTitle() {
		if (QFlyApplication.getInstance().getRoleType() == UserModel.FARMER)
			return "我发布的任务";
			return getString(R.string.title_my_task);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleResponse(Message msg) {
		// Stops the refresh spinner before handling the result, whether the page is first, next or
		// empty.
		RefreshUtil.setRefreshing(swipeRefresh, false);
		BaseModel response = (BaseModel) msg.obj;
		switch (msg.what) {
		case 1:
			List<TaskModel> tasks = (List<TaskModel>) response.obj;
			// lastId of -1 marks a first-page reply, so earlier rows are discarded rather than
			// duplicated.
			if (lastId == -1) {
				taskList.clear();
			}
			if (tasks == null || tasks.isEmpty()) {
				// An empty reply on an empty list shows the empty view in state 2; otherwise rows
				// stay and the list is only told no more will come.
				if (taskList.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setState(2);
					taskListView.setNoData();
				} else {
					taskListView.setLoadFinished(false);
					emptyView.setVisibility(View.GONE);
				}
			} else {
				taskList.addAll(tasks);
				emptyView.setVisibility(View.GONE);
				// A full page of 20 passes true and a shorter one passes false; for example, 12
				// tasks mark the last page.
				if (tasks.size() == pageSize) {
					taskListView.setLoadFinished(true);
				} else {
					taskListView.setLoadFinished(false);
				}
				// Moves the cursor to the id of the last task received, so the next onLoad
				// continues from it.
				lastId = tasks.get(tasks.size() - 1).getId();
			}
			taskAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public boolean handleResponseError(Message msg) {
		RefreshUtil.setRefreshing(swipeRefresh, false);
		BaseModel response = (BaseModel) msg.obj;
		// Runs the base error handling first and returns its result, after updating this screen's
		// own views.
		boolean isHandled = super.handleResponseError(msg);
		switch (msg.what) {
		case 1:
			// With no rows, the empty view shows state 1 for a failed load; with rows, only the
			// load-more footer shows the failure.
			if (taskList.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setState(1);
				taskListView.setNoData();
			} else {
				taskListView.setLoadFailed();
			}
			break;
		}
		return isHandled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Only RESULT_OK replies act: request 1 and 2 each show their own toast, then initData
		// reloads from the first tab.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				showToast("指定飞手成功");
				break;
			case 2:
			 	showToast("支付尾款成功");
				break;
			}
			initData();
		}
	}

	/**
	 * An assign-pilot event rebuilds the tabs and reloads, so the list shows the changed task
	 * state.
	 */
	public void onEventMainThread(CommonEvent e) {
		switch (e.what) {
		case CommonEvent.ASSIGN_PILOT:
			initData();
			break;
		}
	}
}
