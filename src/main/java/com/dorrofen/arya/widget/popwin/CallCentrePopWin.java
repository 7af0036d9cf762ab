/*
 * Shows a bottom panel with the default contact number from BumuCenterMgr and a cancel button.
 * Tapping the number closes the panel. When a listener exists and the number is non-empty, it then
 * passes the number to the listener, which does the actual dialing. Cancel, or a release above the
 * panel, only closes it.
 */
package com.dorrofen.arya.widget.popwin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrofen.arya.R;
import com.dorrofen.arya.mgr.BumuCenterMgr;
import com.dorrofen.arya.util.StringUtil;

/**
 * 底部弹出的客服热线：点号码交给调用方拨打（CallCentrePopWinListener），然后关闭。
 * 号码取 BumuCenterMgr.getContactPhoneDefault()。
 */
public class CallCentrePopWin extends PopupWindow implements View.OnClickListener {

    private View mView;
    private Activity mActivity;
    private CallCentrePopWinListener mlistener;
    private String mTel;

    public CallCentrePopWin(Activity activity, CallCentrePopWinListener listener) {
        super(activity);
        mActivity = activity;
        mlistener = listener;
        // Read once at construction, so an instance keeps the number it was created with.
        mTel = BumuCenterMgr.getContactPhoneDefault();
        mView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popwin_call_centre, null);

        TextView telView = (TextView) mView.findViewById(R.id.popwincallcentre_tel);
        // An empty number still shows a placeholder and stays clickable, but onClick then skips
        // the callback.
        telView.setText(StringUtil.isEmpty(mTel) ? "--" : "拨打 " + mTel);
        telView.setOnClickListener(this);
        mView.findViewById(R.id.popwincallcentre_cancel).setOnClickListener(this);
        setProperty();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.popwincallcentre_tel) {
            // Dismissed first, so the panel closes even when no callback is made.
            dismiss();
            if (mlistener != null && !StringUtil.isEmpty(mTel)) {
                mlistener.onCallClickListener(mTel);
            }
        } else if (id == R.id.popwincallcentre_cancel) {
            dismiss();
        }
    }

    private void setProperty() {
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 在面板上沿以上抬起即关闭
                int height = mView.findViewById(R.id.popwincallcentre_container).getTop();
                // The touch y is in mView's coordinates, while getTop is relative to the
                // container's parent, so the two only line up when the container sits directly in
                // mView. Returning true consumes every touch that reaches the root without being
                // taken by a child.
                if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < height) {
                    dismiss();
                }
                return true;
            }
        });
    }

    public interface CallCentrePopWinListener {
        public void onCallClickListener(String tel);
    }
}
