/*
 * Receives the ids the server assigned to uploaded ID-card pictures, read by Jackson from
 * "file_ids".
 */
package com.dorrofen.arya.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 身份证图片上传结果：服务器保存的文件id，顺序与上传的文件一致。
 */
public class IdCardPicUploadResult implements Serializable {

    /**
     * Starts as an empty list, so a response without file_ids yields no ids rather than null.
     */
    @JsonProperty("file_ids")
    List<String> fileIds = new ArrayList<String>();

    public IdCardPicUploadResult() {
    }

    public List<String> getFileIds() {
        return fileIds;
    }

    public void setFileIds(List<String> fileIds) {
        this.fileIds = fileIds;
    }
}
