/*
 * Builds the home tab: a pull-to-refresh list whose header holds an ad banner, an enrolment-status
 * panel and quick links, followed by a short list of training courses. onCreateView inflates and
 * wires everything once, then initData fires three requests (entry info, ads, courses). Their
 * responses arrive through the EventBus handlers registered in onCreate. mCityBean supplies the
 * region id sent with the info and ad requests, and the current UserBean's checkinComplete and
 * acceptOffer flags decide which header panel changeFragment shows. Pull-to-refresh and a city
 * picked in CityLocationActivity rerun the loads, and the two inner adapters render the banner and
 * the course rows.
 */
package com.dorrofen.arya.ui.fragment.entry;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.arya.BumuArayApplication;
import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseFragment;
import com.dorrofen.arya.database.CityBean;
import com.dorrofen.arya.database.CityCacheBean;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.database.mgr.CityCacheDbManger;
import com.dorrofen.arya.database.mgr.CityDbManger;
import com.dorrofen.arya.database.mgr.PushMsgDbManger;
import com.dorrofen.arya.database.mgr.UserDbManger;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.mgr.UmengManger;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.push.BumuPushManger;
import com.dorrofen.arya.ui.activity.city.CityLocationActivity;
import com.dorrofen.arya.ui.activity.entry.other.EnterpriseNoticeActivity;
import com.dorrofen.arya.ui.activity.entry.other.EntryStartActivity;
import com.dorrofen.arya.ui.activity.entry.other.HowToEntryActivity;
import com.dorrofen.arya.ui.activity.entry.other.PersonInfoAllActivity;
import com.dorrofen.arya.ui.activity.entry.other.PersonalInfoEditActivity;
import com.dorrofen.arya.ui.activity.entry.process.EnterpriseActivity;
import com.dorrofen.arya.ui.activity.exam.ExamActivity;
import com.dorrofen.arya.ui.activity.msg.MsgCenterActivity;
import com.dorrofen.arya.ui.activity.overtime.OverTimeActivity;
import com.dorrofen.arya.ui.activity.salary.SalaryNewActivity;
import com.dorrofen.arya.ui.activity.train.TrainActivity;
import com.dorrofen.arya.ui.activity.train.TrainDetailActivity;
import com.dorrofen.arya.ui.activity.train.api.TrainModuleMgr;
import com.dorrofen.arya.ui.activity.train.api.bean.CourseBean;
import com.dorrofen.arya.ui.activity.train.api.bean.CourseResponse;
import com.dorrofen.arya.ui.activity.user.UserLoginActivity;
import com.dorrofen.arya.ui.activity.web.WebSiteActivity;
import com.dorrofen.arya.ui.activity.welfare.WelfareListActivity;
import com.dorrofen.arya.ui.fragment.entry.api.OneKeyEntryModuleMgr;
import com.dorrofen.arya.ui.fragment.entry.api.bean.AdListResponse;
import com.dorrofen.arya.ui.fragment.entry.api.bean.UserInfoEntryBean;
import com.dorrofen.arya.ui.fragment.entry.api.bean.UserInfoEntryResponse;
import com.dorrofen.arya.util.NetWorkUtil;
import com.dorrofen.arya.util.SimplePreference;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.AutoScrollViewPager;
import com.dorrofen.arya.widget.CirclePageIndicator;
import com.dorrofen.arya.widget.PageIndicator;
import com.dorrofen.arya.widget.TitleBar;
import com.dorrofen.arya.widget.circle.CircleImageView;
import com.dorrofen.arya.widget.dlg.EntryConfirmDialog;
import com.dorrofen.arya.widget.xlistview.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that also acts as the single click listener for most header views; onClick dispatches
 * on the view id.
 */
public class OneKeyEntryNewFragment extends BaseFragment implements View.OnClickListener {
    private Activity mActivity;
    private View viewContent;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private DisplayImageOptions mOptionsHeader;
    private PageIndicator mIndicator;
    /**
     * Created lazily on first need in changeFragment and reused afterwards, so repeated resumes
     * never stack a second dialog.
     */
    private EntryConfirmDialog mDialog;
    /**
     * Request code for the city picker; onActivityResult only reacts when the returned code equals
     * this value.
     */
    private int requestLocationCode = 1001;


    //标题
    private TitleBar mTitleBar;
    //帮助界面
    private View helpLay;
    //ListView
    private XListView mlistView;
    /**
     * Holds the course rows shown below the list header; filled only by the CourseResponse
     * handler.
     */
    private MyListAdapter myAdapter;
    //ListView头部
    private View headerView;

    /**
     * Container of the ad banner; AutoViewPagerAdapter makes it visible once an adapter is built
     * with at least one ad.
     */
    private View viewPageLay;
    private AutoScrollViewPager viewPager;

    /**
     * Panel group shown while the user is not fully checked in (logged out, offer pending or no
     * offer); changeFragment toggles it against yesHeaderLay.
     */
    private View noHeaderLay;
    /**
     * Shown only for a logged-in user whose acceptOffer flag is "1" but whose check-in is not
     * complete.
     */
    private View continueEntryLay;
    private TextView continueEntryView;
    private View noOvertimeLayView;
    private View noEntryLayView;
    private View noExamLayView;

    /**
     * Panel for a user whose checkinComplete flag is "1"; its shortcuts all sit behind the login
     * check in onClick.
     */
    private View yesHeaderLay;
    private View overtimeView;
    private View salaryView;
    private View examView;
    private View handBookView;
    private View busRouteView;
    private View announcementsView;

    private CircleImageView userHeadView;
    private TextView infoCompanyView;
    private TextView infoProgressView;
    private TextView infoEntryView;
    private View infoEditView;
    private View infoPreviewView;
    private View welfareLayView;
    private View studyLayView;
    /**
     * Shown in place of the study section when there is no network or before any course list has
     * arrived.
     */
    private View noneWebLayView;

    //用户信息
    private UserInfoEntryBean mUserInfoEntryBean;
    //城市
    private CityBean mCityBean;


    /**
     * Registers for events here rather than in onCreateView, so responses are still delivered
     * while the view is detached; the isRegistered check avoids a double registration.
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        mActivity = getActivity();
        if ( !EventBus.getDefault().isRegistered( this ) ) {
            EventBus.getDefault().register( this );
        }
    }


    /**
     * Unregisters only when the fragment itself is destroyed, matching the registration in
     * onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister( this );
    }

    /**
     * Inflates and initialises the view only on the first call and keeps it in viewContent; later
     * calls return the same view, so the lists, adapters and listeners survive tab switches.
     */
    @Override
    public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState ) {
        if ( viewContent == null ) {
            viewContent = inflater.inflate( R.layout.fragment_one_key_entry , null );
            mImageLoader = ImageLoader.getInstance();
            // Options for course thumbnails: a placeholder for loading, empty and failed states,
            // caching in memory and on disk, and RGB_565 decoding for a smaller bitmap.
            mOptions = new DisplayImageOptions.Builder()
                    .delayBeforeLoading( 0 )
                    //资源没下载完成 显示图片
                    .showImageOnLoading( R.drawable.none )
                            // 如果Uri为空  显示图片
                    .showImageForEmptyUri( R.drawable.none )
                            // 当下载或者解析失败的时候  显示图片
                    .showImageOnFail( R.drawable.none )
                            //启用内存缓存
                    .cacheInMemory( true )
                            //缓存到本地
                    .cacheOnDisk( true )
                    .considerExifParams( true )
                            //缩放类型 精确形   拉伸
                    .imageScaleType( ImageScaleType.EXACTLY_STRETCHED )
                            //图片格式
                    .bitmapConfig( Bitmap.Config.RGB_565 )
                            //缩放类型
                    .imageScaleType( ImageScaleType.IN_SAMPLE_INT )
                    .build();

            // Same settings as mOptions, but the placeholder is the default user icon; used for
            // the avatar in changeUi.
            mOptionsHeader = new DisplayImageOptions.Builder()
                    .delayBeforeLoading( 0 )
                    //资源没下载完成 显示图片
                    .showImageOnLoading( R.drawable.user_default_icon_off )
                            // 如果Uri为空  显示图片
                    .showImageForEmptyUri( R.drawable.user_default_icon_off )
                            // 当下载或者解析失败的时候  显示图片
                    .showImageOnFail( R.drawable.user_default_icon_off )
                            //启用内存缓存
                    .cacheInMemory( true )
                            //缓存到本地
                    .cacheOnDisk( true )
                    .considerExifParams( true )
                            //缩放类型 精确形   拉伸
                    .imageScaleType( ImageScaleType.EXACTLY_STRETCHED )
                            //图片格式
                    .bitmapConfig( Bitmap.Config.RGB_565 )
                            //缩放类型
                    .imageScaleType( ImageScaleType.IN_SAMPLE_INT )
                    .build();

            // Order matters: the city must be known before initView sets the title text and before
            // initData builds the region id for its requests.
            initDefaultData();
            initView();
            initData();
        }

        // A reused view may still belong to the previous container, and adding a view that already
        // has a parent throws, so it is detached first.
        ViewGroup parent = ( ViewGroup ) viewContent.getParent();
        if ( parent != null ) {
            parent.removeView( viewContent );
        }
        viewContent.postInvalidate();
        return viewContent;
    }

    /**
     * Runs on every return to the tab, so the message badge and the header panel reflect changes
     * made in other screens.
     */
    @Override
    public void onResume() {
        super.onResume();

        // A positive count selects the "has messages" icon; zero or less selects the plain one.
        int count = PushMsgDbManger.getInstance().retrieverIsRead();
        if ( count > 0 ) {
            mTitleBar.setRightButtonImg( R.drawable.homepage_msg_icon_have );
        } else {
            mTitleBar.setRightButtonImg( R.drawable.homepage_msg_icon_no );
        }

        changeFragment();
    }


    /**
     * Resolves the current city: the cached city if one is stored, otherwise a fixed default that
     * is also inserted into the cache so the next start finds it there.
     */
    public void initDefaultData() {
        // The cached record is copied field by field into a CityBean because the rest of the
        // fragment works with CityBean.
        CityCacheBean cityCacheBean = CityCacheDbManger.getInstance().retriever();
        if ( cityCacheBean != null ) {
            mCityBean = new CityBean();
            mCityBean.setId( cityCacheBean.getId() );
            mCityBean.setName( cityCacheBean.getName() );
            mCityBean.setSname( cityCacheBean.getSname() );
        }

        if ( mCityBean == null ) {
            mCityBean = new CityBean();
            mCityBean.setId( 320500L );
            mCityBean.setName( "苏州市" );
            mCityBean.setSname( "苏州" );

            // Persists the default so CityCacheDbManger.retriever returns it from now on.
            CityCacheBean cityCache = new CityCacheBean();
            cityCache.setId( mCityBean.getId() );
            cityCache.setName( mCityBean.getName() );
            cityCache.setSname( mCityBean.getSname() );
            CityCacheDbManger.getInstance().insert( cityCache );
        }
    }

    /**
     * 控件初始化
     */
    private void initView() {
        //指导的布局
        helpLay = viewContent.findViewById( R.id.onekeyentry_help_lay );
        // Hidden at first; showHelpLayView, called from changeFragment at the end of initView,
        // decides whether the guide overlay appears.
        helpLay.setVisibility( View.GONE );
        // Tapping the overlay dismisses it for good through the onekeyentry_help_lay case in
        // onClick.
        helpLay.setOnClickListener( this );

        //标题
        mTitleBar = ( TitleBar ) viewContent.findViewById( R.id.onekeyentry_title );
        mTitleBar.setTitle( "首页" );
        mTitleBar.setLeftTextCompoundDrawable( R.drawable.btn_place_select );
        // Opens the city picker for a result; the chosen city comes back in onActivityResult under
        // requestLocationCode.
        mTitleBar.setLeftClickListener( new View.OnClickListener() {
            public void onClick( View v ) {
                UmengManger.getInstance().onEvent( "HOME_PAGE_TAB_ENTRY_EVENT" , "home_page_tab_entry_city" );
                Intent intent = new Intent(getActivity() , CityLocationActivity.class );
                startActivityForResult( intent , requestLocationCode );
            }
        } );


        // The scan button is only made visible by changeFragment for a fully checked-in user; it
        // opens EntryStartActivity.
        mTitleBar.setRightButton00( R.drawable.homepage_title_scan , new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                UmengManger.getInstance().onEvent( "HOME_PAGE_TAB_ENTRY_EVENT" , "home_page_tab_entry_type" );
                startActivity(new Intent(getActivity() , EntryStartActivity.class ) );
            }
        } );

        // The message button's icon starts in its "no messages" state and is replaced in onResume
        // according to the unread count.
        mTitleBar.setRightButton( R.drawable.homepage_msg_icon_no , new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                UmengManger.getInstance().onEvent( "HOME_PAGE_TAB_ENTRY_EVENT" , "home_page_tab_entry_msg" );
                startActivity(new Intent(getActivity(), MsgCenterActivity.class ) );
            }
        } );



        // The header is inflated separately and later added to the XListView, so all header views
        // below are looked up in headerView, not viewContent.
        headerView = LayoutInflater.from( getActivity() ).inflate( R.layout.fragment_one_key_entry_yes_header , null );
        //ListView 头部
        viewPageLay = headerView.findViewById( R.id.onekeyentryyesheader_viewpage_lay );
        //viewPage
        viewPager = ( AutoScrollViewPager ) headerView.findViewById( R.id.onekeyentryyesheader_view_pager );
        // Auto-scroll is started before any ads exist; the pager cycles every 5000 ms once an
        // adapter with pages is set.
        viewPager.startAutoScroll();
        viewPager.setInterval( 5000 );
        viewPager.setCycle( true );

        // Starts with an empty adapter so the pager and indicator have something to bind to before
        // cached or fresh ads arrive.
        viewPager.setAdapter( new AutoViewPagerAdapter( new ArrayList<AdListResponse.Advertise>() ) );

        //指示器
        mIndicator = ( CirclePageIndicator ) headerView.findViewById( R.id.onekeyentryyesheader_indicator );
        // The indicator is bound to the pager; each setAdapter call below replaces only the
        // pager's adapter.
        mIndicator.setViewPager( viewPager );

        //未填写的布局
        noHeaderLay = headerView.findViewById( R.id.onekeyentryyesheader_no_lay );

        //继续入职的布局
        continueEntryLay = headerView.findViewById( R.id.onekeyentryyesheader_no_continue_entry_lay );

        //继续入职
        continueEntryView = ( TextView ) headerView.findViewById( R.id.onekeyentryyesheader_no_continue_entry );
        continueEntryView.setOnClickListener( this );

        noOvertimeLayView = headerView.findViewById( R.id.onekeyentryyesheader_no_overtime_lay );
        noOvertimeLayView.setOnClickListener( this );

        noEntryLayView = headerView.findViewById( R.id.onekeyentryyesheader_no_entry_lay );
        noEntryLayView.setOnClickListener( this );

        noExamLayView = headerView.findViewById( R.id.onekeyentryyesheader_no_exam_lay );
        noExamLayView.setOnClickListener( this );

        //签约成功的布局
        yesHeaderLay = headerView.findViewById( R.id.onekeyentryyesheader_yes_lay );
        //加班
        overtimeView = headerView.findViewById( R.id.onekeyentryyesheader_overtime );
        overtimeView.setOnClickListener( this );

        //薪资
        salaryView = headerView.findViewById( R.id.onekeyentryyesheader_salary );
        salaryView.setOnClickListener( this );

        //考试
        examView = headerView.findViewById( R.id.onekeyentryyesheader_exam );
        examView.setOnClickListener( this );

        //员工手册
        handBookView = headerView.findViewById( R.id.onekeyentryyesheader_hand_book );
        handBookView.setOnClickListener( this );

        //班车
        busRouteView = headerView.findViewById( R.id.onekeyentryyesheader_bus_route );
        busRouteView.setOnClickListener( this );

        //公告
        announcementsView = headerView.findViewById( R.id.onekeyentryyesheader_announcements );
        announcementsView.setOnClickListener( this );

        userHeadView = ( CircleImageView ) headerView.findViewById( R.id.onekeyentryyesheader_user_head );
        infoCompanyView = ( TextView ) headerView.findViewById( R.id.onekeyentryyesheader_info_company );
        infoProgressView = ( TextView ) headerView.findViewById( R.id.onekeyentryyesheader_info_progress );
        infoEntryView = ( TextView ) headerView.findViewById( R.id.onekeyentryyesheader_info_entry );
        infoEditView = headerView.findViewById( R.id.onekeyentryyesheader_info_edit );
        infoEditView.setOnClickListener( this );
        infoPreviewView = headerView.findViewById( R.id.onekeyentryyesheader_info_preview );
        infoPreviewView.setOnClickListener( this );

        welfareLayView = headerView.findViewById( R.id.onekeyentryyesheader_welfare_lay );
        welfareLayView.setOnClickListener( this );

        studyLayView = headerView.findViewById( R.id.onekeyentryyesheader_study_lay );
        studyLayView.setOnClickListener( this );

        noneWebLayView = headerView.findViewById( R.id.onekeyentryyesheader_none_web_lay );

        // The adapter is created before setAdapter below so the item click listener and the course
        // handler share the same instance.
        myAdapter = new MyListAdapter();

        //ListView
        mlistView = ( XListView ) viewContent.findViewById( R.id.onekeyentry_listview );
        // The header must be added before setAdapter; header views added after an adapter is set
        // are not supported on older platform versions.
        mlistView.addHeaderView( headerView );
        // Only pull-to-refresh is used; loading more is off, so MyIXListViewListener.onLoadMore is
        // never needed.
        mlistView.setPullLoadEnable( false );
        mlistView.setPullRefreshEnable( true );
        mlistView.stopLoadMore();
        mlistView.setXListViewListener( new MyIXListViewListener() );
        // Pauses image loading while the list is scrolled or flung, to keep scrolling smooth.
        mlistView.setOnScrollListener( new PauseOnScrollListener( mImageLoader , true , true ) );
        mlistView.setAdapter( myAdapter );
        // Positions count the list's header rows, so the code treats positions 0 and 1 as headers
        // and course index is i - 2.
        mlistView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> adapterView , View view , int i , long l ) {
                // For example, with 6 rows in the adapter, position 7 maps to index 5, the last
                // row, which opens the full course list, while position 4 maps to index 2 and
                // opens that course's detail.
                if ( i >= 2 ) {
                    UmengManger.getInstance().onEvent( "HOME_PAGE_TAB_ENTRY_EVENT" , "home_page_tab_entry_study" );

                    // The adapter draws its last row as the "more" row, so a tap on it opens
                    // TrainActivity instead of a detail screen.
                    if ( i - 2 == myAdapter.getCount() - 1 ){
                        startActivity( new Intent( getActivity() , TrainActivity.class) );
                    } else {
                        // The course is passed as an intent extra under "train_detail" for
                        // TrainDetailActivity to read.
                        CourseBean course = ( CourseBean ) myAdapter.getItem( i - 2 );
                        Intent intent = new Intent( mActivity , TrainDetailActivity.class );
                        intent.putExtra( "train_detail" , course );
                        startActivity( intent );
                    }
                }
            }
        } );

        //预先加载广告图
        try {
            //获取缓存
            String adResponse = SimplePreference.getPreference( BumuArayApplication.getAppContext() ).getString(
                    "sp_ad_banner_STR" , "" );
            // Shows the ad list stored under "sp_ad_banner_STR" at once, so the banner is filled
            // before the network reply arrives.
            if ( !StringUtil.isEmpty( adResponse ) ) {
                Gson gson = new Gson();
                // Any parse failure falls into the empty catch below, leaving the empty adapter in
                // place.
                AdListResponse res = gson.fromJson( adResponse , AdListResponse.class );
                // An empty or missing cached list keeps the empty adapter, so viewPageLay stays as
                // the layout left it.
                if ( res != null && res.result != null && res.result.size() > 0 ) {
                    viewPager.setAdapter( new AutoViewPagerAdapter( res.result ) );
                }
            }
        } catch ( Exception e ) {
        }

        // Sets the title bar's left text to the current city's short name, then the header panel
        // is chosen for the current login state.
        changeExamUiByCity();
        changeFragment();
    }

    /**
     * Without a network, nothing is requested and the study section is swapped for the no-network
     * panel; otherwise a wait dialog is shown and the three loads start.
     */
    private void initData() {
        if ( !NetWorkUtil.isNetworkConnected( getActivity() ) ) {
            UIUtil.showToast( getActivity() , "网络不可用，请检查网络" );

            studyLayView.setVisibility( View.GONE );
            noneWebLayView.setVisibility( View.VISIBLE );
        } else {
            // The wait dialog is closed in the CourseResponse handler, so it stays up until a
            // course response arrives.
            UIUtil.showWaitDialog( mActivity );

            loadInfoEntry();
            loadAd();
            loadCourse();
        }
    }

    /**
     * The first four cases work without login; every other id falls to default, which sends a
     * logged-out user to UserLoginActivity.
     */
    @Override
    public void onClick( View view ) {
        switch ( view.getId() ) {
            case R.id.onekeyentryyesheader_study_lay:
                UmengManger.getInstance().onEvent( "HOME_PAGE_TAB_ENTRY_EVENT" , "home_page_tab_entry_study" );

                startActivity( new Intent(getActivity() , TrainActivity.class) );
                break;
            case R.id.onekeyentryyesheader_no_entry_lay:
                UmengManger.getInstance().onEvent( "HOME_PAGE_TAB_ENTRY_EVENT" , "home_page_tab_entry_type" );
                // A logged-out user is shown HowToEntryActivity tagged with the source
                // "one_entry"; a logged-in user goes straight to EntryStartActivity.
                if ( !UserManger.getInstance().isLogin() ) {
                    Intent intent = new Intent( getActivity() , HowToEntryActivity.class );
                    intent.putExtra( "intent_source_type" , "one_entry" );
                    startActivity( intent );
                } else {
                    startActivity( new Intent( getActivity() , EntryStartActivity.class ) );
                }
                break;
            case R.id.onekeyentry_help_lay:
                // Stores "1" under "overtime_first_flag", which showHelpLayView reads to keep the
                // overlay hidden on later calls.
                SimplePreference.getPreference( getActivity() ).saveString( "overtime_first_flag" , "1" );
                helpLay.setVisibility( View.GONE );
                break;
            case R.id.onekeyentryyesheader_welfare_lay:
                UmengManger.getInstance().onEvent( "HOME_PAGE_TAB_ENTRY_EVENT" , "home_page_tab_entry_welfare" );
                startActivity(new Intent(getActivity(), WelfareListActivity.class) );
                break;
            // Login gate for all remaining header shortcuts, including the handbook and bus links
            // that depend on mUserInfoEntryBean.
            default:
                if ( !UserManger.getInstance().isLogin() ) {
                    startActivity(new Intent(getActivity(), UserLoginActivity.class) );
                } else {
                    switch ( view.getId() ) {
                        case R.id.onekeyentryyesheader_hand_book://员工手册
                            UmengManger.getInstance().onEvent( "HOME_PAGE_TAB_ENTRY_EVENT" , "home_page_tab_entry_handbook" );
                            // The link comes from the last successful entry-info response; with no
                            // response yet or an empty URL a toast is shown instead of opening a
                            // page.
                            if ( mUserInfoEntryBean != null && mUserInfoEntryBean.url != null && !StringUtil.isEmpty( mUserInfoEntryBean.url.handbook ) ) {
                                Intent intent = new Intent(getActivity(), WebSiteActivity.class);
                                intent.putExtra( "title" , "员工手册" );
                                intent.putExtra( "param_wap_url" , mUserInfoEntryBean.url.handbook );
                                startActivity( intent );
                            } else {
                                UIUtil.showToast( getActivity() , "企业未上传员工手册" );
                            }
                            break;
                        case R.id.onekeyentryyesheader_bus_route://厂车路线
                            UmengManger.getInstance().onEvent( "HOME_PAGE_TAB_ENTRY_EVENT" , "home_page_tab_entry_busroute" );
                            if ( mUserInfoEntryBean != null && mUserInfoEntryBean.url != null && !StringUtil.isEmpty( mUserInfoEntryBean.url.bus ) ) {
                                Intent intent = new Intent(getActivity(), WebSiteActivity.class);
                                intent.putExtra( "title" , "厂车路线" );
                                intent.putExtra( "param_wap_url" , mUserInfoEntryBean.url.bus );
                                startActivity( intent );
                            } else {
                                UIUtil.showToast( getActivity() , "企业未上传厂车路线" );
                            }
                            break;
                        case R.id.onekeyentryyesheader_salary://薪资
                            UmengManger.getInstance().onEvent( "HOME_PAGE_TAB_ENTRY_EVENT" , "home_page_tab_entry_salary" );
                            startActivity( new Intent(getActivity() , SalaryNewActivity.class ) );
                            break;
                        case R.id.onekeyentryyesheader_announcements://公告
                            UmengManger.getInstance().onEvent( "HOME_PAGE_TAB_ENTRY_EVENT" , "home_page_tab_entry_notice" );
                            startActivity( new Intent(getActivity() , EnterpriseNoticeActivity.class ) );
                            break;
                        case R.id.onekeyentryyesheader_info_edit://个人信息编辑
                            UmengManger.getInstance().onEvent( "HOME_PAGE_TAB_ENTRY_EVENT" , "home_page_tab_entry_infoedit" );
                            startActivity( new Intent(getActivity() , PersonalInfoEditActivity.class ) );
                            break;
                        case R.id.onekeyentryyesheader_info_preview://个人信息预览
                            UmengManger.getInstance().onEvent( "HOME_PAGE_TAB_ENTRY_EVENT" , "home_page_tab_entry_infopreview" );

                            Intent intent = new Intent(getActivity(), PersonInfoAllActivity.class );
                            intent.putExtra( "person_info_all_type_intent", "02" );
                            startActivity( intent );
                            break;
                        case R.id.onekeyentryyesheader_exam://考试
                            UmengManger.getInstance().onEvent( "HOME_PAGE_TAB_ENTRY_EVENT" , "home_page_tab_entry_exam" );
                            startActivity( new Intent(getActivity() , ExamActivity.class ) );
                            break;
                        case R.id.onekeyentryyesheader_no_continue_entry://继续入职
                            UmengManger.getInstance().onEvent( "HOME_PAGE_TAB_ENTRY_EVENT" , "home_page_tab_entry_continueentry" );

                            // The check-in code is filled in by the UserInfoEntryResponse handler
                            // from the server's corp data; without it the user is asked to scan
                            // again.
                            UserBean userBean = UserManger.getInstance().getCurrentUser();
                            if ( userBean != null && !StringUtil.isEmpty( userBean.getCorpCheckinCode() ) ) {
                                Intent enterpriseIntent = new Intent( mActivity , EnterpriseActivity.class );
                                enterpriseIntent.putExtra( "employe_checkincode_intent" , userBean.getCorpCheckinCode() );
                                startActivity( enterpriseIntent );
                            } else {
                                UIUtil.showToast( getActivity() , "请重新扫描入职" );
                            }
                            break;
                        case R.id.onekeyentryyesheader_no_exam_lay://考试
                            UmengManger.getInstance().onEvent( "HOME_PAGE_TAB_ENTRY_EVENT" , "home_page_tab_entry_exam" );
                            startActivity( new Intent(getActivity() , ExamActivity.class ) );
                            break;
                        // The two overtime entries, in the pending panel and the checked-in panel,
                        // share one branch and open the same screen.
                        case R.id.onekeyentryyesheader_no_overtime_lay:
                        case R.id.onekeyentryyesheader_overtime://加班
                            UmengManger.getInstance().onEvent( "HOME_PAGE_TAB_ENTRY_EVENT" , "home_page_tab_entry_overtime" );
                            startActivity( new Intent( getActivity() , OverTimeActivity.class ) );
                            break;
                    }
                }
                break;
        }

    }

    /**
     * 加载入职信息
     */
    public void loadInfoEntry() {
        // Requests the user's entry info for the current region; nothing is requested when logged
        // out, so the header keeps its logged-out panel.
        if ( UserManger.getInstance().isLogin() ) {
            StringBuilder builder = new StringBuilder();
            // The city is looked up locally to get its parent id, giving a region id "pid:id", for
            // example "3:7" for city 7 under parent 3; if the lookup finds nothing only the city
            // id is sent.
            CityBean parentCityBean = CityDbManger.getInstance().getCityById( mCityBean.getId() );
            if ( parentCityBean != null ) {
                builder.append( parentCityBean.getPId()+":"+mCityBean.getId() );
            } else {
                builder.append( mCityBean.getId() );
            }
            // The reply is delivered as a UserInfoEntryResponse to the matching onEventMainThread
            // handler.
            OneKeyEntryModuleMgr.getInstance().getUserInfoEntry( builder.toString() );
        }

    }

    /**
     * 广告图
     */
    private void loadAd() {
        // Builds the same region id as loadInfoEntry, but runs whether or not the user is logged
        // in, so ads load for everyone.
        StringBuilder builder = new StringBuilder();
        CityBean parentCityBean = CityDbManger.getInstance().getCityById( mCityBean.getId() );
        if ( parentCityBean != null ) {
            builder.append( parentCityBean.getPId() + ":" + mCityBean.getId() );
        } else {
            builder.append( mCityBean.getId() );
        }
        OneKeyEntryModuleMgr.getInstance().getAdsList( builder.toString() );
    }

    /**
     * The "2" passed here is the only sourceType the CourseResponse handler accepts, so course
     * lists requested elsewhere with other values are ignored by this fragment.
     */
    private void loadCourse(){
        TrainModuleMgr.getInstance().getCourseList( 0 , 5 , "2" );
    }


    /**
     * Picks the header panel from the current UserBean: checkinComplete "1" shows the checked-in
     * panel and the scan button; otherwise the pending panel is shown, with the continue-entry row
     * only when acceptOffer is "1".
     */
    private void changeFragment() {
        if ( UserManger.getInstance().isLogin() ) {
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            // checkinComplete is tested before acceptOffer, so a user with both flags "1" gets the
            // checked-in panel and no confirmation dialog.
            if ( "1".equals( userBean.getCheckinComplete() ) ) {
                noHeaderLay.setVisibility( View.GONE );
                continueEntryLay.setVisibility( View.GONE );

                yesHeaderLay.setVisibility( View.VISIBLE );
                welfareLayView.setBackgroundResource( R.drawable.zt_common_bg_white_lines_t );

                mTitleBar.isShowRightButton00( true );

                showHelpLayView( "2" );
            } else if ( "1".equals( userBean.getAcceptOffer() ) ) {
                // The dialog is skipped once "sp_entry_confirm_cancel" holds "1"; it is also shown
                // only while the fragment is visible, so a background refresh cannot pop it up.
                String confirmFlag = SimplePreference.getPreference( mActivity ).getString( "sp_entry_confirm_cancel" , "" );
                if ( !"1".equals( confirmFlag ) ) {
                    if ( isVisible() ) {
                        if ( mDialog == null ) {
                            mDialog = new EntryConfirmDialog( mActivity );
                        }
                        if ( !mDialog.isShowing() ) {
                            mDialog.show();
                        }
                    }
                }

                // Pending-offer state: the pending panel plus the continue-entry row, with guide
                // image 01.
                noHeaderLay.setVisibility( View.VISIBLE );
                continueEntryLay.setVisibility( View.VISIBLE );

                yesHeaderLay.setVisibility( View.GONE );
                welfareLayView.setBackgroundResource( R.color.common_color_white );

                mTitleBar.isShowRightButton00( false );

                showHelpLayView( "1" );
            } else {
                // Logged in but no accepted offer: same as the logged-out layout, without the
                // continue-entry row.
                noHeaderLay.setVisibility( View.VISIBLE );
                continueEntryLay.setVisibility( View.GONE );

                yesHeaderLay.setVisibility( View.GONE );
                welfareLayView.setBackgroundResource( R.color.common_color_white );

                mTitleBar.isShowRightButton00( false );

                showHelpLayView( "1" );
            }
        } else {
            // Logged-out layout; the login-gated shortcuts in the pending panel still send the
            // user to the login screen when tapped.
            noHeaderLay.setVisibility( View.VISIBLE );
            continueEntryLay.setVisibility( View.GONE );

            yesHeaderLay.setVisibility( View.GONE );
            welfareLayView.setBackgroundResource( R.color.common_color_white );

            mTitleBar.isShowRightButton00( false );

            showHelpLayView( "1" );
        }

    }

    /**
     * Shows the guide overlay until the user has dismissed it once; flag "1" selects the first
     * guide image and any other value the second.
     */
    private void showHelpLayView( String flag ) {
        String isShow = SimplePreference.getPreference( getActivity() ).getString( "overtime_first_flag" , "" );
        if ( !"1".equals( isShow ) ) {
            helpLay.setVisibility( View.VISIBLE );
            if ( "1".equals( flag ) ) {
                helpLay.setBackgroundResource( R.drawable.onekey_entry_help_01 );
            } else {
                helpLay.setBackgroundResource( R.drawable.onekey_entry_help_02 );
            }
        } else {
            helpLay.setVisibility( View.GONE );
        }
    }

    /**
     * Handles the city picker's result: a non-null CityBean under "city_location_intent" becomes
     * the current city, the title is updated and only the ads are reloaded for it.
     */
    @Override
    public void onActivityResult( int requestCode , int resultCode , Intent data ) {
        super.onActivityResult( requestCode , resultCode , data );

        Activity activity = getActivity();

        // Any other request code, a cancelled pick or a missing extra leaves the current city
        // unchanged.
        if ( resultCode == activity.RESULT_OK && requestCode == requestLocationCode ) {
            if ( data != null && data.hasExtra( "city_location_intent" ) ) {
                CityBean cityBean = ( CityBean ) data.getSerializableExtra( "city_location_intent" );
                if ( cityBean != null ) {
                    mCityBean = cityBean;

                    changeExamUiByCity();

                    // Entry info and courses are not requested again here; they pick up the new
                    // city on the next refresh or user event.
                    loadAd();
                }
            }
        }
    }


    /**
     * 修改界面
     */
    private void changeExamUiByCity() {
        // Null guard for a city that has not been set; the title then keeps its previous text.
        if ( mCityBean != null ) {
            mTitleBar.setLeftText( mCityBean.getSname() );
        }
    }

    /**
     * 用户信息变化后重新加载
     */
    public void onEventMainThread( UserBean userBean ) {
        // A posted UserBean signals that the user changed, so the entry info is fetched again;
        // loadInfoEntry does nothing if the user is now logged out.
        loadInfoEntry();
    }

    /**
     * Stores a successful response and copies its corp check-in code and employee offer and
     * check-in flags into the current user, saving it so changeFragment and later launches see the
     * server's state.
     */
    public void onEventMainThread( UserInfoEntryResponse res ) {
        // Only code "1000" with a result counts as success; on failure the saved bean is kept, but
        // the panels are still recomputed below.
        if ( res != null && "1000".equals( res.code ) && res.result != null ) {
            mUserInfoEntryBean = res.result;

            // The user update is skipped when logged out, since there is no current user to store
            // the flags on.
            if ( UserManger.getInstance().isLogin() ) {
                UserBean userBean = UserManger.getInstance().getCurrentUser();
                if ( res.result.corp != null ) {
                    userBean.setCorpCheckinCode( res.result.corp.corpCheckinCode );
                }
                if ( res.result.employee != null ) {
                    userBean.setAcceptOffer( res.result.employee.acceptOffer );
                    userBean.setCheckinComplete( res.result.employee.checkinComplete );
                }
                UserDbManger.getInstance().update( userBean );
            }
        }
        // Runs for every response, successful or not, so the panel follows the user's stored flags
        // and the header texts follow the last good data.
        changeFragment();
        changeUi();
    }

    /**
     * 获取企业信息填充数据
     */
    private void changeUi() {
        // Fills the checked-in panel from mUserInfoEntryBean; each text view is hidden when its
        // value is empty, and a missing corp or employee section leaves those views as they were.
        if ( mUserInfoEntryBean != null ) {
            if ( mUserInfoEntryBean.corp != null ) {
                if ( !StringUtil.isEmpty( mUserInfoEntryBean.corp.corpName ) ) {
                    infoCompanyView.setText( mUserInfoEntryBean.corp.corpName );
                    infoCompanyView.setVisibility( View.VISIBLE );
                } else {
                    infoCompanyView.setText( "" );
                    infoCompanyView.setVisibility( View.GONE );
                }
            }

            if ( mUserInfoEntryBean.employee != null ) {

                if ( !StringUtil.isEmpty( mUserInfoEntryBean.employee.completion ) ) {
                    infoProgressView.setText( "资料完整度：" + mUserInfoEntryBean.employee.completion );
                    infoProgressView.setVisibility( View.VISIBLE );
                } else {
                    infoProgressView.setText( "" );
                    infoProgressView.setVisibility( View.GONE );
                }

                if ( !StringUtil.isEmpty( mUserInfoEntryBean.employee.checkinDays ) ) {
                    infoEntryView.setText( mUserInfoEntryBean.employee.checkinDays );
                    infoEntryView.setVisibility( View.VISIBLE );
                } else {
                    infoEntryView.setText( "" );
                    infoEntryView.setVisibility( View.GONE );
                }

                // The avatar falls back to the default user icon from mOptionsHeader when the URL
                // is empty or loading fails.
                ImageLoader.getInstance().displayImage( mUserInfoEntryBean.employee.idcardFace , userHeadView , mOptionsHeader );
            }

        }
    }

    /**
     * 广告填充
     */
    public void onEventMainThread( AdListResponse res ) {
        // A failed or empty ad response keeps the current banner, whether cached or from an
        // earlier request.
        if ( res != null && "1000".equals( res.code ) && res.result != null && res.result.size() > 0 ) {
            viewPager.setAdapter( new AutoViewPagerAdapter( res.result ) );
        }
    }

    /**
     * Closes the wait dialog for any course response; the list is filled and the refresh indicator
     * stopped only for responses tagged "2".
     */
    public void onEventMainThread( CourseResponse res ){
        UIUtil.dismissDlg();

        // A failed or empty response keeps the previous rows and the no-network panel, but still
        // ends the pull-to-refresh animation.
        if ( res != null  && "2".equals( res.sourceType ) ) {
            if ( "1000".equals( res.code ) && res.result != null && res.result.size() > 0 ) {
                studyLayView.setVisibility( View.VISIBLE );
                noneWebLayView.setVisibility( View.GONE );

                myAdapter.setDatas( res.result );
            }

            mlistView.stopRefresh();
            mlistView.stopLoadMore();
        }
    }



    /**
     * ListView Header AdapterViewPager
     */
    class AutoViewPagerAdapter extends PagerAdapter {
        /**
         * Adapter data copied from the caller's list, so later changes to that list do not affect
         * the pages.
         */
        private List<AdListResponse.Advertise> datas = new ArrayList<AdListResponse.Advertise>();
        /**
         * One prebuilt ImageView per ad, in the same order as datas; getCount and instantiateItem
         * index into this list.
         */
        private List<View> views = new ArrayList<View>();

        /**
         * Built anew each time ads change; a non-empty list makes the banner container visible, an
         * empty one leaves its visibility as it is.
         */
        public AutoViewPagerAdapter( List<AdListResponse.Advertise> imgs ) {
            datas.clear();
            if ( imgs != null && imgs.size() > 0 ) {
                datas.addAll( imgs );
                viewPageLay.setVisibility( View.VISIBLE );
            }

            initViews();
        }

        /**
         * Creates a full-width image page for each ad and routes a tap to
         * BumuPushManger.doJumpByAds with that ad.
         */
        private void initViews() {
            views.clear();
            for ( final AdListResponse.Advertise ads : datas ) {
                ImageView imageView = new ImageView( getActivity() );
                imageView.setAdjustViewBounds( true );
                imageView.setScaleType( ImageView.ScaleType.FIT_XY );
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT ,
                        ViewGroup.LayoutParams.WRAP_CONTENT );
                imageView.setLayoutParams( params );
                // Uses the image loader's default options, unlike the course thumbnails which use
                // mOptions.
                mImageLoader.displayImage( ads.pic_url , imageView );
                views.add( imageView );
                imageView.setOnClickListener( new View.OnClickListener() {

                    @Override
                    public void onClick( View v ) {
                        BumuPushManger.getInstance().doJumpByAds( getActivity() , ads );
                    }
                } );
            }
        }

        @Override
        public void destroyItem( ViewGroup container , int position , Object object ) {
            if ( object instanceof ViewPager ) {
                ( ( ViewPager ) object ).removeView( views.get( position ) );
            }
        }

        /**
         * The page is removed before being added again, because the same prebuilt view may be
         * instantiated again while still attached, and adding a view that already has a parent
         * throws.
         */
        @Override
        public Object instantiateItem( View container , int position ) {
            if ( container instanceof ViewPager ) {
                ( ( ViewPager ) container ).removeView( views.get( position ) );
                ( ( ViewPager ) container ).addView( views.get( position ) );
            }
            return views.get( position );
        }

        @Override
        public int getCount() {
            // Counts prebuilt views, which match the ads one to one; an empty ad list gives zero
            // pages.
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject( View view , Object object ) {
            // Pages are the views themselves, so instantiateItem's return value is compared by
            // identity.
            return view == object;
        }
    }

    /**
     * MyListAdapter
     */
    class MyListAdapter extends BaseAdapter {
        /**
         * Course rows; the last index is always drawn as the "more" row rather than as a course.
         */
        private List<CourseBean> datas = new ArrayList<CourseBean>();

        /**
         * Keeps at most the first six courses, indexes 0 to 5, and refreshes the list; a null or
         * empty list clears it.
         */
        public void setDatas( List<CourseBean> list ) {
            datas.clear();
            if ( list != null && list.size() > 0 ) {
                // For example, 10 courses keep indexes 0 to 5; rows 0 to 4 show courses and row 5
                // shows "more". With 5 courses, rows 0 to 3 show courses and row 4 shows "more".
                for ( int i = 0; i < list.size() && i<=5; i++) {
                    datas.add( list.get( i ) );
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem( int i ) {
            return datas.get( i );
        }

        @Override
        public long getItemId( int i ) {
            return i;
        }

        @Override
        public View getView( int i , View view , ViewGroup viewGroup ) {
            ViewHolder holder;
            // Standard holder reuse: a row is inflated and its child views are looked up once,
            // then later calls read them back from the tag.
            if ( view == null ) {
                view = View.inflate( mActivity , R.layout.train_items_layout , null );
                holder = new ViewHolder();

                holder.dataLay = view.findViewById( R.id.trainitems_data_lay );
                holder.logoImg = ( ImageView ) view.findViewById( R.id.trainitems_logo_img );
                holder.commentNum = ( TextView ) view.findViewById( R.id.trainitems_comment_num );
                holder.titleView = ( TextView ) view.findViewById( R.id.trainitems_title );
                holder.timeView = ( TextView ) view.findViewById( R.id.trainitems_time );
                holder.authorView = ( TextView ) view.findViewById( R.id.trainitems_author );
                holder.moreLay = view.findViewById( R.id.trainitems_more_lay );

                view.setTag( holder );
            } else {
                holder = ( ViewHolder ) view.getTag();
            }

            // The last row swaps its data layout for the "more" layout; both visibilities are set
            // on every call because recycled rows may have shown the other layout.
            if ( i == datas.size() - 1){
                holder.dataLay.setVisibility( View.GONE );
                holder.moreLay.setVisibility( View.VISIBLE );
            } else {
                holder.dataLay.setVisibility( View.VISIBLE );
                holder.moreLay.setVisibility( View.GONE );

                CourseBean course = datas.get( i );

                mImageLoader.displayImage( course.logoUrl , holder.logoImg , mOptions );

                holder.titleView.setText( course.title );
                holder.timeView.setText( "发布时间：" + course.createTime );
                holder.authorView.setText( "发布人：" + "云学堂");
            }

            return view;
        }

        /**
         * Cached child views of one course row, stored as the row's tag.
         */
        class ViewHolder {
            View dataLay;
            ImageView logoImg;
            TextView commentNum;
            TextView titleView;
            TextView timeView;
            TextView authorView;

            View moreLay;
        }
    }

    /**
     * Pull-to-refresh reruns all three loads; the refresh animation ends in the CourseResponse
     * handler.
     */
    class MyIXListViewListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {
            loadInfoEntry();
            loadCourse();
            loadAd();
        }

        /**
         * Left empty because pull-to-load is disabled in initView.
         */
        @Override
        public void onLoadMore() {

        }
    }

}
