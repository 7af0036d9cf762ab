/*
 * One social-insurance plan: its id, name and description, month limits, base limits, fees, and an
 * InsuranceTypeBean for each of ten insurance items.
 */
package com.dorrofen.arya.ui.activity.paymentsocial.api.bean;

import java.io.Serializable;

public class SoinBaseInfoBean implements Serializable {

    public String type_id;
    public String type_name;
    public String type_desc;
    public String type_hit;

    /**
     * All month limits and last_day are strings, so they must be parsed before comparing.
     */
    public String limit_month;
    public String most_month;
    public String least_month;
    public String forward_month;
    public String last_day;

    public String min_min_base;
    public String min_max_base;
    public String base_accordant;
    public String fees;
    /**
     * Any of these item fields may be absent in a response, so readers should expect null.
     */
    public InsuranceTypeBean pension;
    public InsuranceTypeBean medical;
    public InsuranceTypeBean unemployment;
    public InsuranceTypeBean injury;
    public InsuranceTypeBean pregnancy;
    public InsuranceTypeBean house_fund;
    public InsuranceTypeBean house_fund_addition;
    public InsuranceTypeBean injury_addition;
    public InsuranceTypeBean disability;
    public InsuranceTypeBean severe_illness;
    public String house_fund_must;

}
