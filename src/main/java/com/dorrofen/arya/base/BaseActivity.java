package com.dorrofen.arya.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类（support-v4 FragmentActivity，子类会用到 getSupportFragmentManager）。
 */
public class BaseActivity extends FragmentActivity {

    /** 当前界面自身，供子类作为 Context 使用 */
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
    }
}
