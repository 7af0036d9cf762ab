package com.dorrofen.arya.ui.activity.property.bean;

import java.io.Serializable;

/**
 * Serializable so it can travel through Intent extras to the edit screen and back in the result
 * Intent.
 */
public class PropertyBean implements Serializable {

    public int id; // 需要编辑的字段序号
    public String title; // 需要编辑的字段名称
    public String content; // 需要编辑的字段内容
    public int maxLong; // 需要编辑的字段最大长度
    public String type; // 类型，如果为PHONE 则为手机号码
    public String checkFlag; // 0：不校验；1：校验

}
