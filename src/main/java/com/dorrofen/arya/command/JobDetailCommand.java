/*
 * Job detail request holding one job id, which is serialized as job_id; init registers
 * HttpResponse<JobDetail> as the reply type.
 */
package com.dorrofen.arya.command;

import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.JobDetail;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * 工作详情命令
 */
public class JobDetailCommand extends HttpCommand {
    /**
     * 工作id
     */
    @JsonProperty("job_id")
    String jobId;

    @Override
    public void init() {
        // Overrides init without calling super.init and sets only this reply type.
        setResponseTypeReference(new TypeReference<HttpResponse<JobDetail>>() {
        });
    }

    public JobDetailCommand() {
    }

    public JobDetailCommand(String httpUrl) {
        super(httpUrl);
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }
}
