/*
 * Holds the courses that the hot-course reply carries under its datas key. The list starts empty,
 * so getDatas returns a list unless setDatas is given null.
 */
package com.dorrofen.arya.yunclass;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 云学堂热门课程接口的返回：{"datas":[...课程...]}。
 */
public class CourseList implements Serializable {

    @JsonProperty("datas")
    List<Course> datas = new ArrayList<Course>();

    public CourseList() {
    }

    public List<Course> getDatas() {
        return datas;
    }

    public void setDatas(List<Course> datas) {
        this.datas = datas;
    }
}
