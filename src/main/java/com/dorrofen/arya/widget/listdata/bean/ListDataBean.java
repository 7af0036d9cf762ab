/*
 * A plain serializable data holder for one selectable list entry, with an optional nested list
 * that forms a tree.
 */
package com.dorrofen.arya.widget.listdata.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 通用列表选择界面的一项：code 为提交用的编码，name 为显示文字，children 为下一级（可为空）。
 * 整个列表以 ArrayList 放进 Intent（list_datas_intent），选中项以 select_item_intent 返回，所以需可序列化；
 * children 赋值时请用 ArrayList 等可序列化的 List。
 */
public class ListDataBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String code;
    public String name;
    public List<ListDataBean> children;
}
