/*
 * Binds wheel item text into TextViews. getItem checks the index against getItemsCount, reuses or
 * builds a view, finds the TextView inside it, writes getItemText and picks the sp size by
 * comparing the index with currentIndex. getEmptyItem builds the same kind of view with no text
 * for slots outside the data. Every TextView that getItem fills is added once to a shared list
 * that callers read through getTestViews, and data-set observers go into a list that is created on
 * first use.
 */
package com.dorrofen.arya.widget.wheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 文字滚轮的适配器基类：子类给出 getItemText 和 getItemsCount。
 * 每项从 itemResource 布局里取 itemTextResource 的 TextView（为 0 时布局本身就是 TextView）写文字；
 * 初始时 currentIndex 项用 maxTextSize，其他项用 minTextSize（sp）。
 * 建出来的 TextView 都记在 getTestViews() 里，调用方滚动后据此调整选中项的字号。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /**
     * Fully opaque ARGB colour used only by the TextView that getView builds when no item layout
     * is given.
     */
    private static final int DEFAULT_TEXT_COLOR = 0xFF333333;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    /**
     * The only index that getItem draws at maxTextSize; nothing in this class changes it after
     * construction.
     */
    protected int currentIndex;
    /**
     * Both sizes are applied in sp through TypedValue.COMPLEX_UNIT_SP, not in pixels.
     */
    protected int maxTextSize;
    protected int minTextSize;

    /**
     * Holds every TextView getItem has filled, each at most once; nothing here ever removes an
     * entry.
     */
    private final ArrayList<View> arrayList = new ArrayList<View>();
    /**
     * Stays null until the first registerDataSetObserver, which is why unregister checks for null.
     */
    private List<DataSetObserver> datasetObservers;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
                                       int currentIndex, int maxTextSize, int minTextSize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    /**
     * 项布局里放文字的 TextView 的 id
     */
    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /**
     * 第 index 项的文字
     */
    protected abstract CharSequence getItemText(int index);

    /**
     * 已建出的各项 TextView
     */
    public ArrayList<View> getTestViews() {
        return arrayList;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An out-of-range index yields null instead of a view, e.g. index 5 when getItemsCount()
        // returns 5.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A recycled view is reused as is, and its text and size are rewritten below, so nothing
        // from its previous index survives.
        if (convertView == null) {
            convertView = getView(itemResourceId, parent);
        }
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            // A recycled view brings back the same TextView, so the contains check (a linear scan)
            // keeps the list free of duplicates.
            if (!arrayList.contains(textView)) {
                arrayList.add(textView);
            }
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            // With currentIndex 2, maxTextSize 18 and minTextSize 14, item 2 is drawn at 18sp and
            // items 1 and 3 at 14sp.
            if (index == currentIndex) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, maxTextSize);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, minTextSize);
            }
        }
        return convertView;
    }

    /**
     * 数据范围外的占位项：和普通项一样高，没有文字
     */
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getView(itemResourceId, parent);
        }
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            textView.setText("");
            // Resetting to minTextSize stops a recycled view that was the selected item from
            // keeping the large size; empty items are never added to the list.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, minTextSize);
        }
        return convertView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (datasetObservers == null) {
            datasetObservers = new LinkedList<DataSetObserver>();
        }
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            datasetObservers.remove(observer);
        }
    }

    private TextView getTextView(View view, int textResource) {
        // Lookup order: with id 0 the root itself if it is a TextView, then the child with that id
        // if it is a TextView, then the root if it is a TextView; otherwise null, and the callers
        // leave the view untouched.
        if (textResource == 0 && view instanceof TextView) {
            return (TextView) view;
        }
        if (textResource != 0) {
            View v = view.findViewById(textResource);
            if (v instanceof TextView) {
                return (TextView) v;
            }
        }
        return view instanceof TextView ? (TextView) view : null;
    }

    /**
     * 按布局建一项；没有布局时建一个居中的 TextView
     */
    private View getView(int resource, ViewGroup parent) {
        if (resource == 0) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(DEFAULT_TEXT_COLOR);
            // 8dp converted to pixels, e.g. density 2.0 gives 16px above and below.
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(0, padding, 0, padding);
            return textView;
        }
        // attachToRoot is false so the wheel adds the view itself, while parent still supplies
        // layout params for the XML root.
        return inflater.inflate(resource, parent, false);
    }
}
