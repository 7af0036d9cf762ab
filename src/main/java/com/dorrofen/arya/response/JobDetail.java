/*
 * Extends the job list entry with detail-page fields, all held as strings and read or written
 * through plain accessors. JsonProperty renames each field to its snake_case JSON key, except
 * education, which keeps its own name.
 */
package com.dorrofen.arya.response;

import com.fasterxml.jackson.annotation.JsonProperty;

public class JobDetail extends JobList.Job{

    String education;

    @JsonProperty("employer_size")
    String employerSize;

    @JsonProperty("employer_type")
    String employerType;

    @JsonProperty("experience_year")
    String experienceYear;

    @JsonProperty("job_detail")
    String jobDetail;

    /**
     * Jackson links this field to getJobQuolification and setJobQuolification through the shared
     * name jobQuolification, so renaming one without the others would split the job_qualification
     * property.
     */
    @JsonProperty("job_qualification")
    String jobQuolification;

    @JsonProperty("pic_url")
    String picUrl;

    /**
     * Jackson uses this empty constructor before it fills the fields from JSON.
     */
    public JobDetail() {

    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getJobDetail() {
        return jobDetail;
    }

    public void setJobDetail(String jobDetail) {
        this.jobDetail = jobDetail;
    }

    public String getJobQuolification() {
        return jobQuolification;
    }

    public void setJobQuolification(String jobQuolification) {
        this.jobQuolification = jobQuolification;
    }

    public String getEmployerType() {
        return employerType;
    }

    public void setEmployerType(String employerType) {
        this.employerType = employerType;
    }

    public String getEmployerSize() {
        return employerSize;
    }

    public void setEmployerSize(String employerSize) {
        this.employerSize = employerSize;
    }

    public String getExperienceYear() {
        return experienceYear;
    }

    public void setExperienceYear(String experienceYear) {
        this.experienceYear = experienceYear;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

}
