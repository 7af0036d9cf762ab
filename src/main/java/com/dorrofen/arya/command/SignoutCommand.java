/*
 * Session-bound sign-out request with no body fields. init replaces the inherited one without
 * calling super.init and types the reply as HttpResponse<SignResult>.
 */
package com.dorrofen.arya.command;

import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.SignResult;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * 登出
 */
public class SignoutCommand extends SessionHttpCommand {
    public SignoutCommand() {
        super();
    }

    public SignoutCommand(String httpUrl) {
        super(httpUrl);
    }

    @Override
    public void init() {
        super.setResponseTypeReference(new TypeReference<HttpResponse<SignResult>>() {
        });
    }
}
