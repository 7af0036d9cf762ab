/*
 * Keeps a caller-set title on a DatePickerDialog while the date changes, and labels the negative
 * button 取消.
 */
package com.dorrofen.arya.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * 系统日期选择框的包装：
 * <ul>
 * <li>setTitle 设置的标题（如"入职时间"）固定不变，滚动日期时不被换成日期文字；</li>
 * <li>取消键为中文"取消"。确定键由调用方用 setButton 自己设置并读取 getDatePicker() 的值。</li>
 * </ul>
 * theme 取 DatePickerDialog.THEME_* 或样式资源 id（调用方传 3 = THEME_HOLO_LIGHT）。
 */
public class MyDatePickerDialog extends DatePickerDialog {

    /** 调用方设置的标题；为空时沿用系统行为 */
    private CharSequence mFixedTitle;

    public MyDatePickerDialog(Context context, int theme, OnDateSetListener listener,
                              int year, int monthOfYear, int dayOfMonth) {
        super(context, theme, listener, year, monthOfYear, dayOfMonth);
        // 交给 DatePickerDialog.onClick 处理，仍走系统的 cancel 逻辑
        setButton(BUTTON_NEGATIVE, "取消", this);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Any call to setTitle, whoever makes it, overwrites mFixedTitle.
        mFixedTitle = title;
        super.setTitle(title);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
        // Saved before calling super: if super's handler calls setTitle, that call goes through
        // the override and would replace mFixedTitle with date text, so the saved title is put
        // back and shown again.
        CharSequence fixedTitle = mFixedTitle;
        super.onDateChanged(view, year, month, dayOfMonth);
        mFixedTitle = fixedTitle;
        if (mFixedTitle != null) {
            super.setTitle(mFixedTitle);
        }
    }
}
