/*
 * Shows a full-screen transparent popup with a centred help text, falling back to a fixed
 * placeholder when the text is empty. The confirm button, or a release outside the container's
 * bounds, dismisses it. All setup happens in the constructor, so the text cannot change after
 * creation.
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
import com.dorrofen.arya.util.StringUtil;

/**
 * 下单页的"?"帮助：居中弹出当前参保类型的说明文字（type_hit），点"知道了"或面板外关闭。
 */
public class QuestionHelpPopWin extends PopupWindow {

    private View mView;

    public QuestionHelpPopWin(Activity activity, String helpText) {
        super(activity);
        mView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popwin_question_help, null);

        TextView contentView = (TextView) mView.findViewById(R.id.popwinquestionhelp_content);
        contentView.setText(StringUtil.isEmpty(helpText) ? "暂无说明" : helpText);
        mView.findViewById(R.id.popwinquestionhelp_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View container = mView.findViewById(R.id.popwinquestionhelp_container);
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Edges count as inside; the release point is in mView coordinates and the bounds
                // are relative to the container's parent. Returning true consumes every touch
                // reaching the root.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && (x < container.getLeft() || x > container.getRight()
                        || y < container.getTop() || y > container.getBottom())) {
                    dismiss();
                }
                return true;
            }
        });
    }
}
