/*
 * Lets the user pick a city and hands it back to the calling activity as a result. onCreate builds
 * the views, then a background thread reads the recent-pick cache, the hot cities and the full
 * city list from the database and posts them to the main thread, where the header slots and the
 * list adapter are filled. Meanwhile LocationMgr is started, and its callback fills the
 * located-city row. Every choice, whether a list row, a hot or recent entry or the located city,
 * goes through backFun, which records it in the cache table and finishes with RESULT_OK. The
 * search box filters the list by name or spelling, and the letter bar jumps to a letter's first
 * row, shifted by one for the header row.
 */
package com.dorrofen.arya.ui.activity.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.database.CityBean;
import com.dorrofen.arya.database.CityCacheBean;
import com.dorrofen.arya.database.mgr.CityCacheDbManger;
import com.dorrofen.arya.database.mgr.CityDbManger;
import com.dorrofen.arya.mgr.LocationMgr;
import com.dorrofen.arya.util.CharacterParser;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.widget.MyLetterListView;
import com.dorrofen.arya.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市定位和选择
 */
public class CityLocationActivity extends BaseActivity implements View.OnClickListener{

    private Activity mActivity;

    private TitleBar titleBar;

    //搜索
    private EditText searchEditView;
    private ImageView imageView;

    private View mHeadViewLocation;
    private View historyLay;
    private TextView historyView01;
    private TextView historyView02;
    private TextView historyView03;
    private View hotLay;
    private TextView hotView01;
    private TextView hotView02;
    private TextView hotView03;
    private TextView locationCityView;

    /**
     * Written on the loader thread in initDatas and read on the main thread inside the posted
     * runnable.
     */
    private List<CityCacheBean> cityCacheDatas;
    private List<CityBean> cityHotDatas;

    //城市
    private ListView cityList;
    private MyAdapter myAdapter;
    private TextView dialogView;
    private MyLetterListView letterView;

    //定位
    private LocationMgr locationMgr;
    private MyLocationCityListener locationCityListener;
    /**
     * Set only when location succeeds; while it is null, tapping the located-city row restarts
     * location instead of returning a city.
     */
    private CityBean mCityBean;

    //拼音转换
    private List<CityBean> cityDatas;
    /**
     * Used by filterData to turn a city name into a spelling string for prefix matching.
     */
    private CharacterParser characterParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_location);
        mActivity = this;
        // initView must run first, because initDatas and the location callback both write into
        // views and the adapter that it creates.
        initView();
        initDatas();
        initLocation();
    }

    private void initView() {
        characterParser = CharacterParser.getInstance();

        titleBar = findViewById(R.id.citylocation_title);
        titleBar.setTitle("城市选择");
        titleBar.setLeftClickFinish(mActivity);

        searchEditView= (EditText)findViewById(R.id.citylocation_search_edit);
        searchEditView.addTextChangedListener(new MyTextWatcher());
        imageView=findViewById(R.id.citylocation_search_delete);
        imageView.setVisibility(View.INVISIBLE);
        imageView.setOnClickListener(this);

        // Added below as a list header, so it scrolls with the rows and takes list position 0.
        mHeadViewLocation=LayoutInflater.from(mActivity).inflate(R.layout.head_city_location_layout, null);
        initHeaderView();
        myAdapter=new MyAdapter();
        cityList=findViewById(R.id.citylocation_citys);
        cityList.addHeaderView(mHeadViewLocation);
        cityList.setAdapter(myAdapter);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so adapter row n sits at list position n+1. A click on
                // the header row itself is ignored here because its own child views carry click
                // handlers.
                if(myAdapter.getCount()>0&&position>0){
                    CityBean cityBean=(CityBean)myAdapter.getItem(position-1);
                    backFun(cityBean);
                }
            }
        });
        dialogView = findViewById(R.id.citylocation_dialog);
        letterView=findViewById(R.id.citylocation_letters);
        letterView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String string) {
                try {
                    // Adds one to skip the header. getPositionByLetter throws when no row has that
                    // letter, and the list then returns to the top.
                    cityList.setSelection(myAdapter.getPositionByLetter(string)+1);
                } catch (Exception e) {
                    cityList.setSelection(0);
                }
            }
        });
        letterView.setTextView(dialogView);
    }

    /**
     * Built on the main thread while the activity is constructed, so runnables posted to it from
     * the loader thread run on the main thread, where views may be touched.
     */
    private Handler mhandler=new Handler();
    private void initHeaderView() {
        historyLay=mHeadViewLocation.findViewById(R.id.citylocation_history_lay);
        historyView01=mHeadViewLocation.findViewById(R.id.citylocation_history_city_01);
        // Placeholder listener: the activity's onClick handles only the delete icon, so these
        // slots do nothing until addHistoryHotView gives them per-city listeners.
        historyView01.setOnClickListener(this);
        historyView02=mHeadViewLocation.findViewById(R.id.citylocation_history_city_02);
        historyView02.setOnClickListener(this);
        historyView03=mHeadViewLocation.findViewById(R.id.citylocation_history_city_03);
        historyView03.setOnClickListener(this);

        hotLay=mHeadViewLocation.findViewById(R.id.citylocation_hot_lay);
        hotView01=mHeadViewLocation.findViewById(R.id.citylocation_hot_city_01);
        hotView01.setOnClickListener(this);
        hotView02=mHeadViewLocation.findViewById(R.id.citylocation_hot_city_02);
        hotView02.setOnClickListener(this);
        hotView03=mHeadViewLocation.findViewById(R.id.citylocation_hot_city_03);
        hotView03.setOnClickListener(this);

        locationCityView=mHeadViewLocation.findViewById(R.id.citylocation_location_city);
        locationCityView.setText("正在定位...");
        locationCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No located city yet, either still locating or failed, so show the locating text
                // again and retry.
                if(mCityBean==null){
                    locationCityView.setText("正在定位...");
                    locationCityView.setTextColor(getResources().getColor(R.color.common_text_color_10));
                    locationMgr.startLocation();
                }else{
                    backFun(mCityBean);
                }
            }
        });
    }

    private void initDatas() {
        // The three database reads run off the main thread; only the posted runnable touches views
        // or the adapter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                cityCacheDatas= CityCacheDbManger.getInstance().retrieverList();
                cityHotDatas= CityDbManger.getInstance().retrieverByHot();
                cityDatas= CityDbManger.getInstance().retrieverBySpell("2");
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        addHistoryHotView(cityCacheDatas,cityHotDatas);
                        myAdapter.setDatas(cityDatas);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.citylocation_search_delete){
            deleteFun();
        }
    }

    private void deleteFun(){
        searchEditView.setText("");
    }

    /**
     * Fills at most three recent and three hot slots by list index, so entries after the third are
     * read but not shown. A null or empty list hides its whole section. Recent entries go through
     * cityCacheClick to become a CityBean, while hot entries go straight to backFun.
     */
    private void addHistoryHotView(List<CityCacheBean> cityCacheDatas,List<CityBean> cityHotDatas) {
        if(cityCacheDatas!=null&&cityCacheDatas.size()!=0){
            historyLay.setVisibility(View.VISIBLE);
            for(int i=0;i<cityCacheDatas.size();i++){
                final CityCacheBean bean=cityCacheDatas.get(i);
                if(i==0){
                    historyView01.setText(bean.getSname());
                    historyView01.setVisibility(View.VISIBLE);
                    historyView01.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cityCacheClick(bean);
                        }
                    });
                }else if(i==1){
                    historyView02.setText(bean.getSname());
                    historyView02.setVisibility(View.VISIBLE);
                    historyView02.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cityCacheClick(bean);
                        }
                    });
                }else if(i==2){
                    historyView03.setText(bean.getSname());
                    historyView03.setVisibility(View.VISIBLE);
                    historyView03.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cityCacheClick(bean);
                        }
                    });
                }
            }
        }else{
            historyLay.setVisibility(View.GONE);
        }

        if(cityHotDatas!=null&&cityHotDatas.size()!=0){
            hotLay.setVisibility(View.VISIBLE);
            for(int i=0;i<cityHotDatas.size();i++){
                final CityBean bean=cityHotDatas.get(i);
                if(i==0){
                    hotView01.setText(bean.getSname());
                    hotView01.setVisibility(View.VISIBLE);
                    hotView01.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            backFun(bean);
                        }
                    });
                }else if(i==1){
                    hotView02.setText(bean.getSname());
                    hotView02.setVisibility(View.VISIBLE);
                    hotView02.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            backFun(bean);
                        }
                    });
                }else if(i==2){
                    hotView03.setText(bean.getSname());
                    hotView03.setVisibility(View.VISIBLE);
                    hotView03.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            backFun(bean);
                        }
                    });
                }
            }
        }else{
            hotLay.setVisibility(View.GONE);
        }
    }

    private void initLocation(){
        locationCityListener=new MyLocationCityListener();
        // The listener's callback fills the located-city row and sets mCityBean on success.
        locationMgr=new LocationMgr(locationCityListener);
        locationMgr.startLocation();
    }

    /**
     * Builds a CityBean from a cached entry by copying only id, name and sname, so the returned
     * city carries no spelling.
     */
    private void cityCacheClick(CityCacheBean bean){
        if(bean!=null){
            CityBean cityBean=new CityBean();
            cityBean.setId(bean.getId());
            cityBean.setName(bean.getName());
            cityBean.setSname(bean.getSname());
            backFun(cityBean);
        }
    }

    /**
     * Every way of choosing a city ends here. The city is written to the cache table first, so it
     * can appear among the recent cities next time, and is then returned under the key
     * city_location_intent. A null city does nothing and the screen stays open.
     */
    private void backFun(CityBean cityBean){
        if(cityBean!=null){
            CityCacheBean cityCacheBean=new CityCacheBean();
            cityCacheBean.setId(cityBean.getId());
            cityCacheBean.setName(cityBean.getName());
            cityCacheBean.setSname(cityBean.getSname());
            CityCacheDbManger.getInstance().insert(cityCacheBean);
            Intent intent=new Intent();
            intent.putExtra("city_location_intent",cityBean);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        if (cityDatas == null) {
            return; // the city table is still loading
        }
        List<CityBean> filterDateList = new ArrayList<>();

        // An empty filter shows the whole list again. setDatas copies the rows into the adapter's
        // own list, so cityDatas itself is never changed by filtering.
        if (StringUtil.isEmpty(filterStr)) {
            filterDateList = cityDatas;
        } else {
            filterDateList.clear();
            for (CityBean sortModel : cityDatas) {
                String name = sortModel.getSname();
                // A city matches if the typed text appears anywhere in its name, or if the
                // getSelling result for the name starts with it; both checks are case-sensitive.
                // With filter "ab", a name containing "ab" matches, as does one whose getSelling
                // result begins with "ab".
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(
                        filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        myAdapter.setDatas(filterDateList);
    }

    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filtering uses the text with outer spaces trimmed, while the clear icon follows the
            // untrimmed text, so typing only spaces shows the icon and still lists every city.
            filterData(s.toString().trim());
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String str=editable.toString();
            if(!StringUtil.isEmpty(str)){
                imageView.setVisibility(View.VISIBLE);
            }else{
                imageView.setVisibility(View.INVISIBLE);

            }
        }
    }

    class MyLocationCityListener implements LocationMgr.LocationCityListener{

        @Override
        public void onGetLocationCity(CityBean cityBean) {
            // Null means location failed; mCityBean stays null, so a later tap on the row retries.
            if(cityBean==null){
                locationCityView.setText("定位失败");
                locationCityView.setTextColor(getResources().getColor(R.color.common_text_color_10));
            }else{
                locationCityView.setText(cityBean.getSname());
                locationCityView.setTextColor(getResources().getColor(R.color.common_color_theme));
                mCityBean=cityBean;
            }
        }
    }

    /**
     * Keeps its own copy of the rows plus mLetters, a cache from an uppercase initial to a row
     * position that getPositionByLetter uses for the letter bar.
     */
    class MyAdapter extends BaseAdapter {
        private List<CityBean> datas=new ArrayList<>();
        private Map<String,Integer> mLetters=new HashMap<>();
        /**
         * A null list is ignored and the old rows stay. A search with no matches shows no rows.
         */
        public void setDatas(List<CityBean> list){
            if(list!=null){
                datas.clear();
                datas.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Reuses a recycled row and its holder when the list passes one in, which is why the
            // title visibility is set on every call in both branches below.
            if(view==null){
                holder=new ViewHolder();
                view=View.inflate(mActivity, R.layout.item_city_location,null);
                holder.titleView=view.findViewById(R.id.itemcitylocation_city_title);
                holder.nameView=view.findViewById(R.id.itemcitylocation_city_name);
                view.setTag(holder);
            }else{
                holder=(ViewHolder)view.getTag();
            }
            final CityBean currCityB = datas.get(position);
            CityBean lastTypeCityB=null;
            if(position!=0){
                lastTypeCityB=datas.get(position-1);
            }
            // A title with the initial shows on the first row and wherever the initial differs
            // from the row above. With spellings anqing, anshan, baoding, rows 0 and 2 show titles
            // A and B, row 1 hides its title, and mLetters records A at 0 and B at 2 once those
            // rows are drawn.
            if(position==0){
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(getInitial(currCityB));
                mLetters.put(getInitial(currCityB), position);
            } else {
                if (getInitial(currCityB).equals(getInitial(lastTypeCityB))) {
                    holder.titleView.setVisibility(View.GONE);
                } else {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(getInitial(currCityB));
                    mLetters.put(getInitial(currCityB), position);
                }
            }
            holder.nameView.setText(currCityB.getSname());
            return view;
        }

        /**
         * First letter of the spelling, uppercased, so "beijing" gives "B"; a null city or an
         * empty spelling gives "#".
         */
        private String getInitial(CityBean areaBean) {
            return areaBean != null && !StringUtil.isEmpty(areaBean.getSpelling())
                    ? areaBean.getSpelling().substring(0, 1).toUpperCase() : "#";
        }

        @Override
        public void notifyDataSetChanged() {
            // Positions in mLetters belong to the old rows, so they are dropped whenever the rows
            // change.
            super.notifyDataSetChanged();
            mLetters.clear();
        }

        /**
         * Checks the cache first. On a miss, it scans from the top for the first row with that
         * initial, caches that position and returns it. An empty letter, or an initial that no row
         * has, throws RuntimeException, which the letter-bar listener catches.
         */
        public Integer getPositionByLetter(String letter) {
            if (StringUtil.isEmpty(letter) || datas == null) throw new RuntimeException("cannot find corresponding Position");
            if (mLetters == null) mLetters = new HashMap<>();
            if (!mLetters.containsKey(letter)) {
                for (int i = 0; i < datas.size(); i++) {
                    if (getInitial(datas.get(i)).equals(letter)) {
                        mLetters.put(getInitial(datas.get(i)), i);
                        return i;
                    }
                }
                throw new RuntimeException("cannot find corresponding Position");
            }
            return mLetters.get(letter);
        }

        class ViewHolder{
            TextView titleView;
            TextView nameView;
        }
    }
}
