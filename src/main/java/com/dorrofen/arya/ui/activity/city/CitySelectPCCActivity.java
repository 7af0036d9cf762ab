/*
 * Lets the user drill down through three lists (provinces, then the cities of the chosen province,
 * then the counties of the chosen city) and returns the picked codes and a joined name to the
 * caller. Provinces are loaded once on create. Each tap loads the next list from CityDbManger and
 * changes which of the three ListViews is visible. The level field records which list is showing,
 * and callBack, used by both the title bar's back button and the system back key, steps one level
 * up and clears the selection of the level it leaves. A result is set, and the activity finished,
 * only from a county tap.
 */
package com.dorrofen.arya.ui.activity.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.database.CityBean;
import com.dorrofen.arya.database.mgr.CityDbManger;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class CitySelectPCCActivity extends BaseActivity {
    private Activity mActivity;

    /**
     * Selections made so far at each level, with ids stored as strings; each pair is reset to
     * empty when the user steps back past its level.
     */
    private String proName;
    private String proCode;

    private String cityName;
    private String cityCode;

    private String couName;
    private String couCode;

    private TitleBar mTitleBar;

    private List<CityBean> proListDatas;


    private ListView mListViewPro;
    private ListView mListViewCity;
    private ListView mListViewCou;

    private MyAdapter myAdapterPro;
    private MyAdapter myAdapterCity;
    private MyAdapter myAdapterCou;

    /**
     * Which list is visible: "00" provinces, "01" cities, "02" counties; callBack reads it to
     * decide how far to step back.
     */
    private String level = "00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select_pcc);
        // Kept so the inner adapter can inflate rows with this activity as context.
        mActivity = this;
        // initData must run before initView, because initView hands proListDatas to the province
        // adapter.
        initData();
        initView();
    }

    private void initData() {
        // Loads the top-level list by passing "1"; a null result leaves the province list empty
        // because setDatas ignores null.
        proListDatas = CityDbManger.getInstance().retriever("1");
    }

    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.cityselectpcc_title);
        mTitleBar.setTitle("省份");
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack();
            }
        });

        // The county and city adapters are built first because the listeners below push data into
        // them; those listeners also touch mListViewPro, assigned further down, which works
        // because clicks only arrive after initView returns.
        myAdapterCou = new MyAdapter();
        mListViewCou = (ListView) findViewById(R.id.cityselectpcc_listview_03);
        mListViewCou.setAdapter(myAdapterCou);
        mListViewCou.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityBean cityBean = (CityBean) myAdapterCou.getItem(position);
                if (cityBean != null) {
                    couName = cityBean.getName();
                    couCode = cityBean.getId() + "";

                    // couName and couCode were just set, so in effect this needs a province and a
                    // city chosen as well; if any value is empty the tap does nothing.
                    if(!StringUtil.isEmpty(proCode) && !StringUtil.isEmpty(cityCode) && !StringUtil.isEmpty(couCode) && !StringUtil.isEmpty(proName) && !StringUtil.isEmpty(cityName) && !StringUtil.isEmpty(couName)){
                        Intent intent = new Intent();
                        intent.putExtra("select_item_pro_code_intent", proCode);
                        intent.putExtra("select_item_city_code_intent", cityCode);
                        intent.putExtra("select_item_cou_code_intent", couCode);
                        // The display name joins the three names with single spaces, so province
                        // A, city B and county C give "A B C".
                        intent.putExtra("select_item_city_name_intent", proName + " " + cityName+" " + couName);

                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                }
            }
        });


        myAdapterCity = new MyAdapter();
        mListViewCity = (ListView) findViewById(R.id.cityselectpcc_listview_02);
        mListViewCity.setAdapter(myAdapterCity);
        mListViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityBean cityBean = (CityBean) myAdapterCity.getItem(position);
                if (cityBean != null) {
                    cityName = cityBean.getName();
                    cityCode = cityBean.getId() + "";

                    // Counties are fetched by the chosen city's id with "3"; when none come back
                    // the view stays on the city list and nothing is returned.
                    List<CityBean> cityListDatas = CityDbManger.getInstance().retrieverCityByIDLevel(cityBean.getId(),"3");
                    if (cityListDatas != null && cityListDatas.size() > 0) {
                        myAdapterCou.setDatas(cityListDatas);
                        level = "02";
                        mTitleBar.setTitle("区县");
                        mListViewPro.setVisibility(View.GONE);
                        mListViewCity.setVisibility(View.GONE);
                        mListViewCou.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        myAdapterPro = new MyAdapter();
        myAdapterPro.setDatas(proListDatas);
        mListViewPro = (ListView) findViewById(R.id.cityselectpcc_listview_01);
        mListViewPro.setAdapter(myAdapterPro);
        mListViewPro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityBean cityBean = (CityBean) myAdapterPro.getItem(position);
                if (cityBean != null) {
                    proName = cityBean.getName();
                    proCode = cityBean.getId() + "";

                    // Cities are fetched by the chosen province's id with "2"; an empty result
                    // keeps the province list showing.
                    List<CityBean> cityListDatas = CityDbManger.getInstance().retrieverCityByIDLevel(cityBean.getId(),"2");
                    if (cityListDatas != null && cityListDatas.size() > 0) {
                        myAdapterCity.setDatas(cityListDatas);
                        level = "01";
                        mTitleBar.setTitle("城市");
                        mListViewPro.setVisibility(View.GONE);
                        mListViewCity.setVisibility(View.VISIBLE);
                        mListViewCou.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        callBack();
    }

    /**
     * Steps back one level: counties to cities, cities to provinces, and from provinces it closes
     * the activity without setting a result. Each step clears the selection made at the level
     * being left.
     */
    private void callBack() {
        if ("02".equals(level)) {
            couName = "";
            couCode = "";
            level = "01";
            mTitleBar.setTitle("城市");
            mListViewPro.setVisibility(View.GONE);
            mListViewCity.setVisibility(View.VISIBLE);
            mListViewCou.setVisibility(View.GONE);
        } else if ("01".equals(level)) {
            cityName = "";
            cityCode = "";
            level = "00";
            mTitleBar.setTitle("省份");
            mListViewPro.setVisibility(View.VISIBLE);
            mListViewCity.setVisibility(View.GONE);
            mListViewCou.setVisibility(View.GONE);
        } else {
            proName = "";
            proCode = "";
            finish();
        }
    }

    /**
     * Backs each of the three lists with its own list of CityBean items, replaced as a whole
     * through setDatas.
     */
    class MyAdapter extends BaseAdapter {
        private List<CityBean> datas = new ArrayList<>();

        public void setDatas(List<CityBean> list) {
            // Clearing first makes each call replace the items rather than append to them; a null
            // list leaves the adapter empty.
            datas.clear();
            if (list != null) {
                datas.addAll(list);
            }
            notifyDataSetChanged();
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
            // The position doubles as the id; the click handlers look items up by position, not by
            // this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated and its TextView cached in a ViewHolder tag only when no recycled
            // view is offered; recycled rows reuse the cached holder.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_list_data, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.itemlistdata_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CityBean info = datas.get(position);
            // An empty name is shown as "--" so that no row appears blank.
            if (StringUtil.isEmpty(info.getName())) {
                holder.nameView.setText("--");
            } else {
                holder.nameView.setText(info.getName());
            }
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
        }
    }
}
