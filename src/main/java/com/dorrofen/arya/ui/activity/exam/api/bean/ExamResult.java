/*
 * Gson-filled record of one exam, with every field a string. Serializable, which lets ExamActivity
 * and ExamResultActivity pass it through a Bundle or Intent.
 */
package com.dorrofen.arya.ui.activity.exam.api.bean;

import java.io.Serializable;

public class ExamResult implements Serializable{

    public String name ;
    public String cardNumber ;
    public String examTime ;
    public String examCode ;
    public String examResult ;
    public String examAdvise ;
    public String url ;
    public String examId ;
}
