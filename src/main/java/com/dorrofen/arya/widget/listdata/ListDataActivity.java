/*
 * Single-level picker screen that reads a title, a ListDataBean list and an optional current code
 * from the launching Intent and shows them in one list. Tapping a row returns that bean as
 * "select_item_intent" with RESULT_OK and finishes. The row whose code equals the current code
 * shows a focus image, and the title-bar button simply closes the screen.
 */
package com.dorrofen.arya.widget.listdata;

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
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.listdata.bean.ListDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的1个级别listview选择界面*-*
 */
public class ListDataActivity extends BaseActivity {

    private Activity mActivity;

    private TitleBar mTitleBar;
    private ListView mListView;
    private MyAdapter myAdapter;
    /**
     * Code of the already chosen item, read directly by the adapter; null or empty marks no row.
     */
    private String mCurrentCode;

    private String titleName;// 标题名称
    private List<ListDataBean> listDatas;// 显示数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_data);
        mActivity = this;
        // initIntent must run before initView, which hands titleName and listDatas to the title
        // bar and the adapter.
        initIntent();
        initView();
    }

    private void initIntent() {

        Intent mIntent = getIntent();
        if (mIntent != null) {
            if (mIntent.hasExtra("title_name_intent")) {
                titleName = mIntent.getStringExtra("title_name_intent");
            }
            if (mIntent.hasExtra("list_datas_intent")) {
                // Unchecked cast: items of another type fail only when rows are read as
                // ListDataBean.
                listDatas = (List<ListDataBean>) mIntent.getSerializableExtra("list_datas_intent");
            }
            if (mIntent.hasExtra("current_code_intent")) {
                mCurrentCode = mIntent.getStringExtra("current_code_intent");
            }
        }

        // Without a title or at least one item there is nothing to pick, so the screen closes.
        if (StringUtil.isEmpty(titleName) || listDatas == null || listDatas.size() == 0) {
            finish();
        }

    }

    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.listdata_title);
        mTitleBar.setTitle(titleName);
        // With only one level there is nothing to step back through, so the button just finishes.
        mTitleBar.setLeftClickFinish(mActivity);

        myAdapter = new MyAdapter();
        myAdapter.setDatas(listDatas);
        mListView = (ListView) findViewById(R.id.listdata_listview);
        mListView.setAdapter(myAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListDataBean info = (ListDataBean) myAdapter.getItem(position);
                if (info != null) {
                    Intent mIntent = new Intent();
                    // Uses the same result key as the two-level picker, so a caller can read
                    // either one the same way.
                    mIntent.putExtra("select_item_intent", info);
                    setResult(RESULT_OK, mIntent);
                    finish();
                }
            }
        });

    }

    /**
     * Keeps its own list of rows; getItemId returns the row position.
     */
    class MyAdapter extends BaseAdapter {

        private List<ListDataBean> datas = new ArrayList<ListDataBean>();

        /**
         * Replaces every row and redraws; a null list leaves the adapter empty.
         */
        public void setDatas(List<ListDataBean> list) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row caches its views in its tag, and recycled rows read them back from there.
            ViewHolder mViewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_list_data, null);
                mViewHolder = new ViewHolder();
                mViewHolder.nameView = (TextView) convertView.findViewById(R.id.itemlistdata_name);
                mViewHolder.focusImgView = convertView.findViewById(R.id.itemlistdata_item_focus_img);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            final ListDataBean info = datas.get(position);
            // Blank names show "--".
            if (StringUtil.isEmpty(info.name)) {
                mViewHolder.nameView.setText("--");
            } else {
                mViewHolder.nameView.setText(info.name);
            }
            // Compares each row's code with the activity's mCurrentCode; INVISIBLE keeps the
            // image's space so the rows stay aligned.
            if (!StringUtil.isEmpty(mCurrentCode) && mCurrentCode.equals(info.code)) {
                mViewHolder.focusImgView.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.focusImgView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            View focusImgView;// 选中图标
        }

    }

}
