/*
 * Gson target for the year-based salary reply. The result list holds salary entries, each with its
 * headline figures and a list of name/value detail rows. SalaryApi sets selectYear after parsing.
 */
package com.dorrofen.arya.ui.activity.salary.api.bean;

import com.dorrofen.arya.base.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 我的薪资
 *
 */
public class SalaryNewResponse extends BaseResponse implements Serializable {

	public List<SalaryBean> result;
	
	public String selectYear;


	public class SalaryBean implements Serializable {

		public String grossSalary;		//工资总收入
		public String wage;			   //基本工资
		public String taxableSalary;		//计税工资
		public String personalTax;		//工资薪金所得所得税
		public String corpName;
		public String month;
		public String netSalary;	  	//实发工资
		public String id;
		
		public List<SalaryDetailBean> detail;
	}
	
	public class SalaryDetailBean implements Serializable {
		public String name;
		public String value;
	
	}
	
	
}
