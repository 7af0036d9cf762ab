/*
 * Holds a request code and the extra key under which PropertyEditActivity reads and returns its
 * bean.
 */
package com.dorrofen.arya.ui.activity.property.constant;

public class PropertyConstant {

    public static final int REQUESTCODE_EDITTEXT_01 = 1001;// 修改字段
    public static final String PROPERTY_BEAN_INTENT = "property_bean_intent";// 可填写字段对象

}
