/*
 * Shows the user's messages in a list that is filled page by page from the message query endpoint.
 * Each load asks for pageSize items starting after lastMessageId, and each non-empty reply is
 * appended to messages and moves that cursor to the last item's id. Scrolling to the footer loads
 * the next page, pull-to-refresh clears the list and resets the cursor to 0 first, and the empty
 * view's button retries. initData must build the adapter before the listeners are set and the
 * first load starts, because both the refresh listener and the reply handler call
 * adapter.notifyDataSetChanged.
 */
package com.elnovia.fly.module.messagecenter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.elnovia.fly.R;
import com.elnovia.fly.base.BaseActivity;
import com.elnovia.fly.util.RefreshUtil;
import com.elnovia.fly.model.BaseModel;
import com.elnovia.fly.model.MessageItemInfo;
import com.elnovia.fly.module.messagecenter.adapter.MessageAdapter;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.QFlyParams;
import com.elnovia.fly.widget.EmptyViewLayout;
import com.elnovia.fly.widget.LoadMoreListView;
import com.elnovia.fly.widget.MySwipeRefreshLayout;
import com.elnovia.fly.widget.horizontallistview.AdapterView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.message_center_activity)
public class MessageCenterActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.lmlv_list)
    LoadMoreListView listView;
    @ViewInject(R.id.msrl_refresh)
    MySwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.evl_empty_view)
    EmptyViewLayout emptyView;

    private MessageAdapter adapter;
    /**
     * Request code for every message query; handleResponse only acts on this value.
     */
    private final int loadCode = 0x01;
    private final int refreshCode = 0x02;
    /**
     * The list the adapter is built over; replies are appended to it and refresh clears it.
     */
    private List<MessageItemInfo> messages = new ArrayList<>();
    /**
     * Sent as num; compared with the reply's size to decide what to pass to setLoadFinished.
     */
    private int pageSize = 20;
    /**
     * Cursor sent as start; 0 means start from the beginning and it then holds the id of the last
     * message received.
     */
    private long lastMessageId;

    private void setListeners() {
        listView.setOnLoadListener(new LoadMoreListView.OnLoadListener() {
            @Override
            public void onLoad(LoadMoreListView listView) {
                // Asks for the next page from the current cursor, keeping what is already listed.
                loadMessages();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied and the adapter told before the cursor resets, so old rows
                // are gone before the first page is appended again.
                messages.clear();
                adapter.notifyDataSetChanged();
                //重置最后一个消息ID
                lastMessageId = 0;
                loadMessages();
            }
        });
        emptyView.setButtonClickListener(new EmptyViewLayout.OnButtonClickListener() {
            @Override
            public void onButtonClick(View v, int evt) {
                // Hides the empty view, shows the refresh spinner again and loads again.
                emptyView.setVisibility(View.GONE);
                RefreshUtil.setRefreshing(refreshLayout, true);
                loadMessages();
            }
        });
    }

    public static void start(Context context) {
        Intent it = new Intent(context, MessageCenterActivity.class);
        context.startActivity(it);
    }

    /**
     * Turns the spinner on for every load, including footer loads, and handleResponse or
     * handleResponseError turns it off again.
     */
    private void loadMessages() {
        RefreshUtil.setRefreshing(refreshLayout, true);
        QFlyParams params = new QFlyParams("https://api.service.example/api/message/query");
        params.addParameter("isRead", 2);
        params.addParameter("num", pageSize);
        params.addParameter("start", lastMessageId);
        // The TypeToken lets the callback parse the reply as an ArrayList of MessageItemInfo,
        // which handleResponse casts back out of baseModel.obj.
        params.post(new QFlyCallback(this, loadCode, new TypeToken<ArrayList<MessageItemInfo>>() {
        }.getType()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public String getActivityTitle() {
        return getString(R.string.message_center);
    }

    @Override
    public void handleResponse(Message msg) {
        // The base class handles the reply first; the spinner is then stopped for any request
        // code.
        super.handleResponse(msg);
        RefreshUtil.setRefreshing(refreshLayout, false);
        // Cast before the switch; a null list is treated like an empty one below.
        List<MessageItemInfo> messageList = (List<MessageItemInfo>) ((BaseModel) msg.obj).obj;
        switch (msg.what) {
            case loadCode:
                // An empty reply with nothing listed shows the empty view in state 2; either way
                // it ends the footer loading state.
                if (messageList == null || messageList.isEmpty()) {
                    // Once earlier pages are listed, an empty reply keeps them on screen and only
                    // changes the footer.
                    if (messages.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setState(2);
                    }
                    listView.setNoData();
                } else {
                    emptyView.setVisibility(View.GONE);
                    messages.addAll(messageList);
                    //获取列表中的最后一个记录
                    lastMessageId = messageList.get(messageList.size() - 1).getMessageId();
                    // Example with pageSize 20: a reply of 20 items calls setLoadFinished(true)
                    // and a reply of 7 calls setLoadFinished(false).
                    if (messageList.size() == pageSize) {//判断是否还有更多，规则:如果返回的数据小于每页大小的话就代表没有更多了
                        listView.setLoadFinished(true);
                    } else {
                        listView.setLoadFinished(false);
                    }
                }
                // Called for both branches so the list redraws whether items were appended or not.
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public boolean handleResponseError(Message msg) {
        // Stops the spinner so a failed load does not stay in the refreshing state; the base class
        // then handles the error.
        RefreshUtil.setRefreshing(refreshLayout, false);
        return super.handleResponseError(msg);
    }


    @Override
    public void initData() {
        // The adapter gets the messages list, which later replies are appended to before
        // notifyDataSetChanged is called.
        adapter = new MessageAdapter(this, messages, R.layout.message_center_item);
        listView.setAdapter(adapter);
        setListeners();
        loadMessages();
    }
}
