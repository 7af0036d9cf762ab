/*
 * Sets up an HttpCommand to expect a CourseList response and to send fixed request headers.
 */
package com.dorrofen.arya.yunclass;

import com.dorrofen.arya.command.HttpCommand;

public class CourseListCommand extends HttpCommand{
	public CourseListCommand() {
		super();
		init();
	}
	public CourseListCommand(String url) {
		super(url);
		init();
	}
	/**
	 * Both constructors run this after super, so each one gets the same setup.
	 */
	public void init(){
		super.setResponseClassType(CourseList.class);
		super.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");  
        super.setHeader("Accept-Language", "en-us,en;q=0.5");  
        super.setHeader("Content-Type", "application/json"); 
        super.setHeader("Source","101");
	}

}
