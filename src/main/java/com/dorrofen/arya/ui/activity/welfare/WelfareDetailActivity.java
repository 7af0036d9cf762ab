/*
 * Shows one product read from the intent and lets the user pick specs and a quantity before
 * starting an order. onCreate runs initIntent, initView and changeUi in that order: the first
 * reads the serialized detail, the second finds views and shows an empty carousel, the third fills
 * texts, images and spec rows. Quantity and spec clicks update payNum and categorieMap, and
 * changePayPrice keeps the shown total in step. The buy button checks login and inputs, then packs
 * this state into a CreateOrderBean passed to WelfarePersonActivity.
 */
package com.dorrofen.arya.ui.activity.welfare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseActivity;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.ui.activity.user.UserLoginActivity;
import com.dorrofen.arya.ui.activity.welfare.api.bean.WelfareGoodDetailResponse;
import com.dorrofen.arya.ui.activity.welfare.bean.CreateOrderBean;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.AutoScrollViewPager;
import com.dorrofen.arya.widget.CirclePageIndicator;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.dlg.ImageViewPageDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 商品详细信息页面
 *
 */
public class WelfareDetailActivity extends BaseActivity implements View.OnClickListener {

    private Activity mActivity;
    /**
     * Set only by initIntent; when it stays null the activity finishes and changeUi fills nothing.
     */
    private WelfareGoodDetailResponse.WelfareGoodDetailResult mResult; // 商品详细信息

    private TitleBar mTitleBar;
    private TextView payPriceView, payButView; // 购买
    private AutoScrollViewPager mViewPager; // 轮播
    private CirclePageIndicator mIndicator; // 轮播指示器
    private TextView nameView, dealPriceView, markedPriceView; // 商品名称，价格
    private LinearLayout categoriesLay; // 商品分类
    private ImageView subImgView, addImgView; //加减
    private TextView numView; // 数量
    private TextView brandView, descView; //品牌，介绍

    /**
     * Read from the detail in changeUi; 0 means the plus button puts no upper bound on payNum.
     */
    private int limit = 0; // 限购数量
    /**
     * Unit price for changePayPrice; it stays 0 until changeUi parses deal_price, so the first
     * total shown by initView comes from zero.
     */
    private BigDecimal dealPriceBig = new BigDecimal("0");
    /**
     * The minus button never takes this below 1, and the plus button keeps it at or under limit
     * when limit is non-zero.
     */
    private int payNum = 1; // 选择购买数量
    /**
     * Formatted total written by changePayPrice and sent as the order's payment.
     */
    private String payPrice = ""; // 总价
    /**
     * Category id mapped to the chosen spec id: one entry per category, a later choice overwriting
     * the earlier one.
     */
    private Map<String, String> categorieMap = new HashMap<>(); // 分类选择
    /**
     * True whenever the detail lists any category, even if each one is skipped for having no
     * specs.
     */
    private boolean mIsHaveCategorie = false; // 此商品是否为分类商品
    private View viewPagerLay; // 轮播区域

    // 用户创建订单时使用
    public String goodImg;
    /**
     * These are copied into the CreateOrderBean; changeUi sets goodName, dealPrice and markedPrice
     * only from non-empty source values, so otherwise they stay null.
     */
    public String goodName;
    public String dealPrice;
    public String markedPrice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welfare_detail);

        mActivity = this;
        // finish() inside initIntent does not end onCreate, so initView and changeUi still run;
        // changeUi checks mResult for null before touching it.
        initIntent();
        initView();
        changeUi();
    }

    //读取传入的商品信息
    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("good_detail_intent")) {
                mResult = (WelfareGoodDetailResponse.WelfareGoodDetailResult) intent.getSerializableExtra("good_detail_intent");
            }
        }
        // Without a product detail there is nothing to show, so the activity closes.
        if (mResult == null) {
            finish();
        }
    }

    //初始化控件
    private void initView() {
        // 标题
        mTitleBar = (TitleBar) findViewById(R.id.welfaredetail_title);
        mTitleBar.setTitle("商品详情");
        mTitleBar.setLeftClickFinish(mActivity);
        // 购买
        payPriceView = (TextView) findViewById(R.id.welfaredetail_pay_price);
        payButView = (TextView) findViewById(R.id.welfaredetail_pay_but);
        payButView.setOnClickListener(this);
        // 轮播
        mViewPager = (AutoScrollViewPager)findViewById(R.id.welfaredetailr_view_pager);
        mViewPager.startAutoScroll();
        mViewPager.setInterval(5000L);
        mViewPager.setCycle(true);
        // An empty adapter lets the indicator bind now; changeUi later replaces it with one built
        // from the image URLs.
        List<String> asvpImg = new ArrayList<String>();
        mViewPager.setAdapter(new AutoViewPagerAdapter(asvpImg));
        mIndicator = (CirclePageIndicator) findViewById(R.id.welfaredetail_indicator);
        mIndicator.setViewPager(mViewPager);
        // 商品名称，价格
        nameView = (TextView) findViewById(R.id.welfaredetail_name);
        dealPriceView = (TextView) findViewById(R.id.welfaredetail_deal_price);
        markedPriceView = (TextView) findViewById(R.id.welfaredetail_marked_price);
        // setFlags replaces the paint's whole flag set with strike-through, so the marked price is
        // drawn crossed out.
        markedPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        //分类
        categoriesLay = (LinearLayout) findViewById(R.id.welfaredetail_categories_lay);
        //加减
        subImgView = (ImageView) findViewById(R.id.welfaredetail_sub_img);
        subImgView.setOnClickListener(this);
        numView= (TextView) findViewById(R.id.welfaredetail_num);
        // This needs payPriceView and numView found first; it shows quantity 1 and a total based
        // on the still-zero unit price.
        changePayPrice();
        addImgView = (ImageView) findViewById(R.id.welfaredetail_add_img);
        addImgView.setOnClickListener(this);
        //品牌，介绍
        brandView = (TextView) findViewById(R.id.welfaredetail_brand);
        descView = (TextView) findViewById(R.id.welfaredetail_desc);

        //ViewPager 高度与屏幕宽度一致
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // The carousel area is made as tall as the screen is wide, e.g. a 1080 px wide screen
        // gives a 1080 px square.
        int width = wm.getDefaultDisplay().getWidth();
        viewPagerLay = findViewById(R.id.welfaredetail_autoScrollViewPager_lay);
        ViewGroup.LayoutParams lp = viewPagerLay.getLayoutParams();
        lp.height = width;
        viewPagerLay.setLayoutParams(lp);
    }

    @Override
    public void onClick(View view) {
        // One listener serves the buy, minus and plus views; any other id is ignored.
        int id = view.getId();
        if (id == R.id.welfaredetail_pay_but) {
            // Buying needs a signed-in user; otherwise only the login page opens.
            if (!UserManger.getInstance().isLogin()) {
                // 跳转到登陆页
                startActivity(new Intent(mActivity, UserLoginActivity.class));
            } else {
                // 点击购买
                if (StringUtil.isEmpty(mResult.id)){
                    UIUtil.showToast(mActivity, "缺少商品id");
                } else if (payNum == 0) {
                    UIUtil.showToast(mActivity, "请选择购买数量");
                } else if (StringUtil.isEmpty(payPrice)) {
                    UIUtil.showToast(mActivity, "商品价格不能为空");
                } else {
                    // The checks above run in order and only the first failing one shows a toast;
                    // when all pass, the bean gets the id, count, total and the display fields set
                    // by changeUi.
                    CreateOrderBean orderBean = new CreateOrderBean();
                    orderBean.goods_id = mResult.id;
                    orderBean.count = payNum;
                    orderBean.payment = payPrice;
                    orderBean.isHaveCategorie = mIsHaveCategorie;
                    orderBean.goodImg = goodImg;
                    orderBean.goodName = goodName;
                    orderBean.dealPrice = dealPrice;
                    orderBean.markedPrice = markedPrice;
                    orderBean.limit = limit;
                    // Each map entry becomes one CateBean; HashMap iteration order is undefined,
                    // so the list need not follow the on-screen category order.
                    List<CreateOrderBean.CateBean> categ = new ArrayList<CreateOrderBean.CateBean>();
                    Iterator<String> iter = categorieMap.keySet().iterator();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // CateBean is a non-static inner class of CreateOrderBean, so a throwaway
                        // outer instance is made to construct each one.
                        CreateOrderBean.CateBean bean =  (new CreateOrderBean()).new CateBean();
                        bean.id= key;
                        bean.spec_id =  categorieMap.get(key);
                        categ.add(bean);
                    }
                    // An empty selection leaves categories unset on the bean instead of assigning
                    // an empty list.
                    if (categ.size() > 0) {
                        orderBean.categories = categ;
                    }
                    Intent intent = new Intent(mActivity, WelfarePersonActivity.class);
                    intent.putExtra("create_order_intent", orderBean);
                    startActivity(intent);
                }
            }
        } else if (id == R.id.welfaredetail_sub_img) {
            // Minus never takes payNum below 1: at 1 the click only refreshes the display.
            if (payNum != 1) {
                payNum--;
            }
            changePayPrice();
        } else if (id == R.id.welfaredetail_add_img) {
            // Plus raises payNum and undoes the step past a non-zero limit, e.g. with limit 3 a
            // click at payNum 3 goes to 4 and back to 3.
            payNum++;
            if (limit != 0) {
                if (payNum > limit) {
                    payNum--;
                }
            }
            changePayPrice();
        }
    }

    // 设置支付价格
    private void changePayPrice() {
        // BigDecimal keeps the product exact, e.g. 12.50 × 3 = 37.50; StringUtil formats it with 2
        // as the scale argument and the result is stored in payPrice for the order.
        BigDecimal multiplicand = new BigDecimal(payNum);
        payPrice =  StringUtil.getScaleFloatString(2, dealPriceBig.multiply(multiplicand));
        payPriceView.setText("￥"+payPrice);
        numView.setText(""+payNum);
    }

    /*
     设置显示内容
     */
    private void changeUi() {
        if (mResult != null) {
            // limit and dealPriceBig must be set before changePayPrice runs at the end, so the
            // total uses the real unit price.
            limit = StringUtil.string2int(mResult.limit);
            dealPriceBig =  StringUtil.string2BigDecimal(mResult.deal_price);
            // goodImg comes from thumb_url, not from the carousel's image list.
            goodImg = mResult.thumb_url;
            // Replaces the empty placeholder adapter; a null image list yields zero pages.
            mViewPager.setAdapter(new AutoViewPagerAdapter(mResult.image_urls));

            //名称
            if (!StringUtil.isEmpty(mResult.name)) {
                goodName = mResult.name;
                nameView.setText(mResult.name);
            } else  {
                nameView.setText("");
            }
            //价格
            if (!StringUtil.isEmpty(mResult.deal_price)) {
                // The display strings are kept in the public fields so the order bean can carry
                // them.
                dealPrice = StringUtil.getString2IntOrDouble(mResult.deal_price);
                dealPriceView.setText(dealPrice);
            } else  {
                dealPriceView.setText("");
            }
            //原价格
            if (!StringUtil.isEmpty(mResult.marked_price)) {
                markedPrice = StringUtil.getString2IntOrDouble(mResult.marked_price);
                markedPriceView.setText("￥" + markedPrice);
            } else  {
                markedPriceView.setText("");
            }
            //分类
            categoriesLay.removeAllViews();
            // Any non-empty category list marks the good as categorized, even if no category later
            // yields a row.
            if (mResult.categories != null && mResult.categories.size() > 0) {
                mIsHaveCategorie = true;
                for (final WelfareGoodDetailResponse.CategorieBean bean : mResult.categories) {
                    // A category without specs adds no rows and no map entry.
                    if (bean.specs == null || bean.specs.size() <= 0) {
                        continue;
                    }
                    // Shared by every row of this category, so a click on any spec restyles all
                    // others in the category, giving one choice across rows.
                    final List<TextView> listTextView = new ArrayList<TextView>();
                    // 每行三个规格
                    int total = bean.specs.size() / 3;
                    int surplus =  bean.specs.size() % 3;
                    if (surplus != 0) {
                        total ++;
                    }
                    for (int i = 0; i < total; i ++) {
                        // Each row is inflated from item_good_categorie_layout with a type label
                        // and three spec slots.
                        View view = View.inflate(mActivity, R.layout.item_good_categorie_layout, null);
                        final TextView typeView  = (TextView) view.findViewById(R.id.itemcategoriegood_type);
                        final TextView text01View = (TextView) view.findViewById(R.id.itemcategoriegood_text_01);
                        text01View.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Marks this slot selected, records its spec under the category
                                // id, and styles every other slot of the category as unselected.
                                text01View.setBackgroundResource(R.drawable.categorie_no_icon);
                                text01View.setTextColor(getResources().getColor(R.color.common_text_color_17));
                                WelfareGoodDetailResponse.SpecsBean sp = (WelfareGoodDetailResponse.SpecsBean) text01View.getTag();
                                if (sp != null) {
                                    categorieMap.put(bean.id, sp.id);
                                }
                                for (TextView tv : listTextView) {
                                    if (tv != text01View) {
                                        tv.setBackgroundResource(R.drawable.categorie_off_icon);
                                        tv.setTextColor(getResources().getColor(R.color.common_text_color_11));
                                    }
                                }
                            }
                        });
                        final TextView text02View = (TextView) view.findViewById(R.id.itemcategoriegood_text_02);
                        // The second and third slots repeat the first slot's selection handling.
                        text02View.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                text02View.setBackgroundResource(R.drawable.categorie_no_icon);
                                text02View.setTextColor(getResources().getColor(R.color.common_text_color_17));
                                WelfareGoodDetailResponse.SpecsBean sp = (WelfareGoodDetailResponse.SpecsBean) text02View.getTag();
                                if (sp != null) {
                                    categorieMap.put(bean.id, sp.id);
                                }
                                for (TextView tv : listTextView) {
                                    if (tv != text02View) {
                                        tv.setBackgroundResource(R.drawable.categorie_off_icon);
                                        tv.setTextColor(getResources().getColor(R.color.common_text_color_11));
                                    }
                                }
                            }
                        });
                        final TextView text03View = (TextView) view.findViewById(R.id.itemcategoriegood_text_03);
                        text03View.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                text03View.setBackgroundResource(R.drawable.categorie_no_icon);
                                text03View.setTextColor(getResources().getColor(R.color.common_text_color_17));
                                WelfareGoodDetailResponse.SpecsBean sp = (WelfareGoodDetailResponse.SpecsBean) text03View.getTag();
                                if (sp != null) {
                                    categorieMap.put(bean.id, sp.id);
                                }
                                for (TextView tv : listTextView) {
                                    if (tv != text03View) {
                                        tv.setBackgroundResource(R.drawable.categorie_off_icon);
                                        tv.setTextColor(getResources().getColor(R.color.common_text_color_11));
                                    }
                                }
                            }
                        });
                        // Row i covers specs i*3 to i*3+2; in the last row of 7 specs, i=2 gives
                        // indices 6, 7 and 8, of which 7 and 8 are out of range.
                        int index01 = i * 3;
                        int index02 = index01 + 1;
                        int index03 = index02 + 1;
                        // Only a shown slot gets a tag; slots past the end, null specs and
                        // nameless specs stay INVISIBLE and untagged, and INVISIBLE keeps their
                        // space so the three columns stay aligned.
                        if (index01 < bean.specs.size()) {
                            WelfareGoodDetailResponse.SpecsBean specsBean = bean.specs.get(index01);
                            if (specsBean != null && !StringUtil.isEmpty(specsBean.name)) {
                                text01View.setText(specsBean.name);
                                text01View.setVisibility(View.VISIBLE);
                                text01View.setTag(specsBean);
                            } else {
                                text01View.setText(" ");
                                text01View.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            text01View.setVisibility(View.INVISIBLE);
                        }
                        listTextView.add(text01View);
                        if (index02 < bean.specs.size()) {
                            WelfareGoodDetailResponse.SpecsBean specsBean = bean.specs.get(index02);
                            if (specsBean != null && !StringUtil.isEmpty(specsBean.name)) {
                                text02View.setText(specsBean.name);
                                text02View.setVisibility(View.VISIBLE);
                                text02View.setTag(specsBean);
                            } else {
                                text02View.setText(" ");
                                text02View.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            text02View.setVisibility(View.INVISIBLE);
                        }
                        listTextView.add(text02View);
                        if (index03 < bean.specs.size()) {
                            WelfareGoodDetailResponse.SpecsBean specsBean = bean.specs.get(index03);
                            if (specsBean != null && !StringUtil.isEmpty(specsBean.name)) {
                                text03View.setText(specsBean.name);
                                text03View.setVisibility(View.VISIBLE);
                                text03View.setTag(specsBean);
                            } else {
                                text03View.setText(" ");
                                text03View.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            text03View.setVisibility(View.INVISIBLE);
                        }
                        listTextView.add(text03View);
                        // The label is set on every row, but only the first row shows it.
                        if (!StringUtil.isEmpty(bean.name)) {
                            typeView.setText(bean.name);
                        } else {
                            typeView.setText("");
                        }
                        // Only the first row shows the category name and preselects the first
                        // spec. The map gets an entry when that spec is shown or a spec is clicked.
                        if (i == 0) {
                            typeView.setVisibility(View.VISIBLE);
                            // A first spec that is null or hidden for having no name carries no
                            // tag and is not preselected.
                            WelfareGoodDetailResponse.SpecsBean firstSpec = (WelfareGoodDetailResponse.SpecsBean) text01View.getTag();
                            if (firstSpec != null) {
                                text01View.setBackgroundResource(R.drawable.categorie_no_icon);
                                text01View.setTextColor(getResources().getColor(R.color.common_text_color_17));
                                // Because of this preselection, each category with a tagged first
                                // spec already has a map entry, so the order carries a spec for it
                                // even if the user never clicks.
                                categorieMap.put(bean.id, firstSpec.id);
                            }
                        } else {
                            typeView.setVisibility(View.GONE);
                        }
                        categoriesLay.addView(view);
                    }
                }
            }
            // 品牌
            if (!StringUtil.isEmpty(mResult.brand)) {
                brandView.setText(mResult.brand);
            } else {
                brandView.setText("");
            }
            // 商品介绍
            if (!StringUtil.isEmpty(mResult.desc)) {
                descView.setText(mResult.desc);
            } else {
                descView.setText("");
            }
            // Recomputes the total now that dealPriceBig holds the parsed deal price.
            changePayPrice();
        }
    }


    /*
    轮播
    */
    class AutoViewPagerAdapter extends PagerAdapter {
        /**
         * The adapter's own copy of the URLs, also handed to the preview dialog so it can page
         * through all images.
         */
        private List<String> datas = new ArrayList<String>();
        private List<View> views = new ArrayList<View>();

        /**
         * Copies the given list, so later changes to the caller's list do not alter the pages;
         * null or empty input gives zero pages.
         */
        public AutoViewPagerAdapter(List<String> imgs) {
            datas.clear();
            if (imgs != null && imgs.size() > 0) {
                datas.addAll(imgs);
            }
            initViews();
        }

        /**
         * Builds one ImageView per URL up front; the page views live as long as the adapter, and
         * instantiateItem hands the same ones back.
         */
        private void initViews() {
            views.clear();
            for (int i = 0; i < datas.size(); i ++) {
                final String path = datas.get(i);
                final int indexSelect = i;
                ImageView imageView =  new ImageView(mActivity);
                imageView.setAdjustViewBounds(true);//设置Adjust
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(params);
                // Universal Image Loader loads the URL into the view.
                ImageLoader.getInstance().displayImage(path, imageView);
                // Tapping opens ImageViewPageDialog at the tapped page, whose index each listener
                // captures in indexSelect.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { // 点击查看图片
                        ImageViewPageDialog previewDialog = new ImageViewPageDialog(mActivity, datas, indexSelect);
                        previewDialog.show();
                    }
                });
                views.add(imageView);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof ViewPager) {
                ((ViewPager) object).removeView(views.get(position));
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = null;
            if (container instanceof ViewPager) {
                view = views.get(position);
                ((ViewPager) container).removeView(views.get(position));
                ((ViewPager) container).addView(view);
            }
            // The page view itself is the key object, which isViewFromObject matches by identity.
            return views.get(position);
        }

        @Override
        public int getCount() {
            // views is created with the adapter and not set to null in the shown code, so this is
            // the page count.
            return (views == null) ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
