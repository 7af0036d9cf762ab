/*
 * Request command for a paged job list filtered by an optional category and city; the reply is
 * parsed as HttpResponse<JobList>. With no @JsonInclude rule, unset strings convert as null and
 * ParamUtils skips them, while the two ints are always included.
 */
package com.dorrofen.arya.command;

import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.JobList;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * 职位列表（GET）：分类和城市可不填，不填时不作为参数发送。
 */
public class JobListCommand extends HttpCommand {

    @JsonProperty("category_id")
    String categoryId;

    @JsonProperty("city")
    String city;

    /** 页码 */
    @JsonProperty("page")
    int page;

    /**
     * Always sent; 0 is passed on as is when the caller does not set it.
     */
    @JsonProperty("page_size")
    int pageSize;

    public JobListCommand() {
        super();
    }

    public JobListCommand(String httpUrl) {
        super(httpUrl);
    }

    /**
     * Runs from the superclass constructor, so it must not depend on this class's fields.
     */
    @Override
    public void init() {
        setResponseTypeReference(new TypeReference<HttpResponse<JobList>>() {
        });
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
