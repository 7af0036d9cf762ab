/*
 * Launch screen that shows either a three-page swipe guide or a short splash before opening
 * MainActivity. onCreate picks one of three layouts. The guide (fun2) shows when the activity is
 * started with the new_fun_flag extra, or when the stored welcome_first_flag differs from
 * BumuCenterMgr.getCurrentCode. Otherwise a splash shows (fun3 when online config welcome_new_year
 * is "new_year", else fun1) and MainActivity opens after 1500 ms. Leaving the guide, by the last
 * page's button or a left swipe on the last page, stores the current code so the guide is skipped
 * next time. If new_fun_flag is set, leaving the guide only finishes the activity. A background
 * thread meanwhile seeds default messages and the city table.
 */
package com.dorrofen.arya.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.database.CityBean;
import com.dorrofen.arya.database.PushMessageBean;
import com.dorrofen.arya.database.mgr.CityDbManger;
import com.dorrofen.arya.database.mgr.PushMsgDbManger;
import com.dorrofen.arya.mgr.BumuCenterMgr;
import com.dorrofen.arya.mgr.UmengManger;
import com.dorrofen.arya.ui.activity.enterprise.api.EnterpriseModuleMgr;
import com.dorrofen.arya.ui.activity.main.MainActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.api.PaymentSocialModuleMgr;
import com.dorrofen.arya.util.ReadAssets;
import com.dorrofen.arya.util.SimplePreference;
import com.dorrofen.arya.widget.CirclePageIndicator;
import com.dorrofen.arya.widget.dlg.bean.CitySelectBean;
import com.dorrofen.arya.widget.viewpage.DepthPageTransformer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WelcomeActivity extends BaseActivity implements View.OnTouchListener{
    private ViewPager viewPager;
    private AutoViewPagerAdapter madapter;
    private CirclePageIndicator mIndicator;
    /**
     * Guide pages; onTouch treats index size()-1 as the last page, which is index 2 with the three
     * pages built in getViewPagerData.
     */
    private List<View> viewPagerData = new ArrayList<View>();

    /**
     * X of the latest ACTION_DOWN, in pixels, used by ACTION_MOVE to measure how far the finger
     * has moved left.
     */
    private int lastX;
    private View fun1_lay;
    private View fun2_lay;
    private View fun3_lay;
    /**
     * Set only from the launching intent's extra; when true, leaving the guide neither saves
     * welcome_first_flag nor starts MainActivity.
     */
    private boolean new_fun_flag=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);

        // Requests the online config update before the welcome_new_year parameter is read further
        // down.
        umengFun();//友盟的相关操作
        // Must run before the branch below, which dereferences the three layout fields that
        // initView assigns.
        initView();
        initDefaultData();
        insertCity();
        Intent intent = getIntent();
        if(null!=intent && intent.hasExtra("new_fun_flag")&& intent.getBooleanExtra("new_fun_flag",false)){
            //THE NEW FUN SHOW IN IT
            fun2_lay.setVisibility(View.VISIBLE);
            fun1_lay.setVisibility(View.GONE);
            fun3_lay.setVisibility(View.GONE);
            new_fun_flag=intent.getBooleanExtra("new_fun_flag",false);
        }else{
            // Reads 0 when nothing was ever saved, so a first launch shows the guide unless
            // getCurrentCode itself returns 0.
            int flag = SimplePreference.getPreference(WelcomeActivity.this).getInt("welcome_first_flag",0);
            final int currentCode = BumuCenterMgr.getCurrentCode(WelcomeActivity.this);
            // A mismatch means the guide has not been finished for the current code; it keeps
            // showing until onTouch or the last page's button saves that code.
            if (flag != currentCode) {
                //THE NEW FUN SHOW IN IT
                fun2_lay.setVisibility(View.VISIBLE);
                fun1_lay.setVisibility(View.GONE);
                fun3_lay.setVisibility(View.GONE);
            } else {
                // "new_year" selects the fun3 layout; any other value, including null, falls
                // through to fun1.
                String result = OnlineConfigAgent.getInstance().getConfigParams(BumuArayApplication.getAppContext(), "welcome_new_year");
                if("new_year".equals(result)) {// 新年活动
                    fun2_lay.setVisibility(View.GONE);
                    fun1_lay.setVisibility(View.GONE);
                    fun3_lay.setVisibility(View.VISIBLE);
                }else{
                    fun2_lay.setVisibility(View.GONE);
                    fun1_lay.setVisibility(View.VISIBLE);
                    fun3_lay.setVisibility(View.GONE);

                }
                //THE WELCOME FUN SHOW IN IT
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                        finish();
                    }

                }, 1500);
            }
        }

    }

    private void initView() {
        fun1_lay=findViewById(R.id.welcome_fun1_lay);
        fun2_lay=findViewById(R.id.welcome_fun2_lay);
        fun3_lay=findViewById(R.id.welcome_fun3_lay);
        viewPager = (ViewPager) findViewById(R.id.welcome_pagerview);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        madapter = new AutoViewPagerAdapter();
        viewPagerData = getViewPagerData();
        madapter.setDatas(viewPagerData);
        viewPager.setAdapter(madapter);
        viewPager.setOnTouchListener(this);
        mIndicator = (CirclePageIndicator) findViewById(R.id.welcome_indicator);
        mIndicator.setViewPager(viewPager);
        mIndicator.setStrokeColor(getResources().getColor(R.color.circlepage_stroke));
        mIndicator.setFillColor(getResources().getColor(R.color.circlepage_fill));
        mIndicator.setPageColor(getResources().getColor(R.color.circlepage_page));
        mIndicator.setMargin(6);
    }
    /**
     * 初始化默认数据
     */
    private void initDefaultData() {
        // Both requests are fired at launch and their return values are ignored here.
        PaymentSocialModuleMgr.getInstance().getSoinBaseList(0);
        EnterpriseModuleMgr.getInstance().getCorpRequirementList();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Detects a leftward drag past the last guide page and treats it as finishing the guide.
        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                lastX = (int) motionEvent.getX();break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moved left: a DOWN at x=500 and a MOVE at x=380 give
                // 120, which exceeds 100 and, on page index 2, leaves the guide.
                float offsetX = lastX - motionEvent.getX();
                // Once finish() has run, further MOVEs of the same gesture start nothing again.
                if(offsetX > 100 && viewPager.getCurrentItem() == viewPagerData.size()-1 && !isFinishing()) {
                    if (!new_fun_flag) {
                        final int currentCode = BumuCenterMgr.getCurrentCode(WelcomeActivity.this);
                        SimplePreference.getPreference(WelcomeActivity.this).saveInt("welcome_first_flag",currentCode);
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    }
                    // Runs in both cases, so with new_fun_flag set the activity simply closes
                    // without starting anything.
                    finish();
                }
                break;
            case MotionEvent.ACTION_UP:break;
            default: break;
        }

        // Returning false leaves the event to the ViewPager's own handling, so ordinary paging
        // still works.
        return false;
    }

    private void umengFun(){
        //友盟的加密传输
        UmengManger.getInstance().setEnableEncrypt(true);
        //更新um返回的数据
        OnlineConfigAgent.getInstance().updateOnlineConfig(BumuArayApplication.getAppContext());
    }

    private void insertCity(){
        // Runs the database and asset work off the main thread, using the activity as the context.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msgEntryFlag = SimplePreference.getPreference(WelcomeActivity.this).getString("msg_center_default_entry_flag", "");
                // Inserts only when the message id is absent and the preference flag is not "1";
                // once the flag is saved, the message is never inserted again even if its row is
                // later removed.
                if(!PushMsgDbManger.getInstance().isHaveDefaultMsg("zhz_entry_bumu") && ! "1".equals(msgEntryFlag)){
                    //插入默认的数据
                    PushMessageBean bean=new PushMessageBean();
                    bean.setType("73");
                    bean.setTitle("如何一键入职");
                    bean.setContent("如何在招才进宝APP上一键入职");
                    bean.setUrl("");
                    bean.setIcon("2");
                    bean.setMsgId("zhz_entry_bumu");
                    Calendar time=Calendar.getInstance();//获取当前的时间
                    // Calendar is lenient, so month index 12 rolls into January of the following
                    // year; the result is a far-future timestamp that keeps the current time of
                    // day.
                    time.set(9999,12,31);
                    bean.setTime(""+time.getTime().getTime());
                    bean.setIsRead("0");
                    PushMsgDbManger.getInstance().insert(bean);
                    // Saved only after the insert, so a failure before this point lets the next
                    // launch try again.
                    SimplePreference.getPreference(WelcomeActivity.this).saveString("msg_center_default_entry_flag", "1");
                }
                String msgFlag = SimplePreference.getPreference(WelcomeActivity.this).getString("msg_center_default_flag", "");
                if(!PushMsgDbManger.getInstance().isHaveDefaultMsg("zhz_bumu")&& ! "1".equals(msgFlag)){
                    //插入默认的数据
                    PushMessageBean bean=new PushMessageBean();
                    bean.setType("34");
                    bean.setTitle("如何下单");
                    bean.setContent("如何在招才进宝APP上缴纳公积金");
                    bean.setUrl("");
                    bean.setIcon("2");
                    bean.setMsgId("zhz_bumu");
                    Calendar time=Calendar.getInstance();//获取当前的时间
                    // Day 30 here versus 31 for the entry message, which puts this message's
                    // timestamp exactly one day earlier.
                    time.set(9999,12,30);
                    bean.setTime(""+time.getTime().getTime());
                    bean.setIsRead("0");
                    PushMsgDbManger.getInstance().insert(bean);
                    SimplePreference.getPreference(WelcomeActivity.this).saveString("msg_center_default_flag", "1");
                }
                // Seeds the city table from the city_data asset only while the table is empty, so
                // it runs once per empty database.
                if(CityDbManger.getInstance().count()==0){
                    ReadAssets ra = new ReadAssets();
                    String jsonstr = ra.readAssetsData(WelcomeActivity.this, "city_data");
                    Gson gson = new Gson();
                    //获取json里面存的数据，并以数据类的格式返回
                    List<CitySelectBean> citys = gson.fromJson(jsonstr, new TypeToken<List<CitySelectBean>>(){}.getType());
                    List<CityBean> cityNew = new ArrayList<CityBean>();
                    addCity(citys, cityNew);
                    CityDbManger.getInstance().insert(cityNew);
                }
            }
        }).start();
    }

    /**
     * Flattens the tree depth first, each city before its children: a province holding two cities
     * yields [province, city1, city2], and pId keeps the parent link.
     */
    private void addCity(List<CitySelectBean> citys, List<CityBean> cityNew){
        if(citys != null && citys.size() > 0){
            for(CitySelectBean city : citys){
                CityBean bean = new CityBean();
                bean.setId(city.id);
                bean.setName(city.name);
                bean.setSname(city.sname);
                bean.setHot(city.hot);
                bean.setSpelling(city.spelling);
                bean.setLevel(city.level);
                bean.setPId(city.pId);
                cityNew.add(bean);
                addCity(city.childList, cityNew);
            }
        }
    }

    /**
     * Builds the three guide pages from one layout, differing only in text and image.
     */
    private List<View> getViewPagerData(){
        List<View> list= new ArrayList<View>();
        //P1
        View view00 = getLayoutInflater().inflate(R.layout.fragment_welcome, null);
        ((TextView) view00.findViewById(R.id.frwelcome_big_title)).setText(
                "手机一键社保");
        ((TextView) view00.findViewById(R.id.frwelcome_small_title)).setText(
                "在线缴纳、简单易用、资金透明、服务无忧");
        ((ImageView) view00.findViewById(R.id.frwelcome_img)).setImageResource(
                R.drawable.guide1);
        view00.findViewById(R.id.frwelcome_but).setVisibility(View.INVISIBLE);

        //P2
        View view01 = getLayoutInflater().inflate(R.layout.fragment_welcome, null);
        ((TextView) view01.findViewById(R.id.frwelcome_big_title)).setText(
                "人脸+身份识别");
        ((TextView) view01.findViewById(R.id.frwelcome_small_title)).setText(
                "员工信息保障，HR省心放心");
        ((ImageView) view01.findViewById(R.id.frwelcome_img)).setImageResource(
                R.drawable.guide2);
        view01.findViewById(R.id.frwelcome_but).setVisibility(View.INVISIBLE);

        //P3
        View view02 = getLayoutInflater().inflate(R.layout.fragment_welcome, null);
        ((TextView) view02.findViewById(R.id.frwelcome_big_title)).setText(
                "一键入职");
        ((TextView) view02.findViewById(R.id.frwelcome_small_title)).setText(
                "无纸化快速入职");
        ((ImageView) view02.findViewById(R.id.frwelcome_img)).setImageResource(
                R.drawable.guide3);
        // Only the third page shows the button; the first two hide it with INVISIBLE, which keeps
        // its space in the layout.
        view02.findViewById(R.id.frwelcome_but).setVisibility(View.VISIBLE);

        // Does the same as the swipe-past-end branch in onTouch; keep the two in step when
        // changing how the guide is left.
        view02.findViewById(R.id.frwelcome_but).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!new_fun_flag) {
                    final int currentCode = BumuCenterMgr.getCurrentCode(WelcomeActivity.this);
                    SimplePreference.getPreference(WelcomeActivity.this).saveInt("welcome_first_flag",currentCode);
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                }
                finish();
            }
        });
        list.add(view00);
        list.add(view01);
        list.add(view02);
        return list;
    }

    /**
     * Pages fixed View instances rather than fragments; instantiateItem returns the view itself as
     * the page key.
     */
    class AutoViewPagerAdapter extends PagerAdapter {
        private List<View> datas= new ArrayList<View>();

        /**
         * Copies into its own list after clearing it, so a null or empty argument leaves zero
         * pages.
         */
        public void setDatas(List<View> imgs){
            datas.clear();
            if(imgs!=null && imgs.size()>0){
                datas.addAll(imgs);
            }
            notifyDataSetChanged();
        }
        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity comparison works because instantiateItem returns the very View it adds.
            return view==o;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getItemPosition(Object object) {
            // The PagerAdapter default reports POSITION_UNCHANGED, so notifyDataSetChanged does
            // not rebuild pages that already exist.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same View is re-added on each instantiation, which depends on destroyItem having
            // detached it from the container first.
            View v=datas.get(position);
            container.addView(v);
            return v;
        }
    }

}
