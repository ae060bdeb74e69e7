/*
 * Plain holder for an update's version label, notes, download URL and force flag.
 */
package com.brarilin.glt.widget.update;

/**
 * 版本更新的实体类
 */
public class AppUpdateDownInfo {
    public String version;
    public String description;
    public String downloadUrl;
    public boolean forceUpdate;

    public AppUpdateDownInfo() {
    }

}
