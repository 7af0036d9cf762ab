/*
 * Plain mutable holder for one SMS: its direction, address and body text.
 */
package com.dorrofen.arya.eventbus.bean;

/**
 * SMS 广播事件（可供使用EventBus的类完成输入，输出短信的管理）
 */
public class SmsEvent {

    public enum SmsType {
        IN,
        OUT
    }

    public SmsType type;
    public String addr = "";
    public String body = "";
}
