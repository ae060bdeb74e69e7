package com.brarilin.glt.ui.event;

/**
 * 退出登录通知
 */
public class LogoutEvent {
}
