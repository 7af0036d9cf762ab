/*
 * Gson target for the paged salary reply, parsed with default Gson naming. Because of that, the
 * snake_case field names must match the JSON keys exactly. Each result entry carries month and
 * year, a Structure of earnings, deductions and totals, and a WorkTime of hours and leave days,
 * all kept as strings.
 */
package com.dorrofen.arya.ui.activity.salary.api.bean;

import com.dorrofen.arya.base.BaseResponse;

import java.util.List;

/**
 * 我的薪金
 *
 */
public class SalaryResponse extends BaseResponse {

	/**
	 * Null when SalaryApi posts an empty bean after a failure or an unparsable body.
	 */
	public List<SalaryResult> result;

	public class Structure {
		public String gross_salary; // 工资总收入
		public String wage;
		public String performance_bonus;// 绩效奖金
		public String subsidy;// 补助
		public String workday_overtime_salary;// 工作日加班工资
		public String restday_overtime_salary;// 休息日加班工资
		public String legal_holiday_overtime_salary;// 法定假日加班工资
		public String repayment; // 人工成本转正式员工补款

		public String house_fund_personal; // 个人公积金-*
		public String soin_personal;// 个人社保 -*
		public String personal_tax;// 个人所得税

		public String casual_leave_cut;// 事假扣款
		public String sick_leave_cut;// 病假扣款
		public String other_cut;// 其它扣款

		public String taxable_salary; // 本月计税工资
		public String net_salary; // 实发工资
	}

	public class WorkTime {
		public String total_workday_hours;// 月工作小时数（工时）
		public String total_overtime_hours;// 加班小时数（工时）
		public String legal_holiday_overtime_hours;// 法定假日加班小时数（工时）
		public String restday_overtime_hours;// 休息日加班小时数（工时）
		public String casual_leave_days;// 事假天数（天）
		public String sick_leave_days;// 病假天数（天）
	}

	public class SalaryResult {
		public String month;// 月份
		public String year;

		public Structure structure;
		public WorkTime work_time;
	}
}
