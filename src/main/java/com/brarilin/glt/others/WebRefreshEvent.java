/*
 * Carries a message together with a request to reload the map web page.
 */
package com.brarilin.glt.others;

/**
 * 通知地图网页刷新
 */
public class WebRefreshEvent {
    public String msg;

    public WebRefreshEvent(String msg) {
        this.msg = msg;
    }
}
