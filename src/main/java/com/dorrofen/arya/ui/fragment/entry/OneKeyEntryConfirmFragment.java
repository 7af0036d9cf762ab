/*
 * Shows the company whose offer the logged-in user has accepted and lets the user confirm
 * check-in. Company data first comes from JSON cached in preferences under "employe_info_bean". A
 * fresh corp-info request tagged "01" follows when the user has a check-in code, and both paths
 * store the result in mInfoBean and call changeUi to fill the views. The confirm button stays
 * disabled until that data carries permission "1"; pressing it sends a check-in request tagged
 * "02". Replies arrive through the EventBus handlers below, which run only while the fragment is
 * registered, from onCreate until onDestroy.
 */
package com.dorrofen.arya.ui.fragment.entry;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseFragment;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.database.mgr.UserDbManger;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.ui.activity.entry.process.PersonalInfoActivity;
import com.dorrofen.arya.ui.activity.entry.process.api.ProcessModuleMgr;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.EmployeCorpInfoResponse;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.EmployeInfoBean;
import com.dorrofen.arya.ui.activity.entry.process.api.bean.EmployeeCheckInResponse;
import com.dorrofen.arya.ui.activity.entry.process.bean.EmployeConfirmEvent;
import com.dorrofen.arya.ui.activity.user.UserLoginActivity;
import com.dorrofen.arya.util.SimplePreference;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.util.UIUtil;
import com.dorrofen.arya.widget.circle.CircleImageView;
import com.dorrofen.arya.widget.entry.EntryProcessView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 入职流程：接受offer，未完成录入
 *
 */
public class OneKeyEntryConfirmFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Step indicator; initView moves it to its first item.
     */
    private EntryProcessView processView;

    //title布局
    private ImageView bgImgView;
    private CircleImageView circleImageView;

    private TextView nameView;
    private TextView descView;
    private View descLay;
    private View addLay;
    private TextView detailView;

    private TextView confirmView;

    /**
     * Root view, inflated once and then reused across onCreateView calls, so the views and the
     * loaded data survive the fragment's view being recreated.
     */
    private View mContentView;

    /**
     * Company info used by changeUi, confirmFun and the check-in success path; it is null until
     * the cache or the server supplies a result, and it is only ever replaced by non-null values.
     */
    private EmployeInfoBean mInfoBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is what lets the onEventMainThread handlers receive replies; the check
        // skips a second registration.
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
        // Inflation, view lookup and the data load happen only on the first call, so later calls
        // neither reset the views nor repeat the request.
        if(mContentView == null){
            mContentView = inflater.inflate(R.layout.fragment_enterprise_entry, null);
            initView();
            initData();
        }
        // A reused view may still be attached to its old container; detaching it first lets the
        // caller attach it again, since a View can have only one parent.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    private void initView(){
        processView = (EntryProcessView) mContentView.findViewById(R.id.enterpriseentryf_entry_process);
        processView.setCurrentItem(0);

        bgImgView = (ImageView) mContentView.findViewById(R.id.enterpriseentryf_info_bg);
        ImageLoader.getInstance().displayImage("", bgImgView);

        nameView = (TextView) mContentView.findViewById(R.id.enterpriseentryf_info_name);

        descLay = mContentView.findViewById(R.id.enterpriseentryf_info_desc_lay);
        descLay.setVisibility(View.GONE);
        descView = (TextView) mContentView.findViewById(R.id.enterpriseentryf_info_desc);

        addLay = mContentView.findViewById(R.id.enterpriseentryf_info_add);
        addLay.setVisibility(View.GONE);
        detailView = (TextView) mContentView.findViewById(R.id.enterpriseentryf_add_detail);

        circleImageView = (CircleImageView) mContentView.findViewById(R.id.enterpriseentryf_info_logo);
        ImageLoader.getInstance().displayImage("", circleImageView);

        confirmView = (TextView) mContentView.findViewById(R.id.enterpriseentryf_confirm_btn);
        confirmView.setOnClickListener(this);
        // The button starts disabled and grey; only changeUi can enable it.
        confirmView.setEnabled(false);
        confirmView.setBackgroundResource(R.drawable.common_rect_grey_lb_lt_rb_rt);
    }

    private void initData(){
        // An empty default skips parsing, leaving mInfoBean as it was.
        String res = SimplePreference.getPreference(getActivity()).getString("employe_info_bean", "");
        if(!StringUtil.isEmpty(res)){
            // Any parse failure is swallowed, so the cached data is simply not shown.
            try{
                Gson gson = new Gson();
                EmployeCorpInfoResponse infoResponse = gson.fromJson(res, EmployeCorpInfoResponse.class);
                // A parse with no result keeps the previous mInfoBean, and changeUi does nothing
                // while that is still null.
                if(infoResponse!=null &&infoResponse.result!=null){
                    mInfoBean =  infoResponse.result;
                }
                changeUi();
            }catch (Exception e){
            }
        }

        // The request is sent only when the user is logged in and has a non-empty check-in code;
        // the wait dialog is dismissed by the corp-info handler once a reply tagged "01" arrives.
        if(UserManger.getInstance().isLogin()){
            UserBean userBean = UserManger.getInstance().getCurrentUser();
            if(StringUtil.isEmpty(userBean.getCorpCheckinCode()) == false){
                UIUtil.showWaitDialog(getActivity());
                ProcessModuleMgr.getInstance().employeeCorpInfo(userBean.getCorpCheckinCode(), "01");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any click while logged out opens the login screen instead of confirming.
        if(UserManger.getInstance().isLogin()){
            if(id==R.id.enterpriseentryf_confirm_btn){
                confirmFun();
            }
        }else{
            startActivity(new Intent(getActivity(), UserLoginActivity.class));
        }
    }

    /**
     * The button is enabled only by changeUi while mInfoBean is non-null, so mInfoBean is already
     * set when this runs.
     */
    private void confirmFun(){
        UIUtil.showWaitDialog(getActivity());
        ProcessModuleMgr.getInstance().employeeCheckIn(mInfoBean.corpId, "02");
    }

    /**
     * Does nothing while mInfoBean is null; otherwise every view is refilled, so stale text from
     * an earlier company is overwritten.
     */
    private void changeUi(){
        if(mInfoBean!=null){
            String imgUrl = "";
            // Only the first image in the list becomes the background; a null or empty list falls
            // back to the initial URL.
            if(mInfoBean.img!=null && mInfoBean.img.size()>0){
                imgUrl = mInfoBean.img.get(0);
            }
            ImageLoader.getInstance().displayImage(imgUrl, bgImgView);

            String logo = "";
            if(StringUtil.isEmpty(mInfoBean.logo)==false){
                logo = mInfoBean.logo;
            }
            ImageLoader.getInstance().displayImage(logo, circleImageView);

            if(StringUtil.isEmpty(mInfoBean.corpName)==false){
                nameView.setText(mInfoBean.corpName);
            }else{
                nameView.setText("--");
            }

            // The profile and address sections are shown only when their text is non-empty.
            if(StringUtil.isEmpty(mInfoBean.corpProfile)==false){
                descView.setText(mInfoBean.corpProfile);
                descLay.setVisibility(View.VISIBLE);
            }else{
                descView.setText("--");
                descLay.setVisibility(View.GONE);
            }

            if(StringUtil.isEmpty(mInfoBean.address)==false){
                detailView.setText(mInfoBean.address);
                addLay.setVisibility(View.VISIBLE);
            }else{
                detailView.setText("");
                addLay.setVisibility(View.GONE);
            }

            // Only the exact string "1" enables the button; any other value, including null, keeps
            // it disabled and grey.
            if("1".equals(mInfoBean.permission)){
                confirmView.setEnabled(true);
                confirmView.setBackgroundResource(R.drawable.common_rect_yellow_lb_lt_rb_rt);
            }else{
                confirmView.setEnabled(false);
                confirmView.setBackgroundResource(R.drawable.common_rect_grey_lb_lt_rb_rt);
            }
        }
    }

    /**
     * Replies not tagged "02" are ignored, so the dialog is dismissed only for this fragment's own
     * check-in request.
     */
    public void onEventMainThread(EmployeeCheckInResponse res) {
        if(res!=null&&"02".equals(res.type)){
            UIUtil.dismissDlg();
            // Only code "1000" together with a non-null result takes the success path; otherwise
            // the server message is toasted, or "加载失败" when that message is empty.
            if("1000".equals(res.code)&& res.result!=null){
                if(UserManger.getInstance().isLogin()){
                    UserBean userBean = UserManger.getInstance().getCurrentUser();
                    // Stores offer accepted and check-in incomplete on the user record; these are
                    // the flags OneKeyEntryFragment.changeFragment checks when choosing its child.
                    userBean.setAcceptOffer("1");
                    userBean.setCheckinComplete("0");
                    userBean.setCorpCheckinCode(mInfoBean.checkinCode);
                    UserDbManger.getInstance().update(userBean);
                }

                Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                intent.putExtra("employee_check_corpid_intent", mInfoBean.corpId);
                intent.putExtra("employee_check_in_complete_intent", res.result);
                startActivity(intent);
            }else{
                String msg = "加载失败";
                if(StringUtil.isEmpty(res.msg)==false){
                    msg = res.msg;
                }
                UIUtil.showToast(getActivity(), msg);
            }
        }
    }

    public void onEventMainThread(EmployeCorpInfoResponse res) {
        // Only replies tagged "01" are handled; a successful one replaces mInfoBean and refreshes
        // every view.
        if(res!=null&&"01".equals(res.sourceType)){
            UIUtil.dismissDlg();
            if("1000".equals(res.code)&& res.result!=null){
                mInfoBean =  res.result;
                changeUi();
            }else{
                String msg = "加载失败";
                if(StringUtil.isEmpty(res.msg)==false){
                    msg = res.msg;
                }
                UIUtil.showToast(getActivity(), msg);
            }
        }
    }

    /**
     * Re-reads the cached JSON whenever this event is posted, exactly as initData's cache step, so
     * the screen follows later changes to that preference.
     */
    public void onEventMainThread(EmployeConfirmEvent event) {
        if (event != null) {
            String res = SimplePreference.getPreference(getActivity()).getString("employe_info_bean", "");
            if(!StringUtil.isEmpty(res)){
                try{
                    Gson gson = new Gson();
                    EmployeCorpInfoResponse infoResponse = gson.fromJson(res, EmployeCorpInfoResponse.class);
                    if(infoResponse!=null &&infoResponse.result!=null){
                        mInfoBean =  infoResponse.result;
                    }
                    changeUi();
                }catch (Exception e){
                }
            }
        }
    }
}
