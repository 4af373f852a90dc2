/*
 * Serializable carrier for an update description: its text, download address, version string and
 * an int flag for forced upgrade, with plain accessors.
 */
package com.elnovia.fly.model;

import java.io.Serializable;

public class UpdateInfo implements Serializable{
    /**
     * Fixed serialization id; if it changes, Java serialization rejects previously serialized
     * instances.
     */
    private static final long serialVersionUID = -6066738062075041743L;

    private String desc;
    private String downloadUrl;
    // 强制更新
    private int forceUpgrade;
    private String version;

    public String getDesc() {
        return desc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * Returned as a raw int; the class gives its values no meaning.
     */
    public int getForceUpgrade() {
        return forceUpgrade;
    }

    public String getVersion() {
        return version;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setForceUpgrade(int forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
