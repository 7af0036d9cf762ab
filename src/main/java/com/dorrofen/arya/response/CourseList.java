/*
 * Lets Jackson read a top-level JSON array of courses straight into a list, reusing the field
 * definitions of the Gson course beans and only adding getters. The setter on Course steers
 * Jackson to build CourseList.SubKnowledge objects for each knowledge item, so callers can cast
 * list elements to reach getFileURL.
 */
package com.dorrofen.arya.response;

import com.dorrofen.arya.ui.activity.train.api.bean.CourseBean;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

/**
 * 培训课程列表（api/course/list），JSON 为数组。
 * 课程字段与 Gson 版 {@link CourseBean} 是同一份定义，这里只加上读取方法。
 */
public class CourseList extends ArrayList<CourseList.Course> {

    /**
     * 一门课程（可作为 Intent extra 传递）。
     */
    public static class Course extends CourseBean {

        public Course() {
        }

        public String getTitle() {
            return title;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getKngSummary() {
            return kngSummary;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        /** 课程下的知识点，元素都是 {@link CourseList.SubKnowledge} */
        public List<com.dorrofen.arya.ui.activity.train.api.bean.SubKnowledge> getSubKnowledges() {
            return subKnowledges;
        }

        /**
         * contentAs makes every list element a CourseList.SubKnowledge even though the declared
         * element type is the base class; without it Jackson would build the base type and casting
         * to read getFileURL would fail.
         */
        @JsonProperty("subKnowledges")
        @JsonDeserialize(contentAs = SubKnowledge.class)
        public void setSubKnowledges(List<com.dorrofen.arya.ui.activity.train.api.bean.SubKnowledge> subKnowledges) {
            this.subKnowledges = subKnowledges;
        }
    }

    /**
     * 课程下的一个知识点（视频等），字段与 Gson 版 SubKnowledge 相同。
     */
    public static class SubKnowledge extends com.dorrofen.arya.ui.activity.train.api.bean.SubKnowledge {

        public SubKnowledge() {
        }

        public String getFileURL() {
            return fileURL;
        }
    }
}
