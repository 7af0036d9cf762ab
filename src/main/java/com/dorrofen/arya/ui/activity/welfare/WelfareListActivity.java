/*
 * Shows the current welfare goods two per row under a notice header, driven by responses that
 * arrive over the app's EventBus. onCreate registers for events, reads the source type from the
 * intent, builds the list, then requests the goods list with a wait dialog up. The list response
 * sets the notice text and the sale state and fills the adapter. When the goods are on sale and
 * the source type is not "1", it also requests the corporation list, whose response closes the
 * dialog and may show a company dialog. Tapping an on-sale good requests its detail, and the
 * detail response opens WelfareDetailActivity.
 */
package com.dorrofen.arya.ui.activity.welfare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.mgr.UmengManger;
import com.dorrofen.arya.ui.activity.welfare.api.WelfareModuleMgr;
import com.dorrofen.arya.ui.activity.welfare.api.bean.WelfareCorporationResponse;
import com.dorrofen.arya.ui.activity.welfare.api.bean.WelfareGoodDetailResponse;
import com.dorrofen.arya.ui.activity.welfare.api.bean.WelfareGoodListResponse;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.dlg.WelfareCompanyDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class WelfareListActivity extends BaseActivity {

    private ImageLoader mImageLoader;// 图片加载

    /**
     * Same object as this, set in onCreate before initView, which needs it for the title bar,
     * inflation and toasts.
     */
    private Activity mActivity;

    private TitleBar mTitleBar;
    private TextView noticeView;
    private ListView mListView;
    private MyAdapter myAdapter;

    /**
     * Stays "" when the intent lacks the extra; only the value "1" changes behaviour, by skipping
     * the corporation request in changUi.
     */
    private String mSourceType = "";// 来源
    /**
     * Set only by changUi and never set back to false, so once a response reports on_sale "1" it
     * stays true for this activity; copied into the adapter on every bind.
     */
    private boolean isSale = false;// true: 现在销售，false: 预告

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welfare_list);

        // Registration must happen before initData, since the list response is delivered to the
        // onEventMainThread methods below.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mImageLoader = ImageLoader.getInstance();
        mActivity = this;

        // Runs before initData so mSourceType is already set when the list response reaches
        // changUi.
        initIntent();

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("source_type_intent")) {
            mSourceType = intent.getStringExtra("source_type_intent");
        }
    }

    private void initView() {

        mTitleBar = (TitleBar)findViewById(R.id.welfarelist_title);
        mTitleBar.setTitle("本期特卖");
        mTitleBar.setLeftClickFinish(mActivity);

        // The header scrolls with the rows and holds the notice text that changUi fills or hides.
        View headerView = View.inflate(mActivity, R.layout.hearder_welfare_list_view, null);
        noticeView = (TextView)headerView.findViewById(R.id.welfarelist_notice);

        mListView = (ListView)findViewById(R.id.welfarelist_listview);
        mListView.addHeaderView(headerView);
        // Pauses image loading while the list scrolls and while it flings, so thumbnails are not
        // fetched for rows that are only passing by.
        mListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
    }

    /**
     * The wait dialog shown here is closed by whichever handler ends the chain: the list handler
     * on error or when no corporation request follows, otherwise the corporation handler.
     */
    private void initData() {
        UIUtil.showWaitDialog(mActivity);
        WelfareModuleMgr.getInstance().getWelfareGoodsList();
    }

    /**
     * An empty id does nothing, so no dialog is left open without a request; the detail response
     * handler closes the dialog.
     */
    private void loadGoodsDetail(String goodsId) {
        if (!StringUtil.isEmpty(goodsId)) {
            UIUtil.showWaitDialog(mActivity);
            WelfareModuleMgr.getInstance().getWelfareGoodDetail(goodsId);
        }
    }

    /**
     * Expects result to be non-null, which the list handler checks first. With a null notice the
     * dialog is closed and the goods are bound with whatever isSale already holds.
     */
    private void changUi(WelfareGoodListResponse.WelfareGoodListResult result) {
        List<WelfareGoodListResponse.GoodBean> goods = result.goods;
        WelfareGoodListResponse.NoticeBean notice = result.notice;
        if (notice != null) {
            if ("1".equals(notice.on_sale)) {// “on_sale”: 1，可以订购。
                isSale = true;
            }
            // On sale shows content, otherwise pre_content; an empty text hides the header label
            // instead of leaving a blank line.
            if (isSale) {
                if (!StringUtil.isEmpty(notice.content)) {
                    noticeView.setText(notice.content);
                    noticeView.setVisibility(View.VISIBLE);
                }else {
                    noticeView.setText("");
                    noticeView.setVisibility(View.GONE);
                }

                // Source type "1" skips the corporation request; any other value, including the
                // default "", fetches it and leaves the dialog open for its handler to close.
                if (!"1".equals(mSourceType)) {
                    WelfareModuleMgr.getInstance().getWelfareCorporationList("1");
                } else {
                    UIUtil.dismissDlg();
                }
            }else {
                if (!StringUtil.isEmpty(notice.pre_content)) {
                    noticeView.setText(notice.pre_content);
                    noticeView.setVisibility(View.VISIBLE);
                }else {
                    noticeView.setText("");
                    noticeView.setVisibility(View.GONE);
                }
                UIUtil.dismissDlg();
            }
        } else {
            UIUtil.dismissDlg();
        }

        // Runs on every branch; a null or empty goods list clears the rows.
        myAdapter.setDatas(goods, isSale);
    }

    public void onEventMainThread(WelfareCorporationResponse res) {
        if (res != null && "1".equals(res.sourceType)) {// 只处理本页面以来源 "1" 发起的请求
            UIUtil.dismissDlg();
            // The company dialog appears only for code "1000" with a non-empty result; any other
            // reply just closes the wait dialog without a message.
            if ("1000".equals(res.code) && res.result != null && res.result.size() != 0) {
                WelfareCompanyDialog dialog = new WelfareCompanyDialog(mActivity, res.result);
                dialog.show();
            }
        }
    }

    /**
     * Handles any detail response posted while this activity is registered: it opens
     * WelfareDetailActivity with the result under "good_detail_intent", or toasts res.msg, falling
     * back to a fixed text when msg is empty.
     */
    public void onEventMainThread(WelfareGoodDetailResponse res) {
        if (res != null) {
            UIUtil.dismissDlg();
            if ("1000".equals(res.code) && res.result != null) {
                Intent intent = new Intent(mActivity, WelfareDetailActivity.class);
                intent.putExtra("good_detail_intent", res.result);
                startActivity(intent);
            } else {
                String msg = "请求失败";
                if (!StringUtil.isEmpty(res.msg)) {
                    msg = res.msg;
                }
                UIUtil.showToast(mActivity, msg);
            }
        }
    }

    /**
     * Only code "1000" with a non-null result reaches changUi, which manages the dialog itself;
     * any other reply closes the dialog here and toasts the message.
     */
    public void onEventMainThread(WelfareGoodListResponse res) {
        if (res != null) {
            if ("1000".equals(res.code) && res.result != null) {
                changUi(res.result);
            } else {
                UIUtil.dismissDlg();
                String msg = "请求失败";
                if (!StringUtil.isEmpty(res.msg)) {
                    msg = res.msg;
                }
                UIUtil.showToast(mActivity, msg);
            }
        }
    }


    // 每行显示两个商品
    class MyAdapter extends BaseAdapter {
        /**
         * Each inner list is one row of one or two goods, in the order the server sent them.
         */
        private List<List<WelfareGoodListResponse.GoodBean>> datas = new ArrayList<>();
        /**
         * Snapshot of isSale from the last setDatas; the click listeners read it when tapped, not
         * when bound.
         */
        private Boolean mIsSale = false;

        /**
         * Even indexes open a new row and odd ones join the row opened just before. For example,
         * five goods g0..g4 become [g0,g1], [g2,g3], [g4]. The i/2 check always passes, since
         * index i-1 has already created row i/2.
         */
        public void setDatas(List<WelfareGoodListResponse.GoodBean> list, boolean isSale) {
            mIsSale = isSale;

            datas.clear();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (i%2 == 0) {
                        List<WelfareGoodListResponse.GoodBean> dataitem = new ArrayList<>();
                        dataitem.add(list.get(i));
                        datas.add(dataitem);
                    } else {
                        if (i/2 < datas.size()) {
                            datas.get(i/2).add(list.get(i));
                        }
                    }
                }
            }

            // Called even when the list is empty, so old rows disappear.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id; rows carry no stable key.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View converView = view;
            ViewHolder holder;
            // Views are looked up once per inflated row and kept in a ViewHolder tag. Recycled
            // rows reuse them, so every bind below must set every field again.
            if (converView == null) {
                converView = View.inflate(mActivity, R.layout.item_welfare_good, null);

                holder = new ViewHolder();
                holder.frameLay01 = converView.findViewById(R.id.itemwelfare_frame_lay_01);
                holder.isSaleViewLay01 = converView.findViewById(R.id.itemwelfare_frame_lay_01_is_sale);
                holder.imgViewLay01 = (ImageView)converView.findViewById(R.id.itemwelfare_frame_lay_01_img);
                holder.detailViewLay01 = (TextView)converView.findViewById(R.id.itemwelfare_frame_lay_01_detail);
                holder.dealPriceViewLay01 = (TextView)converView.findViewById(R.id.itemwelfare_frame_lay_01_deal_price);
                holder.markedPriceViewLay01 = (TextView)converView.findViewById(R.id.itemwelfare_frame_lay_01_marked_price);
                // Strike-through is set once at inflation, since a recycled row keeps the same
                // TextView.
                holder.markedPriceViewLay01.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                holder.frameLay02 = converView.findViewById(R.id.itemwelfare_frame_lay_02);
                holder.isSaleViewLay02 = converView.findViewById(R.id.itemwelfare_frame_lay_02_is_sale);
                holder.imgViewLay02 = (ImageView)converView.findViewById(R.id.itemwelfare_frame_lay_02_img);
                holder.detailViewLay02 = (TextView)converView.findViewById(R.id.itemwelfare_frame_lay_02_detail);
                holder.dealPriceViewLay02 = (TextView)converView.findViewById(R.id.itemwelfare_frame_lay_02_deal_price);
                holder.markedPriceViewLay02 = (TextView)converView.findViewById(R.id.itemwelfare_frame_lay_02_marked_price);
                holder.markedPriceViewLay02.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                converView.setTag(holder);
            } else {
                holder = (ViewHolder)converView.getTag();
            }

            List<WelfareGoodListResponse.GoodBean> beans = datas.get(i);
            WelfareGoodListResponse.GoodBean good01 = null;
            WelfareGoodListResponse.GoodBean good02 = null;
            // setDatas only builds rows of size 1 or 2; a one-good row leaves good02 null.
            if (beans.size() == 1) {
                good01 = beans.get(0);
            } else if (beans.size() == 2) {
                good01 = beans.get(0);
                good02 = beans.get(1);
            }

            if (good01 != null) {
                // The id is captured on each bind, so a recycled row's click uses the good now
                // shown; mIsSale is read at click time.
                final String goodBean01Id = good01.id;
                holder.frameLay01.setVisibility(View.VISIBLE);
                holder.frameLay01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mIsSale) {
                            if (!StringUtil.isEmpty(goodBean01Id)) {
                                UmengManger.getInstance().onEvent("WELFARE_EVENT", goodBean01Id);
                                loadGoodsDetail(goodBean01Id);
                            }
                        } else {
                            UIUtil.showToast(mActivity, "本活动已过期");
                        }
                    }
                });

                mImageLoader.displayImage(good01.thumb_url, holder.imgViewLay01);
                if (StringUtil.isEmpty(good01.name)) {
                    holder.detailViewLay01.setText("--");
                } else {
                    holder.detailViewLay01.setText(good01.name);
                }

                if (StringUtil.isEmpty(good01.deal_price)) {
                    holder.dealPriceViewLay01.setText("￥--");
                } else {
                    // Non-empty prices pass through StringUtil.getString2IntOrDouble before the ￥
                    // prefix; empty ones show ￥-- instead.
                    holder.dealPriceViewLay01.setText("￥" + StringUtil.getString2IntOrDouble(good01.deal_price));
                }

                if (StringUtil.isEmpty(good01.marked_price)) {
                    holder.markedPriceViewLay01.setText("￥--");
                } else {
                    holder.markedPriceViewLay01.setText("￥" + StringUtil.getString2IntOrDouble(good01.marked_price));
                }

                // The sale badge view is shown only when the list is not on sale.
                if (mIsSale) {
                    holder.isSaleViewLay01.setVisibility(View.GONE);
                } else {
                    holder.isSaleViewLay01.setVisibility(View.VISIBLE);
                }

            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space in the row.
                holder.frameLay01.setVisibility(View.INVISIBLE);
            }

            if (good02 != null) {
                // Same binding as the first slot, applied to the second good of the row.
                final String goodBean02Id = good02.id;
                holder.frameLay02.setVisibility(View.VISIBLE);
                holder.frameLay02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (mIsSale) {
                            if (!StringUtil.isEmpty(goodBean02Id)) {
                                UmengManger.getInstance().onEvent("WELFARE_EVENT", goodBean02Id);
                                loadGoodsDetail(goodBean02Id);
                            }
                        } else {
                            UIUtil.showToast(mActivity, "本活动已过期");
                        }
                    }
                });

                mImageLoader.displayImage(good02.thumb_url, holder.imgViewLay02);
                if (StringUtil.isEmpty(good02.name)) {
                    holder.detailViewLay02.setText("--");
                } else {
                    holder.detailViewLay02.setText(good02.name);
                }

                if (StringUtil.isEmpty(good02.deal_price)) {
                    holder.dealPriceViewLay02.setText("￥--");
                } else {
                    holder.dealPriceViewLay02.setText("￥" + StringUtil.getString2IntOrDouble(good02.deal_price));
                }

                if (StringUtil.isEmpty(good02.marked_price)) {
                    holder.markedPriceViewLay02.setText("￥--");
                } else {
                    holder.markedPriceViewLay02.setText("￥" + StringUtil.getString2IntOrDouble(good02.marked_price));
                }

                if (mIsSale) {
                    holder.isSaleViewLay02.setVisibility(View.GONE);
                } else {
                    holder.isSaleViewLay02.setVisibility(View.VISIBLE);
                }

            } else {
                // Reached only for the last row when the goods count is odd.
                holder.frameLay02.setVisibility(View.INVISIBLE);
            }


            return converView;
        }

        /**
         * Holds one set of fields per slot, filled once in getView and reused across recycled
         * rows.
         */
        class ViewHolder {
            View frameLay01;
            View frameLay02;
            View isSaleViewLay01;
            View isSaleViewLay02;
            ImageView imgViewLay01;
            ImageView imgViewLay02;
            TextView detailViewLay01;
            TextView detailViewLay02;
            TextView dealPriceViewLay01;
            TextView dealPriceViewLay02;
            TextView markedPriceViewLay01;
            TextView markedPriceViewLay02;
        }
    }
}
