/*
 * Builds a full-width photo menu with take-photo, pick-photo, an optional preview row and a cancel
 * entry. Preview, take and pick all report to the one click listener passed in, so the caller
 * tells them apart by view id; cancel only dismisses. initView does all the setup from either
 * constructor and reads isShowPreView to show or hide the preview row and its divider, and
 * setShowPreView can switch the same state later. Dismissing resets the host activity's window
 * alpha, and releasing a touch above the menu container closes the popup.
 */
package com.dorrofen.arya.widget.popwin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrofen.arya.R;

/**
 * 选照片 标准布局
 */
public class SelectPhotoPopWin extends PopupWindow {
    private View mMenuView;
    private Context mcontext;
    private View.OnClickListener mItemsOnClick;
    
    private TextView previewPhoto;
    private View lineView;
    private TextView takePhoto;
    private TextView pickPhoto;
    private TextView cancel;

    /**
     * Defaults to false, so the two-argument constructor always hides the preview row.
     */
    private Boolean isShowPreView = false;

    public SelectPhotoPopWin(Context context, View.OnClickListener itemsOnClick) {
        super(context);
        mcontext = context;
        mItemsOnClick = itemsOnClick;

        initView();
    }
    public SelectPhotoPopWin(Context context, boolean showPreView, View.OnClickListener itemsOnClick) {
        super(context);

        mcontext = context;
        mItemsOnClick = itemsOnClick;
        // This must be assigned before initView runs, because initView reads it to decide the
        // preview row's visibility.
        isShowPreView = showPreView;
        initView();
    }

    private void initView() {

        LayoutInflater inflater = (LayoutInflater) mcontext
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popwin_select_photo, null);
        
        previewPhoto = (TextView) mMenuView.findViewById(R.id.selectpop_preview_photo);
        previewPhoto.setOnClickListener(mItemsOnClick);
        
        lineView = (View) mMenuView.findViewById(R.id.selectpop_preview_line);
        
        takePhoto = (TextView) mMenuView.findViewById(R.id.selectpop_take_photo);
        pickPhoto = (TextView) mMenuView.findViewById(R.id.selectpop_pick_photo);

        cancel = (TextView) mMenuView.findViewById(R.id.selectpop_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

		takePhoto.setOnClickListener(mItemsOnClick);
		pickPhoto.setOnClickListener(mItemsOnClick);

        // The take-photo background is switched together with the preview row's visibility.
        // setShowPreView repeats exactly this pairing, so the two places must change together.
        if (isShowPreView) {
            previewPhoto.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            takePhoto.setBackgroundResource(R.drawable.common_rect_round_white_black);
        } else {
            previewPhoto.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            takePhoto.setBackgroundResource(R.drawable.common_rect_round_white_black_lt_rt);
        }

        setContentView(mMenuView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);

        // 关闭时恢复背景亮度
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
                // The context is cast to Activity here, so the popup must be built with an
                // Activity context, or dismissal throws a ClassCastException.
                WindowManager.LayoutParams lp = ((Activity) mcontext).getWindow().getAttributes();
                lp.alpha = 1f;
                ((Activity) mcontext).getWindow().setAttributes(lp);
            }
        });

        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Both values are relative to the root view. For example, with the container's top
                // at 500, releasing at y=320 dismisses the popup, while releasing at y=640 does
                // not.
                int height = mMenuView.findViewById(R.id.selectpop_container).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the root, including touches
                // that do not dismiss.
                return true;
            }
        });

    }

    public void setShowPreView(boolean showPreView) {
        // The views are found in initView from the constructor, so this guard only skips the
        // update if the layout lacks one of them.
        if (previewPhoto != null && lineView != null && takePhoto != null) {
            if (showPreView) {
                previewPhoto.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                takePhoto.setBackgroundResource(R.drawable.common_rect_round_white_black);
            } else {
                previewPhoto.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                takePhoto.setBackgroundResource(R.drawable.common_rect_round_white_black_lt_rt);
            }
        }
    }
}
