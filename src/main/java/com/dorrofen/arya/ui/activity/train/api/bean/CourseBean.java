/*
 * Serializable course record with its metadata and a list of SubKnowledge children, filled by Gson
 * by field name when a course list is parsed.
 */
package com.dorrofen.arya.ui.activity.train.api.bean;

import java.io.Serializable;
import java.util.List;

public class CourseBean implements Serializable{
    public String id;
    public String kngType;
    public String title;
    public String fileType;
    public String createTime;
    public String kngSummary;
    public String logoUrl;
    public String studyHours;
    public List<SubKnowledge> subKnowledges;
}
