/*
 * Reads a JSON array of question-and-answer entries into a list of Serializable Question beans,
 * with each field bound by its snake_case JSON name.
 */
package com.dorrofen.arya.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 问答列表，JSON 为数组。
 */
public class QuestionList extends ArrayList<QuestionList.Question> {

    /**
     * 一条问答：分类名、id、标题、分享链接、更新时间（毫秒）。可作为 Intent extra 传递。
     */
    public static class Question implements Serializable {

        @JsonProperty("type_name")
        String typeName;

        @JsonProperty("qa_id")
        String qaId;

        @JsonProperty("title")
        String title;

        @JsonProperty("share_url")
        String shareUrl;

        /**
         * update_time is kept as a String, not a number, so any caller that needs a date must
         * parse or format it itself.
         */
        @JsonProperty("update_time")
        String updateTime;

        /**
         * Public no-argument constructor that Jackson uses to create each element.
         */
        public Question() {
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public String getQaId() {
            return qaId;
        }

        public void setQaId(String qaId) {
            this.qaId = qaId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }
    }
}
