/*
 * Plain holder pairing a year with a month as public ints.
 */
package com.dorrofen.arya.ui.activity.paymentsocial.bean;

public class RangeBarBean {

    public int year;
    public int month;

}
