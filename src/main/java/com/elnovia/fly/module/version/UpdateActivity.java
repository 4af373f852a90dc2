/*
 * Uses the update layout, but as soon as initData runs it registers itself as an ExitManager exit
 * listener and asks ExitManager to exit the app. Its finishAfterDelay callback then closes this
 * activity through a Handler post delayed by 10 ms.
 */
package com.elnovia.fly.module.version;

import android.os.Handler;
import android.os.Message;

import com.elnovia.fly.R;
import com.elnovia.fly.manager.ExitManager;
import com.elnovia.fly.base.BaseActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.update_activity)
public class UpdateActivity extends BaseActivity implements ExitManager.ExitListener
{
    @Override
    public void handleResponse(Message msg) {

    }

    @Override
    public void initData()
    {
        // The listener is added before exitApp is called, so it is already registered when the
        // exit is requested.
        ExitManager.getInstance().addExitListener(this);
        ExitManager.getInstance().exitApp(this);
    }

    @Override
    public void finishAfterDelay()
    {
        // The Handler binds to the calling thread's Looper, so finish runs 10 ms later on that
        // thread rather than inside the listener callback.
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                UpdateActivity.this.finish();
            }
        },10);
    }
}
