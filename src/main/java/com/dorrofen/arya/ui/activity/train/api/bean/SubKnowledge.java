/*
 * Serializable child item of a CourseBean, read by Gson from each course's subKnowledges list;
 * orderIndex and studyHours arrive as strings.
 */
package com.dorrofen.arya.ui.activity.train.api.bean;

import java.io.Serializable;

public class SubKnowledge implements Serializable {
    public String id;
    public String kngType;
    public String title;
    public String fileType;
    public String fileURL;
    public String masterId;
    public String orderIndex;
    public String studyHours;
}
