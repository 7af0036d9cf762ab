package com.dorrofen.arya.widget.dlg.bean;

import java.util.List;

/**
 * 城市选择*-*
 */
public class CitySelectBean {

    public Long id;// 地址ID
    public Long pId;// 所属城市ID
    public String level;// 等级
    public String name;// 名字
    public String sname;// 名字简写
    public String hot;// 是否为热门城市
    public String spelling;// 拼音
    /**
     * Each entry can hold its own child entries, so the same bean models every level of the city
     * tree; null means no children.
     */
    public List<CitySelectBean> childList;// 孩子数组

}
