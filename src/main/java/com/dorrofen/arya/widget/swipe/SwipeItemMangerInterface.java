/*
 * Contract for tracking open swipe rows, both by position and by layout, and for switching the
 * tracking mode defined in SwipeItemMangerImpl.Mode.
 */
package com.dorrofen.arya.widget.swipe;

import java.util.List;

public interface SwipeItemMangerInterface {

    public void openItem(int position);

    public void closeItem(int position);

    public void closeAllExcept(SwipeLayout layout);

    public void removeShownLayouts(SwipeLayout layout);

    public List<SwipeLayout> getOpenLayouts();

    public List<Integer> getOpenItems();

    public boolean isOpen(int position);

    public SwipeItemMangerImpl.Mode getMode();

    public void setMode(SwipeItemMangerImpl.Mode mode);
}
