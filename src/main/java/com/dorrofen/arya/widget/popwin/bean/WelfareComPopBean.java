/*
 * Mutable holder pairing a key and a name with a selected flag.
 */
package com.dorrofen.arya.widget.popwin.bean;

public class WelfareComPopBean {
	public String key;
	public String needName;
	public boolean isSelect;
}
