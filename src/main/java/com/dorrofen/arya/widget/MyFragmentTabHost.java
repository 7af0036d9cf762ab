/*
 * Copyright (C) 2012 The Android Open Source Project
 *
 * Licensed under the Apache License, Version 2.0 (the "License");
 * you may not use this file except in compliance with the License.
 * You may obtain a copy of the License at
 *
 *      http://www.apache.org/licenses/LICENSE-2.0
 *
 * Unless required by applicable law or agreed to in writing, software
 * distributed under the License is distributed on an "AS IS" BASIS,
 * WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.
 * See the License for the specific language governing permissions and
 * limitations under the License.
 */

package com.dorrofen.arya.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * 主页底部 Tab 用的 TabHost，改自 support-v4 的 FragmentTabHost：
 * 切换 Tab 时隐藏/显示 Fragment（hide/show），而不是 detach/attach，
 * 所以各 Tab 的页面只建一次，切回来时保留原来的视图和滚动位置。
 * 布局里要有 @android:id/tabhost（本控件）、@android:id/tabs、@android:id/tabcontent，
 * Fragment 放进 setup 传入的容器（如 realtabcontent）。
 */
public class MyFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    /**
     * Holds one entry per added tab in the order added; doTabChanged looks tabs up here by tag.
     */
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private TabHost.OnTabChangeListener mOnTabChangeListener;
    /**
     * The tab whose fragment is currently shown; doTabChanged hides this fragment when another tab
     * is selected.
     */
    private TabInfo mLastTab;
    /**
     * True between attach and detach; while false, tab changes only update the tab widget and
     * fragments are synced on the next attach.
     */
    private boolean mAttached;

    /**
     * Binds a tab tag to a fragment class and its arguments; fragment stays null until it is
     * created or found by tag in the FragmentManager.
     */
    static final class TabInfo {
        private final String tag;
        private final Class<?> clss;
        private final Bundle args;
        private Fragment fragment;

        TabInfo(String _tag, Class<?> _class, Bundle _args) {
            tag = _tag;
            clss = _class;
            args = _args;
        }
    }

    /**
     * Tab 的内容区不用 TabHost 自己的，给一个空 View 占位
     */
    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * Adds the current tab tag to the state TabHost saves, so the selection can be restored by
     * tag.
     */
    static class SavedState extends BaseSavedState {
        String curTab;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            curTab = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(curTab);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered on super so the host always receives tab changes; the public setter below
        // only stores the caller's listener, which onTabChanged calls after the fragments are
        // switched.
        super.setOnTabChangedListener(this);
    }

    /**
     * 准备 TabHost：Fragment 由 manager 放进 containerId 容器
     */
    public void setup(Context context, FragmentManager manager, int containerId) {
        // TabHost.setup() 会找 @android:id/tabs 和 @android:id/tabcontent
        super.setup();
        // Must run before addTab, which uses mContext for the placeholder factory and
        // mFragmentManager to look up fragments.
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
        // TabHost.setup() 里没有设置 id 时补上
        if (getId() == View.NO_ID) {
            setId(android.R.id.tabhost);
        }
    }

    @Override
    public void setOnTabChangedListener(TabHost.OnTabChangeListener l) {
        mOnTabChangeListener = l;
    }

    /**
     * 加一个 Tab，内容是 clss 的 Fragment（第一次选中时才创建）
     */
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        // TabHost needs content for every spec; the empty placeholder leaves the real page to the
        // fragment container.
        tabSpec.setContent(new DummyTabFactory(mContext));
        String tag = tabSpec.getTag();

        TabInfo info = new TabInfo(tag, clss, args);

        // Only while attached: before attach, onAttachedToWindow matches fragments to tabs itself.
        if (mAttached) {
            // 恢复状态时 Fragment 可能已经存在，先藏起来
            info.fragment = mFragmentManager.findFragmentByTag(tag);
            if (info.fragment != null && !info.fragment.isHidden()) {
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                ft.hide(info.fragment);
                ft.commit();
            }
        }

        mTabs.add(info);
        // mTabs is filled first because adding the first tab to TabHost can select it and fire
        // onTabChanged, which looks the tab up in mTabs.
        addTab(tabSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Needs at least one added tab with this tag; otherwise doTabChanged below throws
        // IllegalStateException.
        String currentTab = getCurrentTabTag();

        // 已有的 Fragment 与 Tab 对上，不是当前 Tab 的藏起来
        FragmentTransaction ft = null;
        for (int i = 0; i < mTabs.size(); i++) {
            TabInfo tab = mTabs.get(i);
            // Fragments the FragmentManager already holds, for example after recreation, are found
            // by tag and reused instead of being added again.
            tab.fragment = mFragmentManager.findFragmentByTag(tab.tag);
            if (tab.fragment != null) {
                if (tab.tag.equals(currentTab)) {
                    // Marking the current tab as last makes doTabChanged leave its fragment
                    // untouched.
                    mLastTab = tab;
                } else if (!tab.fragment.isHidden()) {
                    if (ft == null) {
                        ft = mFragmentManager.beginTransaction();
                    }
                    ft.hide(tab.fragment);
                }
            }
        }

        mAttached = true;
        // Shares one transaction with the hides above; if the current tab has no fragment yet,
        // doTabChanged creates and adds it.
        ft = doTabChanged(currentTab, ft);
        if (ft != null) {
            ft.commit();
            // Runs the transaction at once so the fragments exist before the first layout rather
            // than on a later pass.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.curTab = getCurrentTabTag();
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Selecting the saved tag goes through onTabChanged, which shows that tab's fragment when
        // attached.
        setCurrentTabByTag(ss.curTab);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Fragment transactions happen only while attached; the caller's listener is told either
        // way.
        if (mAttached) {
            FragmentTransaction ft = doTabChanged(tabId, null);
            if (ft != null) {
                ft.commit();
            }
        }
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }

    private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
        TabInfo newTab = null;
        // No break: with duplicate tags the last matching tab wins.
        for (int i = 0; i < mTabs.size(); i++) {
            TabInfo tab = mTabs.get(i);
            if (tab.tag.equals(tabId)) {
                newTab = tab;
            }
        }
        // Thrown for a tag that was never added through addTab(TabSpec, Class, Bundle).
        if (newTab == null) {
            throw new IllegalStateException("No tab known for tag " + tabId);
        }
        // Selecting the tab already shown changes nothing and returns ft as given, which may be
        // null.
        if (mLastTab != newTab) {
            if (ft == null) {
                ft = mFragmentManager.beginTransaction();
            }
            if (mLastTab != null && mLastTab.fragment != null) {
                ft.hide(mLastTab.fragment);
            }
            if (newTab.fragment == null) {
                // Created on first selection from the class name and args, and added under the tab
                // tag so findFragmentByTag finds it later.
                newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
                ft.add(mContainerId, newTab.fragment, newTab.tag);
            } else {
                ft.show(newTab.fragment);
            }
            mLastTab = newTab;
        }
        return ft;
    }
}
