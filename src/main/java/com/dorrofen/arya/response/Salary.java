/*
 * Holds one month of a person's pay slip: the year and month, an attendance summary and a
 * breakdown of the pay amounts. The two nested types are plain holders filled through setters or
 * by Jackson, which uses the default constructors and the snake_case names in JsonProperty.
 * Attendance figures are whole-number ints, while every money amount is a string, so formatting
 * and any arithmetic happen outside these classes. NON_EMPTY applies at every level, so a null
 * nested object or a null or empty string is left out of the JSON.
 */
package com.dorrofen.arya.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Salary implements Serializable{

    /**
     * Attendance totals for the month, counted in whole hours or days. Because they are
     * primitives, they default to 0 rather than null when missing from the input.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public static class WorkTime{

        @JsonProperty("total_workday_hours")
        int totalWorkdayHours;

        /**
         * Kept as a figure of its own next to the rest-day and legal-holiday counts; nothing here
         * derives it from them or checks that they agree.
         */
        @JsonProperty("total_overtime_hours")
        int totalOvertimeHours;

        @JsonProperty("restday_overtime_hours")
        int restDayOvertimeHours;

        @JsonProperty("legal_holiday_overtime_hours")
        int legalHolidayOvertimeHours;

        /**
         * Leave is counted in days, unlike the overtime fields above, which are in hours.
         */
        @JsonProperty("casual_leave_days")
        int casualLeaveDays;

        @JsonProperty("sick_leave_days")
        int sickLeaveDays;

        public int getTotalWorkdayHours() {
            return totalWorkdayHours;
        }

        public void setTotalWorkdayHours(int totalWorkdayHours) {
            this.totalWorkdayHours = totalWorkdayHours;
        }

        public int getTotalOvertimeHours() {
            return totalOvertimeHours;
        }

        public void setTotalOvertimeHours(int totalOvertimeHours) {
            this.totalOvertimeHours = totalOvertimeHours;
        }

        public int getRestDayOvertimeHours() {
            return restDayOvertimeHours;
        }

        public void setRestDayOvertimeHours(int restDayOvertimeHours) {
            this.restDayOvertimeHours = restDayOvertimeHours;
        }

        public int getLegalHolidayOvertimeHours() {
            return legalHolidayOvertimeHours;
        }

        public void setLegalHolidayOvertimeHours(int legalHolidayOvertimeHours) {
            this.legalHolidayOvertimeHours = legalHolidayOvertimeHours;
        }

        public int getCasualLeaveDays() {
            return casualLeaveDays;
        }

        public void setCasualLeaveDays(int casualLeaveDays) {
            this.casualLeaveDays = casualLeaveDays;
        }

        public int getSickLeaveDays() {
            return sickLeaveDays;
        }

        public void setSickLeaveDays(int sickLeaveDays) {
            this.sickLeaveDays = sickLeaveDays;
        }
    }

    /**
     * Pay breakdown for the month, one string per amount, keyed by the JsonProperty names. The
     * class only stores values and does not compute gross, taxable or net pay from the parts, so
     * the code that fills it must keep them consistent.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public static class Structure{
        /**
         * Gross, net and taxable pay are separate fields. For example, a gross of 8000 with 500 of
         * deductions is not turned into a net of 7500 by this class.
         */
        @JsonProperty("gross_salary")
        String grossSalary; //应发工资

        /**
         * wage, subsidy and repayment have no JsonProperty, so their JSON keys follow the field
         * and accessor names; renaming those accessors changes the output.
         */
        String wage; //基本工资

        @JsonProperty("net_salary")
        String netSalary; //实得工资

        @JsonProperty("workday_overtime_salary")
        String workdayOvertimeSalary; //平日加班工资

        /**
         * The rest-day and legal-holiday overtime amounts pair with the hour counts of the same
         * names in WorkTime, but no link between them is enforced here.
         */
        @JsonProperty("restday_overtime_salary")
        String restdayOvertimeSalary;

        @JsonProperty("legal_holiday_overtime_salary")
        String legalHolidayOvertimeSalary;

        @JsonProperty("performance_bonus")
        String performanceBonus; // 绩效工资

        String subsidy;

        /**
         * Deductions are stored as separate strings, and nothing here fixes whether they are
         * written as positive or negative amounts.
         */
        @JsonProperty("casual_leave_cut")
        String casualLeaveCut; //事假、旷工扣款

        @JsonProperty("sick_leave_cut")
        String sickLeaveCut; // 病假扣款

        @JsonProperty("other_cut")
        String otherCut; //其他扣款

        @JsonProperty("soin_personal")
        String soinPersonal; //个人社保

        @JsonProperty("house_fund_personal")
        String houseFundPersonal; //个人公积金

        @JsonProperty("taxable_salary")
        String taxableSalary; //计税工资

        @JsonProperty("personal_tax")
        String personalTax; //个人所得税

        String repayment;  //补缴

        public String getWage() {
            return wage;
        }

        public void setWage(String wage) {
            this.wage = wage;
        }

        public String getGrossSalary() {
            return grossSalary;
        }

        public void setGrossSalary(String grossSalary) {
            this.grossSalary = grossSalary;
        }

        public String getNetSalary() {
            return netSalary;
        }

        public void setNetSalary(String netSalary) {
            this.netSalary = netSalary;
        }

        public String getWorkdayOvertimeSalary() {
            return workdayOvertimeSalary;
        }

        public void setWorkdayOvertimeSalary(String workdayOvertimeSalary) {
            this.workdayOvertimeSalary = workdayOvertimeSalary;
        }

        public String getRestdayOvertimeSalary() {
            return restdayOvertimeSalary;
        }

        public void setRestdayOvertimeSalary(String restdayOvertimeSalary) {
            this.restdayOvertimeSalary = restdayOvertimeSalary;
        }

        public String getLegalHolidayOvertimeSalary() {
            return legalHolidayOvertimeSalary;
        }

        public void setLegalHolidayOvertimeSalary(String legalHolidayOvertimeSalary) {
            this.legalHolidayOvertimeSalary = legalHolidayOvertimeSalary;
        }

        public String getPerformanceBonus() {
            return performanceBonus;
        }

        public void setPerformanceBonus(String performanceBonus) {
            this.performanceBonus = performanceBonus;
        }

        public String getSubsidy() {
            return subsidy;
        }

        public void setSubsidy(String subsidy) {
            this.subsidy = subsidy;
        }

        public String getCasualLeaveCut() {
            return casualLeaveCut;
        }

        public void setCasualLeaveCut(String casualLeaveCut) {
            this.casualLeaveCut = casualLeaveCut;
        }

        public String getSickLeaveCut() {
            return sickLeaveCut;
        }

        public void setSickLeaveCut(String sickLeaveCut) {
            this.sickLeaveCut = sickLeaveCut;
        }

        public String getOtherCut() {
            return otherCut;
        }

        public void setOtherCut(String otherCut) {
            this.otherCut = otherCut;
        }

        public String getSoinPersonal() {
            return soinPersonal;
        }

        public void setSoinPersonal(String soinPersonal) {
            this.soinPersonal = soinPersonal;
        }

        public String getHouseFundPersonal() {
            return houseFundPersonal;
        }

        public void setHouseFundPersonal(String houseFundPersonal) {
            this.houseFundPersonal = houseFundPersonal;
        }

        public String getTaxableSalary() {
            return taxableSalary;
        }

        public void setTaxableSalary(String taxableSalary) {
            this.taxableSalary = taxableSalary;
        }

        public String getPersonalTax() {
            return personalTax;
        }

        public void setPersonalTax(String personalTax) {
            this.personalTax = personalTax;
        }

        public String getRepayment() {
            return repayment;
        }

        public void setRepayment(String repayment) {
            this.repayment = repayment;
        }
    }

    /**
     * Calendar year and month of the pay slip as plain ints; nothing here checks the month's
     * range.
     */
    int year; //年

    int month; //月

    /**
     * Nested attendance summary; when it is null, NON_EMPTY drops it from the output.
     */
    @JsonProperty("work_time")
    WorkTime workTime; //考勤信息

    /**
     * Nested pay breakdown under the structure key; like workTime, it may be null, and it is then
     * omitted.
     */
    @JsonProperty("structure")
    Structure structure; // 工资结构

    /**
     * Jackson uses this constructor and then fills the fields through the setters.
     */
    public Salary() {
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public WorkTime getWorkTime() {
        return workTime;
    }

    public void setWorkTime(WorkTime workTime) {
        this.workTime = workTime;
    }

    public Structure getStructure() {
        return structure;
    }

    public void setStructure(Structure structure) {
        this.structure = structure;
    }
}
