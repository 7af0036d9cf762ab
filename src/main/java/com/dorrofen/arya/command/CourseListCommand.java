/*
 * Request command for a paged course list. Its three annotated fields become the query parameters
 * through ParamUtils, and the reply is parsed as HttpResponse<CourseList>.
 */
package com.dorrofen.arya.command;

import com.dorrofen.arya.response.CourseList;
import com.dorrofen.arya.response.HttpResponse;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * 培训课程列表（GET api/course/list）：user_id、page、page_size，登录时带 session_id 请求头。
 */
public class CourseListCommand extends SessionHttpCommand {

    @JsonProperty("user_id")
    String userId;

    /**
     * An int, so it is always sent, even when left at 0.
     */
    @JsonProperty("page")
    int page;

    @JsonProperty("page_size")
    int pageSize;

    public CourseListCommand() {
        super();
    }

    public CourseListCommand(String httpUrl) {
        super(httpUrl);
    }

    /**
     * Called from the HttpCommand constructor. The anonymous TypeReference subclass keeps the full
     * generic type for Jackson to read at run time.
     */
    @Override
    public void init() {
        setResponseTypeReference(new TypeReference<HttpResponse<CourseList>>() {
        });
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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
