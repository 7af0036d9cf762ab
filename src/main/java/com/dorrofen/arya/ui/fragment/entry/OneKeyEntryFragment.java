/*
 * Hosts the one-key entry tab: a title bar with a city picker, scan and message buttons, plus a
 * content frame holding one child fragment chosen from the current user's flags. changeFragment
 * picks OneKeyEntryYesFragment when check-in is complete, OneKeyEntryConfirmFragment when an offer
 * is accepted, and OneKeyEntryNoFragment otherwise or when logged out; it runs from initView and
 * from every onResume. loadInfoEntry asks the server for the user's entry state in the selected
 * city, and the UserInfoEntryResponse handler copies the returned flags into the user record that
 * changeFragment reads. A UserBean event drops all cached children and reloads that state.
 */
package com.dorrofen.arya.ui.fragment.entry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.ui.activity.city.CityLocationActivity;
import com.dorrofen.arya.ui.activity.entry.other.EntryStartActivity;
import com.dorrofen.arya.ui.activity.msg.MsgCenterActivity;
import com.dorrofen.arya.ui.fragment.entry.api.OneKeyEntryModuleMgr;
import com.dorrofen.arya.ui.fragment.entry.api.bean.UserInfoEntryResponse;
import com.dorrofen.arya.widget.TitleBar;

public class OneKeyEntryFragment extends BaseFragment {

    /**
     * Root view, inflated once and reused across onCreateView calls.
     */
    private View viewContent;
    private TitleBar mTitleBar;
    /**
     * Matched in onActivityResult so only results from the city picker change the city.
     */
    private int requestLocationCode = 1001;

    /**
     * Selected city; initDefaultData always sets it before initView reads it.
     */
    private CityBean mCityBean;

    /**
     * Child currently in the content frame; changeFragment compares its type to skip replacing a
     * child that is already shown, and null forces the next call to replace.
     */
    private Fragment mFragment;
    /**
     * Cached child instances; destroyFragment drops the ones not becoming current.
     */
    private OneKeyEntryNoFragment noFragment;
    private OneKeyEntryYesFragment yesFragment;
    private OneKeyEntryConfirmFragment confirmFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (viewContent == null) {
            viewContent = inflater.inflate(R.layout.fragment_one_key_entry, null);

            // initDefaultData must run first because initView shows the city's short name and
            // changeFragment puts mCityBean into child arguments.
            initDefaultData();
            initView();
            initData();
        }
        ViewGroup parent = (ViewGroup) viewContent.getParent();
        if (parent != null) {
            parent.removeView(viewContent);
        }
        viewContent.postInvalidate();
        return viewContent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any positive count shows the homepage_msg_icon_have image on the message button,
        // otherwise homepage_msg_icon_no.
        int count = PushMsgDbManger.getInstance().retrieverIsRead();
        if (count > 0) {
            mTitleBar.setRightButtonImg(R.drawable.homepage_msg_icon_have);
        } else {
            mTitleBar.setRightButtonImg(R.drawable.homepage_msg_icon_no);
        }

        // Re-evaluated on each resume, so flags changed elsewhere, such as by the confirm child's
        // check-in, take effect when the user returns.
        changeFragment();
    }

    //初始化地点
    public void initDefaultData() {
        // A cached city wins; otherwise a fixed default city is used and inserted into the cache
        // so later launches read it back.
        CityCacheBean cityCacheBean = CityCacheDbManger.getInstance().retriever();
        if (cityCacheBean != null) {
            mCityBean = new CityBean();
            mCityBean.setId(cityCacheBean.getId());
            mCityBean.setName(cityCacheBean.getName());
            mCityBean.setSname(cityCacheBean.getSname());
        }
        if (mCityBean == null) {
            mCityBean = new CityBean();
            mCityBean.setId(320500L);
            mCityBean.setName("苏州市");
            mCityBean.setSname("苏州");

            CityCacheBean cityCache = new CityCacheBean();
            cityCache.setId(mCityBean.getId());
            cityCache.setName(mCityBean.getName());
            cityCache.setSname(mCityBean.getSname());
            CityCacheDbManger.getInstance().insert(cityCache);
        }
    }

    private void initView() {
        mTitleBar = (TitleBar) viewContent.findViewById(R.id.onekeyentry_title);
        mTitleBar.setTitle("一键入职");

        mTitleBar.setLeftText(mCityBean.getSname());
        mTitleBar.setLeftTextCompoundDrawable(R.drawable.btn_place_select);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CityLocationActivity.class);
                // The picked city comes back through onActivityResult under requestLocationCode.
                startActivityForResult(intent, requestLocationCode);
            }
        });

        // Scan button; changeFragment hides it while the no-entry child is shown.
        mTitleBar.setRightButton00(R.drawable.homepage_title_scan, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), EntryStartActivity.class));
            }
        });

        mTitleBar.setRightButton(R.drawable.homepage_msg_icon_no, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), MsgCenterActivity.class));
            }
        });

        // First child selection; the onResume call that follows is a no-op unless the user's state
        // has changed, because of the type check on mFragment.
        changeFragment();
    }

    private void initData() {
        loadInfoEntry();
    }

    private void loadInfoEntry() {
        // Sent only when logged in. The city is looked up by its own id and, if found, its parent
        // id is prefixed, e.g. parent 10 and id 25 give "10:25"; if not found the key is just
        // "25".
        if (UserManger.getInstance().isLogin()) {
            StringBuilder builder = new StringBuilder();

            CityBean parentCityBean = CityDbManger.getInstance().getCityById(mCityBean.getId());
            if(parentCityBean!=null){
                builder.append(parentCityBean.getPId()+":"+mCityBean.getId());
            }else {
                builder.append(mCityBean.getId());
            }

            OneKeyEntryModuleMgr.getInstance().getUserInfoEntry(builder.toString());
        }
    }

    private void changeFragment() {

        // Set only when a different child type is picked; the transaction runs only then.
        boolean changeFlag = false;

        if (UserManger.getInstance().isLogin()) {
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            // Check-in complete takes precedence over an accepted offer; both compare against the
            // exact string "1".
            if ("1".equals(userBean.getCheckinComplete())) {//录入完成
                if (!(mFragment instanceof OneKeyEntryYesFragment)) {
                    if (yesFragment == null) {
                        yesFragment = new OneKeyEntryYesFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("city_intent", mCityBean);
                        yesFragment.setArguments(bundle);
                    }
                    mFragment = yesFragment;
                    // The flags say which cached instances to drop: no, yes, confirm; each branch
                    // keeps only the instance becoming current.
                    destroyFragment(true, false, true);

                    changeFlag = true;
                }
            } else if ("1".equals(userBean.getAcceptOffer())) {//已接受offer
                if (!(mFragment instanceof OneKeyEntryConfirmFragment)) {
                    if (confirmFragment == null) {
                        confirmFragment = new OneKeyEntryConfirmFragment();
                    }
                    mFragment = confirmFragment;
                    destroyFragment(true, true, false);

                    changeFlag = true;
                }
            } else {//未操作
                if (!(mFragment instanceof OneKeyEntryNoFragment)) {
                    if (noFragment == null) {
                        noFragment = new OneKeyEntryNoFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("city_intent", mCityBean);
                        bundle.putBoolean("is_show_ad_intent", true);
                        noFragment.setArguments(bundle);
                    }
                    mFragment = noFragment;
                    // The logged-in and logged-out no-entry branches behave identically.
                    destroyFragment(false, true, true);

                    changeFlag = true;
                }
            }
        } else {//未登录
            if (!(mFragment instanceof OneKeyEntryNoFragment)) {
                if (noFragment == null) {
                    noFragment = new OneKeyEntryNoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("city_intent", mCityBean);
                    bundle.putBoolean("is_show_ad_intent", true);
                    noFragment.setArguments(bundle);
                }
                mFragment = noFragment;
                destroyFragment(false, true, true);

                changeFlag = true;
            }
        }

        if (changeFlag) {
            // The scan button is hidden while the no-entry child is shown and visible for the
            // other two.
            if (mFragment instanceof OneKeyEntryNoFragment) {
                mTitleBar.isShowRightButton00(false);
            } else {
                mTitleBar.isShowRightButton00(true);
            }
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.onekeyentry_content_frame, mFragment);
            // commitAllowingStateLoss does not throw if the host's state is already saved, which
            // matters because changeFragment also runs from the response handler.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying a non-null CityBean changes the city; the title and any
        // existing yes and no children receive it, while the confirm child takes no city.
        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == requestLocationCode) {
                if (data != null && data.hasExtra("city_location_intent")) {
                    CityBean cityBean = (CityBean) data.getSerializableExtra("city_location_intent");
                    if (cityBean != null) {
                        mCityBean = cityBean;

                        mTitleBar.setLeftText(mCityBean.getSname());

                        if (yesFragment != null) {
                            yesFragment.setCityBean(mCityBean);
                        }
                        if (noFragment != null) {
                            noFragment.setCityBean(mCityBean);
                        }
                    }
                }
            }

        }
    }

    /**
     * Clearing mFragment makes the next changeFragment replace even a child of the same type.
     * Calling onDestroy on the confirm child unregisters its EventBus handlers. The child is
     * re-chosen on the next onResume, since the reply handler below calls changeFragment only
     * while a yes child is current.
     */
    public void onEventMainThread(UserBean userBean) {
        mFragment = null;
        if(noFragment!=null){
            noFragment.onDestroy();
            noFragment = null;
        }
        if(yesFragment!=null){
            yesFragment.onDestroy();
            yesFragment = null;
        }
        if(confirmFragment!=null){
            confirmFragment.onDestroy();
            confirmFragment = null;
        }
        loadInfoEntry();
    }

    /**
     * Each set flag calls that instance's onDestroy and nulls its field, so changeFragment builds
     * a fresh instance the next time that type is needed.
     */
    private void destroyFragment(boolean isDesNo, boolean isDesYes, boolean isDesCon){
        if(isDesNo && noFragment!=null){
            noFragment.onDestroy();
            noFragment = null;
        }
        if(isDesYes && yesFragment!=null){
            yesFragment.onDestroy();
            yesFragment = null;
        }
        if(isDesCon && confirmFragment!=null){
            confirmFragment.onDestroy();
            confirmFragment = null;
        }
    }

    /**
     * Only code "1000" with a result, for a logged-in user, updates the record; a missing corp or
     * employee part leaves those fields unchanged before saving.
     */
    public void onEventMainThread(UserInfoEntryResponse res) {
        if (res != null && "1000".equals(res.code)) {
            if (res.result != null && UserManger.getInstance().isLogin()) {
                UserBean userBean = UserManger.getInstance().getCurrentUser();
                if (res.result.corp != null) {
                    userBean.setCorpCheckinCode(res.result.corp.corpCheckinCode);
                }
                if (res.result.employee != null) {
                    userBean.setAcceptOffer(res.result.employee.acceptOffer);
                    userBean.setCheckinComplete(res.result.employee.checkinComplete);
                }
                UserDbManger.getInstance().update(userBean);
            }
        }

        // Only a shown yes child is re-picked right away; other children switch on the next
        // onResume.
        if (mFragment instanceof OneKeyEntryYesFragment) {
            changeFragment();
        }
    }
}
