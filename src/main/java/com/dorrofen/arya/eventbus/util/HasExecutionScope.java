package com.dorrofen.arya.eventbus.util;

/**
 * EventBus用来包装扩展一个事件事件的接口，保存与这个Event执行相关的数据
 */
public interface HasExecutionScope {

    /**
     * 返回这个Event的执行事件数据，比如当前context线程的优先级和关联的参数,
     */
    public Object getExecutionScope();

    /**
     * EventBus用来设置 相关数据，比如当前context线程的优先级和关联的参数,
     * @param scope 相关数据，比如当前context线程的优先级和关联的参数
     */
    public void setExecutionScope(Object scope);

}
