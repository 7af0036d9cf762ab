/*
 * Builds the home tab: a title bar, an auto-scrolling advertisement banner with a page indicator,
 * a rotating text line and a grid of shortcut views that open feature screens. The view tree is
 * inflated once and reused each time the fragment's view is recreated, and advertisement data is
 * requested only on that first inflation. Ad results arrive through a listener callback and are
 * posted to the fragment's Handler before the adapter is fed, because the adapter also toggles
 * visibility of the banner area and placeholder image. All shortcuts except the Q&A one require a
 * signed-in user and otherwise open the login screen.
 */
package com.dorrofen.arya.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseFragment;
import com.dorrofen.arya.mgr.UmengManger;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.response.AdsList;
import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.ui.activity.main.api.MainModuleMgr;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialIntroActivity;
import com.dorrofen.arya.ui.activity.punch.PunchActivity;
import com.dorrofen.arya.ui.activity.qa.QaActivity;
import com.dorrofen.arya.ui.activity.salary.SalaryActivity;
import com.dorrofen.arya.ui.activity.schedul.SchedulActivity;
import com.dorrofen.arya.ui.activity.socialinsurance.SocialSecurityActivity;
import com.dorrofen.arya.ui.activity.user.UserLoginActivity;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.AutoScrollViewPager;
import com.dorrofen.arya.widget.AutoTextView;
import com.dorrofen.arya.widget.CirclePageIndicator;
import com.dorrofen.arya.widget.PageIndicator;
import com.dorrofen.arya.widget.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends BaseFragment implements View.OnClickListener {
    private View viewContent;
    private TitleBar titleBar;
    private AutoScrollViewPager viewPager;
    private PageIndicator mIndicator;
    private AutoViewPagerAdapter viewPagerAdapter;
    private ImageView defaultImg;
    private AutoTextView autoTextView;
    private View socialSecurity;
    private View salary;
    private View punchView;
    private View schedulView;
    private View applyView;
    private View searchView;
    private View viewpageLay;
    private Handler mhandler;

    {
        // The Handler binds to the Looper of the thread that constructs the fragment, so work
        // posted to it from the ads callback runs on that thread and can touch views there.
        mhandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflation and setup run only for the first call; later calls return the same cached
        // tree, so initView and initDate are not repeated when the fragment's view is rebuilt.
        if (viewContent == null) {
            viewContent = inflater.inflate(R.layout.fragment_home_page, null);
            initView();
            initDate();
        }
        // A view can have only one parent, so the cached tree is detached from the container it
        // was last attached to before being returned; re-adding it while still attached would
        // throw.
        ViewGroup parent = (ViewGroup) viewContent.getParent();
        if (parent != null) {
            parent.removeView(viewContent);
        }
        return viewContent;
    }

    private void initView() {
        titleBar = (TitleBar) viewContent.findViewById(R.id.homepage_title);
        titleBar.hideLeftSide();
        titleBar.setTitle("招才进宝");

        viewpageLay = viewContent.findViewById(R.id.homepage_viewpage_lay);
        // The banner area stays hidden and the placeholder image stays visible until setDatas
        // receives at least one picture.
        viewpageLay.setVisibility(View.GONE);

        viewPager = (AutoScrollViewPager) viewContent.findViewById(R.id.homepage_view_pager);
        viewPager.startAutoScroll();
        // Interval is in milliseconds, so pages advance every 15 seconds.
        viewPager.setInterval(15000);
        viewPager.setCycle(true);
        viewPagerAdapter = new AutoViewPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);
        defaultImg = (ImageView) viewContent.findViewById(R.id.homepage_viewpage_default_img);
        defaultImg.setVisibility(View.VISIBLE);

        mIndicator = (CirclePageIndicator) viewContent.findViewById(R.id.homepage_indicator);
        mIndicator.setViewPager(viewPager);
        autoTextView = (AutoTextView) viewContent.findViewById(R.id.auto_text_view);
        autoTextView.setText("亲，今天我们又更新了！");
        socialSecurity = viewContent.findViewById(R.id.homepage_social_security);
        socialSecurity.setOnClickListener(this);
        salary = viewContent.findViewById(R.id.homepage_salary);
        salary.setOnClickListener(this);
        punchView = viewContent.findViewById(R.id.homepage_punch);
        punchView.setOnClickListener(this);
        schedulView = viewContent.findViewById(R.id.homepage_schedul);
        schedulView.setOnClickListener(this);
        applyView = viewContent.findViewById(R.id.homepage_pay);
        applyView.setOnClickListener(this);
        searchView = viewContent.findViewById(R.id.homepage_qa);
        searchView.setOnClickListener(this);
    }


    /**
     * With no connection a toast is shown and no request is made; because this runs only on first
     * inflation, the banner keeps its placeholder for the life of this fragment instance.
     */
    private void initDate() {
        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
            UIUtil.showToast(getActivity(), "网络不可用，请检查网络");
            return;
        }
        MainModuleMgr.getInstance().getHomePageData(new MyQueryAdsListListener());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The Q&A entry is checked before the login gate, so it opens for signed-out users as
        // well.
        if (id == R.id.homepage_qa) {
            UmengManger.getInstance().onEvent("HOME_PAGE_EVENT", "homepage_qa");
            startActivity(new Intent(getActivity(), QaActivity.class));
        } else if (isLogin()) {
            if (id == R.id.homepage_social_security) {
                UmengManger.getInstance().onEvent("HOME_PAGE_EVENT", "homepage_social_security");
                startActivity(new Intent(getActivity(), SocialSecurityActivity.class));
            } else if (id == R.id.homepage_salary) {
                UmengManger.getInstance().onEvent("HOME_PAGE_EVENT", "homepage_salary");
                startActivity(new Intent(getActivity(), SalaryActivity.class));
            } else if (id == R.id.homepage_punch) {
                UmengManger.getInstance().onEvent("HOME_PAGE_EVENT", "homepage_punch");
                startActivity(new Intent(getActivity(), PunchActivity.class));
            } else if (id == R.id.homepage_schedul) {
                UmengManger.getInstance().onEvent("HOME_PAGE_EVENT", "homepage_schedul");
                startActivity(new Intent(getActivity(), SchedulActivity.class));
            } else if (id == R.id.homepage_pay) {
                UmengManger.getInstance().onEvent("HOME_PAGE_EVENT", "homepage_pay_social_security");
                startActivity(new Intent(getActivity(), PaymentSocialIntroActivity.class));
            }
        }

    }

    /**
     * Has a side effect: on a signed-out user it launches the login activity before returning
     * false, so callers only need to act on true.
     */
    private boolean isLogin() {
        if (UserManger.getInstance().isLogin()) {
            return true;
        } else {
            startActivity(new Intent(getActivity(), UserLoginActivity.class));
            return false;
        }
    }


    /**
     * Serves one ImageView per entry in datas; isDefault decides whether entries are read as
     * drawable resource ids or as image URLs for all pages at once.
     */
    class AutoViewPagerAdapter extends PagerAdapter {
        private List<String> datas = new ArrayList<>();
        private boolean isDefault;

        public void setDatas(List<String> imgs, boolean isDefault) {
            this.isDefault = isDefault;
            this.datas.clear();
            // A null or empty list leaves datas cleared and the visibility of the banner and
            // placeholder unchanged, so the count drops to zero.
            if (imgs != null && imgs.size() > 0) {
                this.datas.addAll(imgs);
                viewpageLay.setVisibility(View.VISIBLE);
                defaultImg.setVisibility(View.GONE);
            }
            // Called even for an empty list so the pager and indicator pick up the new count.
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the ImageView that instantiateItem added and returned for this page.
            container.removeView((View) object);


        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new ImageView is built for every page the pager requests; nothing is reused
            // between positions.
            ImageView imageView = new ImageView(getActivity());
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);
            // In default mode each entry must be a decimal resource id string, such as the text
            // form of an R.drawable value; any other text makes Integer.parseInt throw.
            if (isDefault) {
                imageView.setImageResource(Integer.parseInt(datas.get(position)));
            } else {
                ImageLoader.getInstance().displayImage(datas.get(position), imageView);
            }
            ((ViewPager) container).addView(imageView);
            // The view itself is the page key, which is why isViewFromObject compares the two by
            // identity.
            return imageView;
        }
    }

    /**
     * Turns a successful ads response into a list of picture URLs for the banner.
     */
    class MyQueryAdsListListener implements MainModuleMgr.QueryAdsListListener {
        @Override
        public void onGetAdsList(final HttpResponse<AdsList> result) {
            // The response is handled through mhandler so the adapter and the views it toggles are
            // changed on the Handler's thread.
            mhandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only a non-null response whose code equals "1000" and that holds at least
                    // one ad updates the banner; any other outcome leaves the placeholder in
                    // place.
                    if (result!=null &&"1000".equals(result.getCode())){
                        if (result.getResult()!=null && result.getResult().size()>0){
                            List<String> list = new ArrayList<String>();
                            for (AdsList.Ads ads :result.getResult()){
                                list.add(ads.getPicUrl());
                            }
                            // false because these entries are URLs that ImageLoader downloads
                            // rather than resource ids.
                            viewPagerAdapter.setDatas(list,false);
                        }
                    }
                }
            });
        }
    }
}
