/*
 * Shows the common-questions screen as one ViewPager tab per question category, with
 * TabPageIndicator drawing the tab strip. TabPageIndicatorAdapter makes a QaItemFragment for each
 * position and passes the category number from TITLE_TYPE under the argument key qa_title_type.
 * The tab label comes from TITLE at the same index.
 */
package com.dorrofen.arya.ui.activity.qa;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.ui.fragment.qa.QaItemFragment;
import com.dorrofen.arya.widget.TabPageIndicator;
import com.dorrofen.arya.widget.TitleBar;

public class QaNewActivity extends BaseActivity {

    private TitleBar titleBar;
    private TabPageIndicator tabPageIndicator;
    private ViewPager viewPager;

    private final static String[] TITLE = {"全部", "社保", "公积金", "医疗", "工伤", "失业", "生育", "养老"};
    /**
     * Parallel to TITLE by index, so both arrays must keep the same length and order; e.g.
     * position 2, "公积金", sends type 7, not 2.
     */
    private final static Integer[] TITLE_TYPE = {0, 1, 7, 2, 3, 4, 5, 6};

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_new_layout);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.qa_title);
        titleBar.setTitle("常见问题");
        titleBar.setLeftClickFinish(this);
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.qa_viewpager);
        viewPager.setAdapter(adapter);
        tabPageIndicator = (TabPageIndicator) findViewById(R.id.qa_indicator);
        tabPageIndicator.setViewPager(viewPager);
    }

    class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new QaItemFragment();
            Bundle args = new Bundle();
            args.putInt("qa_title_type", TITLE_TYPE[position]);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside TITLE; with getCount equal to TITLE.length it
            // never wraps.
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }
    }

}
