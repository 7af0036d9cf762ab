/*
 * Draws a three-step progress strip of scan, identity and sign icons joined by two arrows,
 * inflated from a layout into this LinearLayout. The constructor caches the content container and
 * the five ImageViews, so both setters depend on that layout holding those ids. setCurrentItem
 * swaps drawables so that each step up to the given index shows its on image, along with the arrow
 * that follows it.
 */
package com.dorrofen.arya.widget.entry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrofen.arya.R;

public class EntryProcessView extends LinearLayout {

    private View mContentView;
    private ImageView scanCodeView;// 扫描二维码
    private ImageView scanCodeArrowView;// 扫描二维码箭头
    private ImageView identifyView;// 身份证认证
    private ImageView identifyArrowView;// 身份证认证箭头
    private ImageView signView;// 电子合同签署

    public EntryProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates with this view as root, so the layout's views become its children and the
        // findViewById calls below can reach them.
        View.inflate(context, R.layout.view_entry_process, this);

        mContentView = findViewById(R.id.entryprocess_content);
        scanCodeView = (ImageView) findViewById(R.id.entryprocess_scan_code);
        scanCodeArrowView = (ImageView) findViewById(R.id.entryprocess_scan_code_arrow);
        identifyView = (ImageView) findViewById(R.id.entryprocess_identify);
        identifyArrowView = (ImageView) findViewById(R.id.entryprocess_identify_arrow);
        signView = (ImageView) findViewById(R.id.entryprocess_sign);

    }

    /**
     * 设置Content的背景
     */
    public void setContentViewBg(int resId) {
        // Only the container's background changes; the step icons keep whatever setCurrentItem
        // last set.
        mContentView.setBackgroundResource(resId);
    }

    /**
     * 设置当前圈点
     */
    public void setCurrentItem(int index) {

        // Index 0 lights only the scan step, though the arrow after it is already on; e.g. index 1
        // adds the identity step and the second arrow.
        if (index == 0) {
            scanCodeView.setImageResource(R.drawable.scan_code_on);
            scanCodeArrowView.setImageResource(R.drawable.arrow_on);
            identifyView.setImageResource(R.drawable.identify_off);
            identifyArrowView.setImageResource(R.drawable.arrow_off);
            signView.setImageResource(R.drawable.sign_off);

        } else if (index == 1) {
            scanCodeView.setImageResource(R.drawable.scan_code_on);
            scanCodeArrowView.setImageResource(R.drawable.arrow_on);
            identifyView.setImageResource(R.drawable.identify_on);
            identifyArrowView.setImageResource(R.drawable.arrow_on);
            signView.setImageResource(R.drawable.sign_off);

        } else if (index == 2) {

            // Index 2 turns on all five images. Any other index, negatives included, changes
            // nothing and leaves the previous images.
            scanCodeView.setImageResource(R.drawable.scan_code_on);
            scanCodeArrowView.setImageResource(R.drawable.arrow_on);
            identifyView.setImageResource(R.drawable.identify_on);
            identifyArrowView.setImageResource(R.drawable.arrow_on);
            signView.setImageResource(R.drawable.sign_on);

        }
    }

}
