/*
 * Simpler city picker with no location or history. A background thread loads the city list from
 * the database and posts it to the main thread for the adapter, the search box filters it by name
 * or spelling, and the letter bar jumps to a letter's first row. With no header row, list
 * positions and adapter positions are the same. Picking a row finishes with RESULT_OK and passes
 * the city under the key city_select_intent, and nothing is written to the city cache.
 */
package com.dorrofen.arya.ui.activity.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.dorrofen.arya.database.mgr.CityDbManger;
import com.dorrofen.arya.util.CharacterParser;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.widget.MyLetterListView;
import com.dorrofen.arya.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市选择
 */
public class CitySelect2Activity extends BaseActivity implements View.OnClickListener{

    private Activity mActivity;

    private TitleBar titleBar;

    //搜索
    private EditText searchEditView;
    private ImageView imageView;

    //城市
    private ListView cityList;
    private MyAdapter myAdapter;
    private MyLetterListView letterView;

    //拼音转换
    private List<CityBean> cityDatas;
    /**
     * Used by filterData to turn a city name into a spelling string for prefix matching.
     */
    private CharacterParser characterParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select_2);
        // initView must run before initDatas, because the posted runnable fills the adapter that
        // initView creates.
        mActivity = this;
        initView();
        initDatas();
    }

    private void initView() {
        characterParser = CharacterParser.getInstance();

        titleBar = findViewById(R.id.cityselect2_title);
        titleBar.setTitle("城市选择");
        titleBar.setLeftClickFinish(mActivity);

        searchEditView= (EditText)findViewById(R.id.cityselect2_search_edit);
        searchEditView.addTextChangedListener(new MyTextWatcher());
        imageView=findViewById(R.id.cityselect2_search_delete);
        // Hidden at first; afterTextChanged shows it only while the box holds text.
        imageView.setVisibility(View.GONE);
        imageView.setOnClickListener(this);

        myAdapter=new MyAdapter();
        cityList=findViewById(R.id.cityselect2_citys);
        cityList.setAdapter(myAdapter);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no header, the clicked list position is the adapter position.
                if(myAdapter.getCount()>0){
                    CityBean cityBean=(CityBean)myAdapter.getItem(position);
                    backFun(cityBean);
                }
            }
        });

        letterView=findViewById(R.id.cityselect2_letters);
        letterView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String string) {
                try {
                    // No header offset here. getPositionByLetter throws for a letter with no row,
                    // and the caught exception leaves the list where it is.
                    cityList.setSelection(myAdapter.getPositionByLetter(string));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Built on the main thread with the activity, so the loader thread's posted runnable runs on
     * the main thread.
     */
    private Handler mhandler=new Handler();

    private void initDatas() {
        // The database read runs off the main thread; only the posted runnable touches the
        // adapter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                cityDatas= CityDbManger.getInstance().retrieverBySpell("2");
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        myAdapter.setDatas(cityDatas);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.cityselect2_search_delete){
            deleteFun();
        }
    }

    /**
     * Returns the chosen city to the caller and closes the screen, with no null check and no cache
     * write.
     */
    private void backFun(CityBean cityBean){
        Intent intent=new Intent();
        intent.putExtra("city_select_intent",cityBean);
        setResult(RESULT_OK,intent);
        finish();
    }

    private void deleteFun(){
        searchEditView.setText("");
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        if (cityDatas == null) {
            return; // the city table is still loading
        }
        List<CityBean> filterDateList = new ArrayList<>();

        // An empty filter restores the full list. setDatas copies the rows, so cityDatas is left
        // unchanged.
        if (StringUtil.isEmpty(filterStr)) {
            filterDateList = cityDatas;
        } else {
            filterDateList.clear();
            for (CityBean sortModel : cityDatas) {
                String name = sortModel.getSname();
                // A city matches when the typed text appears in its name or begins the getSelling
                // result for the name; both checks are case-sensitive.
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
            // Filtering trims outer spaces, but the clear icon follows the raw text, so spaces
            // alone show the icon with the full list.
            filterData(s.toString().trim());
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String str=editable.toString();
            if(!StringUtil.isEmpty(str)){
                imageView.setVisibility(View.VISIBLE);
            }else{
                imageView.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Keeps its own copy of the rows plus mLetters, which maps an uppercase initial to a row
     * position for the letter bar.
     */
    class MyAdapter extends BaseAdapter {
        private List<CityBean> datas=new ArrayList<>();
        private Map<String,Integer> mLetters=new HashMap<>();
        /**
         * A null list is ignored. A search with no matches shows no rows.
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
            // A title shows on the first row and wherever the initial changes from the row above.
            // For spellings anqing, anshan, baoding, rows 0 and 2 show A and B, and mLetters
            // records A at 0 and B at 2 once those rows are drawn.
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
         * Uppercased first letter of the spelling, or "#" for a null city or an empty spelling.
         */
        private String getInitial(CityBean areaBean) {
            return areaBean != null && !StringUtil.isEmpty(areaBean.getSpelling())
                    ? areaBean.getSpelling().substring(0, 1).toUpperCase() : "#";
        }

        @Override
        public void notifyDataSetChanged() {
            // Cached positions refer to the previous rows, so they are cleared on every data
            // change.
            super.notifyDataSetChanged();
            mLetters.clear();
        }

        /**
         * Uses the cache, or else scans for the first row with the initial and caches it. A
         * missing or empty letter throws RuntimeException, which the caller catches.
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
