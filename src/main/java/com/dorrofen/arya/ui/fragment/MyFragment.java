/*
 * Builds the profile tab: it shows the signed-in user's avatar, nickname and phone, or a
 * signed-out state with a login prompt, and routes taps to settings, insured people or orders. The
 * view tree is inflated once and reused, and its contents are filled by chageUi both at first
 * inflation and whenever a UserBean event arrives on the event bus. Registration on the bus
 * follows the fragment's onCreate and onDestroy, not its view, so updates still reach the cached
 * views while they are detached. Every route except settings requires a signed-in user and
 * otherwise opens the login screen.
 */
package com.dorrofen.arya.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.base.BaseFragment;
import com.dorrofen.arya.database.UserBean;
import com.dorrofen.arya.eventbus.event.EventBus;
import com.dorrofen.arya.mgr.UserManger;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialOrderActivity;
import com.dorrofen.arya.ui.activity.paymentsocial.PaymentSocialUserActivity;
import com.dorrofen.arya.ui.activity.setting.SettingActivity;
import com.dorrofen.arya.ui.activity.user.UserLoginActivity;
import com.dorrofen.arya.util.StringUtil;
import com.dorrofen.arya.widget.circle.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    private View viewContent;
    private View mySetting;
    private CircleImageView avatarImgView;
    private TextView nickNameView;
    private TextView phoneView;
    private TextView pointsView;
    private View myInsPeopleLay;
    private View myOrderLay;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and first fill happen only once; later calls reuse the cached tree, so the
        // displayed user data after that comes only from events.
        if (viewContent == null) {
            viewContent = inflater.inflate(R.layout.fragment_my, null);
            initView();
            initData();

        }
        // Detaches the cached tree from its previous container, since a view with a parent cannot
        // be added to another.
        ViewGroup parent = (ViewGroup) viewContent.getParent();
        if (parent != null) {
            parent.removeView(viewContent);
        }
        return viewContent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard prevents registering the same instance twice if onCreate runs again for it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        mySetting = viewContent.findViewById(R.id.my_setting);
        mySetting.setOnClickListener(this);
        nickNameView = (TextView) viewContent.findViewById(R.id.my_nick_name);
        phoneView = (TextView) viewContent.findViewById(R.id.my_phone);
        pointsView = (TextView) viewContent.findViewById(R.id.my_points);
        // In the signed-out state this view shows the login prompt; its id matches no branch in
        // onClick, so a tap reaches the login gate and opens the login screen, and does nothing
        // when signed in.
        pointsView.setOnClickListener(this);
        avatarImgView = (CircleImageView) viewContent.findViewById(R.id.my_avatar_url);
        myInsPeopleLay = viewContent.findViewById(R.id.my_insured_people);
        myInsPeopleLay.setOnClickListener(this);
        myOrderLay = viewContent.findViewById(R.id.my_order);
        myOrderLay.setOnClickListener(this);

    }

    /**
     * Passes null when no one is signed in, which makes chageUi render the signed-out state.
     */
    private void initData() {
        UserBean bean = null;
        if (UserManger.getInstance().isLogin()) {
            bean = UserManger.getInstance().getCurrentUser();
        }
        chageUi(bean);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Settings opens without checking login, so it is handled before the gate and returns
        // early.
        if (id == R.id.my_setting) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
            return;
        }
        // Any other tap by a signed-out user opens the login screen and stops here.
        if (!UserManger.getInstance().isLogin()) {
            startActivity(new Intent(getActivity(), UserLoginActivity.class));
            return;
        }
        if (id == R.id.my_insured_people) {
            startActivity(new Intent(getActivity(), PaymentSocialUserActivity.class));
        } else if (id == R.id.my_order) {
            startActivity(new Intent(getActivity(), PaymentSocialOrderActivity.class));
        }


    }

    /**
     * A null user selects the signed-out layout; for a user, each field is shown only when
     * non-empty, the avatar falls back to the welcome icon when its URL is empty, and an empty
     * points value is shown as zero.
     */
    private void chageUi(UserBean currentUser) {
        if (currentUser != null) {
            if (!StringUtil.isEmpty(currentUser.getNickName())) {
                nickNameView.setText(currentUser.getNickName());
                nickNameView.setVisibility(View.VISIBLE);
            } else {
                nickNameView.setVisibility(View.GONE);
            }
            if (!StringUtil.isEmpty(currentUser.getPhone())) {
                phoneView.setText(StringUtil.personIdFormat(currentUser.getPhone()));
                phoneView.setVisibility(View.VISIBLE);
            } else {
                phoneView.setVisibility(View.GONE);
            }
            if (!StringUtil.isEmpty(currentUser.getPoints())) {
                pointsView.setText(currentUser.getPoints() + "积分");
            } else {
                pointsView.setText("0积分");
            }
            pointsView.setVisibility(View.GONE);
            if (!StringUtil.isEmpty(currentUser.getAvatarUrl())) {
                ImageLoader.getInstance().displayImage(currentUser.getAvatarUrl(), avatarImgView);
            } else {
                avatarImgView.setImageResource(R.drawable.icon_welcome);
            }
        } else {
            // Signed-out state: default icon, name and phone hidden, and the points view reused as
            // a visible login prompt.
            avatarImgView.setImageResource(R.drawable.icon_welcome);
            nickNameView.setVisibility(View.GONE);
            phoneView.setVisibility(View.GONE);
            pointsView.setText("去登录");
            pointsView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Receives UserBean events from the bus; the current login state, not the event itself,
     * decides whether the payload is shown or the signed-out layout is rendered.
     */
    public void onEventMainThread(UserBean userBean) {
        if (UserManger.getInstance().isLogin()) {
            chageUi(userBean);
        } else {
            chageUi(null);
        }
    }


}
