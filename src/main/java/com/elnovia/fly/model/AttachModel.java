/*
 * Serializable bean for one attached service entry, holding an id, a service name, a task type and
 * a deletion flag behind getters and setters that store values without checks.
 */
package com.elnovia.fly.model;

import java.io.Serializable;

public class AttachModel implements Serializable {
    /**
     *  "id": 1,
     "serviceName": "植保",
     "taskType": 0,
     "isDeleted": 0
     * */
    private long id;
    private int taskType;
    private String serviceName;
    /**
     * Kept as an int rather than a boolean; setIsDeleted stores whatever value it is given.
     */
    private int isDeleted;

    public long getId() {
        return id;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }
}
