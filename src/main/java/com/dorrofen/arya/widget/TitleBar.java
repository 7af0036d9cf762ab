/*
 * Inflates views_title_bar into itself, keeps references to the left area, the title and the
 * right-side buttons, and offers setters that change the text, icons, click handlers and
 * visibility of those parts. Every setter works directly on a child looked up in init, so each
 * depends on the inflated layout having all seven ids with the casted view types. The height is
 * pinned to the minimum unless the parent gives an exact height.
 */
package com.dorrofen.arya.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrofen.arya.R;

/**
 * 页面顶部的标题栏：左侧返回（或城市文字），中间标题，右侧最多两个图片按钮和一个文字按钮。
 * 只从布局里使用（com.dorrofen.arya.widget.TitleBar），自身内容来自 views_title_bar。
 * 左侧点击只保留最后一次设置的处理（setLeftClickFinish 之后的 setLeftClickListener 会替换它）。
 */
public class TitleBar extends RelativeLayout {

    private LinearLayout leftLay;
    private TextView leftBackView;
    private TextView leftTextView;
    private TextView titleView;
    private ImageView rightButton;
    private ImageView rightButton00;
    private TextView rightTextButton;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // With attachToRoot true, the layout's views become direct children of this
        // RelativeLayout, so findViewById on this finds them.
        LayoutInflater.from(context).inflate(R.layout.views_title_bar, this, true);
        leftLay = (LinearLayout) findViewById(R.id.views_titlebar_left_lay);
        leftBackView = (TextView) findViewById(R.id.views_titlebar_left_back);
        leftTextView = (TextView) findViewById(R.id.views_titlebar_left_text);
        titleView = (TextView) findViewById(R.id.views_titlebar_title);
        rightButton = (ImageView) findViewById(R.id.views_titlebar_right_button);
        rightButton00 = (ImageView) findViewById(R.id.views_titlebar_right_button00);
        rightTextButton = (TextView) findViewById(R.id.views_titlebar_right_text);
        // 布局没给背景时用主题绿色
        if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.common_color_theme));
        }
        // This 48dp minimum is the height onMeasure falls back to.
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics()));
    }

    /**
     * 没有给定高度时（wrap_content）固定为最小高度，子控件的 match_parent 不会把标题栏撑满
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Example: wrap_content arrives as AT_MOST or UNSPECIFIED and becomes exactly 48dp, or
            // more if the background's own minimum height is larger.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getSuggestedMinimumHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 标题文字
     */
    public void setTitle(String title) {
        // A null title shows as empty text rather than reaching setText as null.
        titleView.setText(title == null ? "" : title);
    }

    /**
     * 可点击的标题（如排班页的年月选择）
     */
    public void setTitleTextButton(String title, View.OnClickListener listener) {
        setTitle(title);
        titleView.setOnClickListener(listener);
        // The clickable flag is set explicitly, because a null listener alone would leave the
        // title clickable after an earlier listener made it so.
        titleView.setClickable(listener != null);
    }

    /**
     * 标题文字右侧的图标（如下拉箭头）
     */
    public void setCompoundDrawable(int drawableRes) {
        // Only the right slot is set; any left, top or bottom drawable on the title is cleared.
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
    }

    /**
     * 左侧点击关闭页面
     */
    public void setLeftClickFinish(final Activity activity) {
        // Shown again in case hideLeftSide ran earlier.
        leftLay.setVisibility(View.VISIBLE);
        leftLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null activity the left area still takes clicks but does nothing.
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * 左侧点击的自定义处理，替换之前设置的（包括 setLeftClickFinish）
     */
    public void setLeftClickListener(View.OnClickListener listener) {
        leftLay.setVisibility(View.VISIBLE);
        leftLay.setOnClickListener(listener);
    }

    /**
     * 隐藏整个左侧（Tab 页没有返回）
     */
    public void hideLeftSide() {
        leftLay.setVisibility(View.GONE);
    }

    /**
     * 左侧文字（首页的城市名），显示文字时不再显示返回箭头
     */
    public void setLeftText(String text) {
        // The back arrow stays hidden from here on; no setter here shows it again.
        leftBackView.setVisibility(View.GONE);
        leftTextView.setVisibility(View.VISIBLE);
        leftTextView.setText(text == null ? "" : text);
    }

    /**
     * 左侧文字右边的图标（城市选择的下拉图标）
     */
    public void setLeftTextCompoundDrawable(int drawableRes) {
        // This also switches to the text view even if setLeftText was never called.
        leftBackView.setVisibility(View.GONE);
        leftTextView.setVisibility(View.VISIBLE);
        leftTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
    }

    /**
     * 右侧图片按钮
     */
    public void setRightButton(int drawableRes, View.OnClickListener listener) {
        rightButton.setImageResource(drawableRes);
        rightButton.setOnClickListener(listener);
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * 只换右侧图片按钮的图（如消息有无未读）
     */
    public void setRightButtonImg(int drawableRes) {
        // Visibility is left as it is, so the new image only shows once setRightButton has made
        // the button visible.
        rightButton.setImageResource(drawableRes);
    }

    /**
     * 右侧第二个图片按钮（在右侧按钮的左边）
     */
    public void setRightButton00(int drawableRes, View.OnClickListener listener) {
        rightButton00.setImageResource(drawableRes);
        rightButton00.setOnClickListener(listener);
        rightButton00.setVisibility(View.VISIBLE);
    }

    /**
     * 显示或隐藏右侧第二个图片按钮
     */
    public void isShowRightButton00(boolean isShow) {
        // Unlike setRightButton00, this keeps the existing image and listener.
        rightButton00.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 右侧文字按钮
     */
    public void setRightTextButton(String text, View.OnClickListener listener) {
        rightTextButton.setText(text == null ? "" : text);
        rightTextButton.setOnClickListener(listener);
        rightTextButton.setVisibility(View.VISIBLE);
    }

    public void showRightTextButton() {
        // Shows the text and listener last given to setRightTextButton, or the layout's own if
        // that was never called.
        rightTextButton.setVisibility(View.VISIBLE);
    }

    public void hideRightTextButton() {
        rightTextButton.setVisibility(View.GONE);
    }
}
