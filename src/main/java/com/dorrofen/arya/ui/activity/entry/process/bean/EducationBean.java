/*
 * Holds an id and a name as public string fields, with no logic.
 */
package com.dorrofen.arya.ui.activity.entry.process.bean;

public class EducationBean {
	public String id;
	public String name;
}
