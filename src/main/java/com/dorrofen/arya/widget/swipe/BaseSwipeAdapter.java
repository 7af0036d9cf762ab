/*
 * Adapter base for lists whose rows contain a SwipeLayout. getView is final: a fresh row is built
 * by generateView and registered with the item manager, and a recycled row is rebound to its new
 * position. Only after that does fillValues fill in data, so the row already shows its stored open
 * or closed state. All open and close methods forward to mItemManger.
 */
package com.dorrofen.arya.widget.swipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 可左滑行的列表适配器：子类用 generateView 建行（每个复用的 View 只建一次），fillValues 填数据；
 * 行的打开状态由 SwipeItemMangerImpl 记录。
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeItemMangerInterface, SwipeAdapterInterface {

    /**
     * Passes this to the manager, whose constructor accepts it because this class implements
     * SwipeAdapterInterface.
     */
    protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

    /**
     * 新建一行
     */
    public abstract View generateView(int position, ViewGroup parent);

    /**
     * 给一行填数据
     */
    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
            mItemManger.initialize(v, position);
        } else {
            // A recycled view keeps its old listeners; this rebinds them so later open or close
            // events are recorded under the new position.
            mItemManger.updateConvertView(v, position);
        }
        fillValues(position, v);
        return v;
    }

    @Override
    public void openItem(int position) {
        mItemManger.openItem(position);
    }

    @Override
    public void closeItem(int position) {
        mItemManger.closeItem(position);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        mItemManger.closeAllExcept(layout);
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mItemManger.removeShownLayouts(layout);
    }

    @Override
    public List<Integer> getOpenItems() {
        return mItemManger.getOpenItems();
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return mItemManger.getOpenLayouts();
    }

    @Override
    public boolean isOpen(int position) {
        return mItemManger.isOpen(position);
    }

    @Override
    public SwipeItemMangerImpl.Mode getMode() {
        return mItemManger.getMode();
    }

    @Override
    public void setMode(SwipeItemMangerImpl.Mode mode) {
        mItemManger.setMode(mode);
    }
}
