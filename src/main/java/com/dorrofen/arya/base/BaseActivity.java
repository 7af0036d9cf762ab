/*
 * Base Activity that records itself as mContext and reports every Activity start to the push
 * manager.
 */
package com.dorrofen.arya.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dorrofen.arya.push.BumuPushManger;

/**
 * 所有界面的基类（support-v4 FragmentActivity，子类会用到 getSupportFragmentManager）。
 */
public class BaseActivity extends FragmentActivity {

    /** 当前界面自身，供子类作为 Context 使用 */
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it is already set if anything reached from the
        // superclass call uses it.
        mContext = this;
        super.onCreate(savedInstanceState);
        // 推送统计：每个界面启动时告知推送服务
        BumuPushManger.getInstance().handleActivityStart(this);
    }
}
