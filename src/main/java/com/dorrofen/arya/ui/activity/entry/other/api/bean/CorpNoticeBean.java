/*
 * One notice entry, filled by Gson from the list in CorpNoticeResponse.
 */
package com.dorrofen.arya.ui.activity.entry.other.api.bean;

import java.io.Serializable;

public class CorpNoticeBean implements Serializable{

    public String title;
    public String content;
    public String createTime;
}
