/*
 * File-upload command carrying a user id and an insured person id, which Jackson writes under the
 * keys user_id and insured_person_id. init types the reply as HttpResponse<IdCardPicUploadResult>.
 */
package com.dorrofen.arya.command;

import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.IdCardPicUploadResult;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * 身份证扫描件上传
 */
public class IdCardPicUploadCommand extends FileHttpCommand {

    /**
     * 用户id
     */
    @JsonProperty(value = "user_id")
    String userId;
    /**
     * 被保险人id
     */
    @JsonProperty(value = "insured_person_id")
    String insuredPersonId;

    public IdCardPicUploadCommand() {
    }

    public IdCardPicUploadCommand(String httpUrl) {
        super(httpUrl);
    }

    @Override
    public void init() {
        // Calling through super reaches the inherited setter. The anonymous TypeReference subclass
        // keeps the generic reply type at runtime.
        super.setResponseTypeReference(new TypeReference<HttpResponse<IdCardPicUploadResult>>() {
        });
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getInsuredPersonId() {
        return insuredPersonId;
    }

    public void setInsuredPersonId(String insuredPersonId) {
        this.insuredPersonId = insuredPersonId;
    }
}
