/*
 * Jackson target for a job listing: the JSON array maps onto this ArrayList, one Job per element,
 * with each field bound by its snake_case name through @JsonProperty.
 */
package com.dorrofen.arya.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 招聘职位列表，JSON 为数组。
 */
public class JobList extends ArrayList<JobList.Job> {

    /**
     * 一个职位：id、职位名、招聘单位、发布时间（毫秒）、招聘人数、城市。JobDetail 在此基础上扩展。
     */
    public static class Job implements Serializable {

        @JsonProperty("job_id")
        String jobId;

        @JsonProperty("title")
        String title;

        @JsonProperty("employer")
        String employer;

        /**
         * The numeric fields are primitives, so a missing timestamp or count reads as 0 rather
         * than null.
         */
        @JsonProperty("timestamp")
        long timestamp;

        @JsonProperty("count")
        int count;

        /**
         * city, like the other string fields, stays null when the element has no such key.
         */
        @JsonProperty("city")
        String city;

        /**
         * The public no-argument constructor lets Jackson create each element before filling in
         * its fields.
         */
        public Job() {
        }

        public String getJobId() {
            return jobId;
        }

        public void setJobId(String jobId) {
            this.jobId = jobId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getEmployer() {
            return employer;
        }

        public void setEmployer(String employer) {
            this.employer = employer;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }
}
