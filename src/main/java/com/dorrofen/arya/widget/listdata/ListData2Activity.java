/*
 * Two-level picker screen that reads a title, a ListDataBean list and an optional current code
 * from the launching Intent. A top item with children swaps to a second list of those children,
 * while a leaf in either list is returned as "select_item_intent" with RESULT_OK and the screen
 * finishes. is2Level records which list is showing, so the back key and the title-bar button
 * return to the first list before they close the screen.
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
 * 通用的2个级别listview选择界面*-*
 */
public class ListData2Activity extends BaseActivity {

    private Activity mActivity;

    private TitleBar mTitleBar;
    private ListView mListView01;
    private ListView mListView02;
    private MyAdapter myAdapter01;
    private MyAdapter myAdapter02;
    private String mCurrentCode;// 当前Code
    /**
     * Empty string when the current code matches no child of any top item, so no top row is
     * marked.
     */
    private String mCurrentCodePar;// 当前Code的上级Code

    private String titleName;// 标题名称
    private List<ListDataBean> listDatas;// 显示数据
    /**
     * Read by callBack to choose between returning to the first list and finishing.
     */
    private boolean is2Level = false;// 是否为2级切换模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_2_data);
        mActivity = this;
        // initIntent must run first, since it fills titleName, listDatas and mCurrentCodePar for
        // initView.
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
                // The parent lookup scans listDatas, so the list extra must be read before this
                // point.
                if (!StringUtil.isEmpty(mCurrentCode)) {
                    mCurrentCodePar = getParentByChild(mCurrentCode);
                }
            }
        }

        // Without a title or at least one item there is nothing to pick, so the screen closes.
        if (StringUtil.isEmpty(titleName) || listDatas == null || listDatas.size() == 0) {
            finish();
        }

    }

    /**
     * 通过Child寻找到Parent
     */
    private String getParentByChild(String childCode) {

        // Returns the code of the first top item that has a child whose code equals childCode;
        // e.g. child "b1" under top item "b" yields "b", and duplicate child codes resolve to the
        // earliest parent.
        if (listDatas != null && listDatas.size() > 0) {
            for (ListDataBean majorPar : listDatas) {
                if (majorPar.children != null && majorPar.children.size() > 0) {
                    for (ListDataBean majorChild : majorPar.children) {
                        if (!StringUtil.isEmpty(majorChild.code) && majorChild.code.equals(childCode)) {
                            return majorPar.code;
                        }
                    }
                }
            }
        }
        // No data or no match gives an empty string, which the adapter treats as no mark.
        return "";
    }

    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.listdata2_title);
        mTitleBar.setTitle(titleName);
        // Goes through callBack, as the back key does, so it leaves the second level before
        // closing.
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack();
            }
        });

        // Starts empty and is filled only when a top item with children is tapped.
        myAdapter02 = new MyAdapter();
        mListView02 = (ListView) findViewById(R.id.listdata2_listview_02);
        mListView02.setAdapter(myAdapter02);
        mListView02.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListDataBean info = (ListDataBean) myAdapter02.getItem(position);
                if (info != null) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("select_item_intent", info);
                    setResult(RESULT_OK, mIntent);
                    finish();
                }
            }
        });

        myAdapter01 = new MyAdapter();
        // The first list marks the parent of the incoming current code.
        myAdapter01.setDatas(listDatas, mCurrentCodePar);
        mListView01 = (ListView) findViewById(R.id.listdata2_listview_01);
        mListView01.setAdapter(myAdapter01);
        mListView01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListDataBean info = (ListDataBean) myAdapter01.getItem(position);
                if (info != null) {

                    List<ListDataBean> childData = info.children;// 获取下级数据

                    if (childData != null && childData.size() > 0) {
                        // Refills from this item's children on each visit; the current code marks
                        // a row only if it is among them.
                        myAdapter02.setDatas(childData, mCurrentCode);
                        is2Level = true;
                        // Moves the top-list mark to the tapped branch, so it shows after going
                        // back.
                        myAdapter01.setCurrentItemCode(info.code);
                        mListView01.setVisibility(View.GONE);
                        mListView02.setVisibility(View.VISIBLE);
                    } else {

                        // A top item with no children is itself the final choice.
                        Intent mIntent = new Intent();
                        mIntent.putExtra("select_item_intent", info);
                        setResult(RESULT_OK, mIntent);
                        finish();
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
     * Only visibility flips back; the second adapter keeps its rows until another top item is
     * tapped.
     */
    private void callBack() {
        if (is2Level) {
            is2Level = false;
            mListView01.setVisibility(View.VISIBLE);
            mListView02.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * Serves both lists; the row whose code equals currentItemCode shows the focus image.
     */
    class MyAdapter extends BaseAdapter {

        private String currentItemCode;
        private List<ListDataBean> datas = new ArrayList<ListDataBean>();

        /**
         * Copies rows into the adapter's own list and redraws; a null list leaves it empty.
         */
        public void setDatas(List<ListDataBean> list, String currentCode) {
            currentItemCode = currentCode;
            datas.clear();
            if (list != null) {
                datas.addAll(list);
            }
            notifyDataSetChanged();
        }

        public void setCurrentItemCode(String currentCode) {
            currentItemCode = currentCode;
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
            // INVISIBLE rather than GONE keeps the image's space, so marked and unmarked rows line
            // up.
            if (!StringUtil.isEmpty(currentItemCode) && currentItemCode.equals(info.code)) {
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
