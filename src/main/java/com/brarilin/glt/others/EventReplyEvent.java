package com.brarilin.glt.others;

/**
 * 事件核实回复成功
 */
public class EventReplyEvent {
}
