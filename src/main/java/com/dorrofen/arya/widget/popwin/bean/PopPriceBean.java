/*
 * Mutable holder for two price strings and a selected flag.
 */
package com.dorrofen.arya.widget.popwin.bean;

public class PopPriceBean {
	public String price;
	public String typePrice;
	public boolean isSelect;
}
