/*
 * Recursive node holding an id, a name, a pId and a nested list of nodes of the same type.
 */
package com.dorrofen.arya.ui.activity.entry.process.bean;

import java.util.List;

public class MajorBean {
    public String id;
    public String name;
    public String pId;
    /**
     * Child entries. The list may be null or empty when an entry has no children.
     */
    public List<MajorBean> type;
}
