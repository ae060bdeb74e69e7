package com.brarilin.glt.eventbus;

/**
 * 检查版本更新EventBus.
 */
public class VersionEvent {
}
