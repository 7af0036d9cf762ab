package com.dorrofen.arya.widget.dlg.bean;

/**
 * 一个标准的滚动CELL单位*-*
 */
public class OneWheelBean {

    /**
     * Carries both the server code and a local display name, so a selection maps back to server
     * data.
     */
    public String tag;// 标签
    public String code;// 服务端数据Code
    public String name;// 本地Name
}
