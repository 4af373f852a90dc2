/*
 * QFlyCallback for task details that decodes data into the caller's Type, using a Gson that can
 * also read DataTime and TaskStatus values through their registered adapters.
 */
package com.elnovia.fly.net.mission;

import com.google.gson.GsonBuilder;
import com.elnovia.fly.model.TaskStatus;
import com.elnovia.fly.model.convert.DataTime;
import com.elnovia.fly.model.convert.DataTimeTypeAdapter;
import com.elnovia.fly.model.convert.TaskStatusTypeAdapter;
import com.elnovia.fly.net.QFlyCallback;
import com.elnovia.fly.net.ResponseObserver;

import java.lang.reflect.Type;

public class TaskDetailCallback extends QFlyCallback {
    public TaskDetailCallback(ResponseObserver responseObserver, int msgWhat, Type type) {
        super(responseObserver, msgWhat, type);
    }

    @Override
    protected GsonBuilder initGson() {
        GsonBuilder gsonBuilder = super.initGson();
        // The adapters are added to the builder returned by super, which keeps any base settings;
        // onSuccess creates the Gson only after this method returns.
        gsonBuilder.registerTypeAdapter(DataTime.class, new DataTimeTypeAdapter());
        gsonBuilder.registerTypeAdapter(TaskStatus.class, new TaskStatusTypeAdapter());
        return gsonBuilder;
    }
}
