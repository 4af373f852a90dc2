/*
 * Lists tasks from the task hall with paging and a header of filters: task type, reset, work area
 * and status. loadTasks posts page, status and jobAddress with a fixed type of 10. The answer
 * tagged 256 replaces the list on page 1 and appends to it otherwise. Area data comes from the
 * application cache or from a request tagged 258, whose answer also builds the CityPickerHelper.
 * Every filter change and pull-to-refresh resets page to 1 before reloading; load-more increments
 * it.
 */
package com.elnovia.fly.module.main;

import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.elnovia.fly.QFlyApplication;
import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.base.BaseFragment;
import com.elnovia.fly.util.RefreshUtil;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.CityModel;
import com.elnovia.fly.model.TaskModel;
import com.elnovia.fly.module.pilot.adapter.PilotTaskAdapter;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;
import com.elnovia.fly.widget.LoadMoreListView;
import com.elnovia.fly.widget.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.task_center_fragment)
public class TaskCenterFragment extends BaseFragment {
    @ViewInject(R.id.task_list)
    LoadMoreListView taskList;

    @ViewInject(R.id.task_swipe)
    MySwipeRefreshLayout swipeRefresh;

    private CityModel cityModel;
    CityPickerHelper cityHelper;

    private PilotTaskAdapter adapter;
    /**
     * 1-based; handleResponse clears the list when the answer is for page 1.
     */
    private int page = 1;
    /**
     * Compared with the size of each returned page to tell whether more pages may follow.
     */
    private int pageSize = 10;
    private ArrayList<TaskModel> tasks = new ArrayList<>();

    private ImageView typeIcon;
    private TextView defaultTv;

    private CheckBox enrollCheck;
    private CheckBox copCheck;

    /**
     * 0 is the all entry of StatusPickerHelper.
     */
    private int status = 0;
    /**
     * Null until an area is chosen or filters are reset; sent with every task request.
     */
    private String jobAddress;

    /**
     * Needs the header views found by initData; calling it earlier would dereference null fields.
     */
    private void bindListeners() {
        typeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskTypeHelper.getInstance(getContext()).show(10);
            }
        });
        defaultTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFilters();
            }
        });
        copCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The area picker opens only once area rows exist and the helper has been built,
                // either in initData or on the 258 answer. It is anchored to the status checkbox.
                if (cityModel.rows.size() != 0) {
                    if (cityHelper != null) {
                        cityHelper.show(enrollCheck, cityModel);
                        cityHelper.setListener(new CityPickerHelper.CitySelectListener() {
                            @Override
                            public void onDismissed(int flag) {
                                copCheck.setChecked(false);
                            }

                            @Override
                            public void onCitySelected(String cityAndCode) {
                                if (TextUtils.isEmpty(cityAndCode)) {
                                    copCheck.setText("作业地区");
                                } else {
                                    // The picker's string is split on '-' and its third part
                                    // becomes the label. For a-b-c the checkbox shows c, and the
                                    // whole string is sent as jobAddress.
                                    copCheck.setText(cityAndCode.split("-")[2]);
                                }
                                jobAddress = cityAndCode;
                                page = 1;
                                loadTasks();
                                cityHelper.dismiss();
                            }
                        });
                    }
                }
            }
        });
        enrollCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens with the current status preselected; the listener set next is read when a
                // row is picked.
                StatusPickerHelper.getInstance(getActivity()).show(enrollCheck, status);
                StatusPickerHelper.getInstance(getActivity()).setListener(new StatusPickerHelper.StatusSelectListener() {
                    @Override
                    public void onDismissed(int flag) {
                        enrollCheck.setChecked(false);
                    }

                    @Override
                    public void onStatusSelected(int code, String statusName) {
                        // Picking the status already in force changes nothing and sends no
                        // request.
                        if (status != code) {
                            status = code;
                            enrollCheck.setText(statusName);
                            page = 1;
                            loadTasks();
                        }
                    }
                });
            }
        });
        taskList.setOnLoadListener(new LoadMoreListView.OnLoadListener() {
            @Override
            public void onLoad(LoadMoreListView v) {
                page++;
                loadTasks();
            }
        });
    }

    /**
     * Clears both filters and their labels, then reloads page 1.
     */
    private void resetFilters() {
        page = 1;
        status = 0;
        jobAddress = "";
        copCheck.setText("作业地区");
        enrollCheck.setText("全部");
        loadTasks();
    }

    @Override
    public void initData() {
        adapter = new PilotTaskAdapter((BaseActivity) getActivity(), tasks, 0, 0);
        // head view
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.task_header_item, null);
        typeIcon = (ImageView) findView(headerView, R.id.task_head_type_iv);
        defaultTv = (TextView) findView(headerView, R.id.task_head_default);
        copCheck = (CheckBox) findView(headerView, R.id.task_head_cop);
        enrollCheck = (CheckBox) findView(headerView, R.id.task_head_enroll);

        // The header is added before setAdapter, because ListView on Android releases before 4.4
        // accepts header views only before its adapter is set.
        taskList.addHeaderView(headerView);
        taskList.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadTasks();
            }
        });
        bindListeners();

        // refreshAll runs loadCityData, which leaves cityModel non-null, before the check below
        // reads it. If the cache had usable rows the picker is built here; otherwise the 258
        // answer builds it.
        refreshAll();

        if (cityModel.rows.size() > 0) {
            cityHelper = new CityPickerHelper(getContext(), cityModel);
        }
    }

    private void refreshAll() {
        RefreshUtil.setRefreshing(swipeRefresh, true);
        loadCityData();
        loadTasks();
    }

    public void loadTasks() {
        RefreshUtil.setRefreshing(swipeRefresh, true);
        QFlyParams params = new QFlyParams("https://api.service.example/api/route/task/manage/task/hall");
        params.addParameter("page", page);
        params.addParameter("status", status);
        params.addParameter("jobAddress", jobAddress);
        params.addParameter("type", 10);
        params.post(new QFlyCallback(this, 256, new TypeToken<ArrayList<TaskModel>>() {
        }.getType()));
    }

    public void loadCityData() {
        this.cityModel = QFlyApplication.getInstance().getCity();
        // The cache counts only with more than one row; otherwise a fresh empty model is filled by
        // the 258 answer.
        if (cityModel == null || cityModel.rows == null || cityModel.rows.size() <= 1) {
            cityModel = new CityModel();
            QFlyParams params = new QFlyParams("https://api.service.example/api/route/task/manage/taskArea/queryAllJson");
            params.post(new QFlyCallback(this, 258, new TypeToken<ArrayList<CityModel.ProvinceBean>>() {
            }.getType()));
        }
    }

    @Override
    public void handleResponse(Message msg) {
        // Any answer stops the spinner, including one for the area request.
        RefreshUtil.setRefreshing(swipeRefresh, false);
        BaseModel model = (BaseModel) msg.obj;
        switch (msg.what) {
            case 256:
                List<TaskModel> dataTask = (List<TaskModel>) model.obj;
                if (page == 1) {
                    tasks.clear();
                }
                // An empty page calls setNoData and leaves the list as it stands, already cleared
                // if it was page 1.
                if (dataTask == null || dataTask.isEmpty()) {
                    taskList.setNoData();
                } else {
                    tasks.addAll(dataTask);
                    // A full page of 10 passes true to setLoadFinished, a shorter one false.
                    if (dataTask.size() == pageSize) {
                        taskList.setLoadFinished(true);
                    } else {
                        taskList.setLoadFinished(false);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case 258:
                ArrayList<CityModel.ProvinceBean> data = (ArrayList<CityModel.ProvinceBean>) model.obj;
                // A placeholder province with id -100 and the area checkbox's default text goes
                // first, ahead of the server's rows.
                this.cityModel.rows.add(new CityModel.ProvinceBean(-100, "作业地区"));
                this.cityModel.rows.addAll(data);

                // 缓存
                CityModel.setCityMode(this.cityModel);
                // 创建地区选择器
                if (cityHelper == null) {
                    // Built only once; if initData already built it from the cache, the existing
                    // picker is kept.
                    this.cityHelper = new CityPickerHelper(getContext(), this.cityModel);
                }
                break;
        }
    }

    /**
     * Stops the spinner on any failed request and leaves the rest to BaseFragment.
     */
    @Override
    public boolean handleResponseError(Message msg) {
        RefreshUtil.setRefreshing(swipeRefresh, false);
        switch (msg.what) {
            default:
                return super.handleResponseError(msg);
        }
    }

}
