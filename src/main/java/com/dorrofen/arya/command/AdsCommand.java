/*
 * Ad list request command; it only registers a Jackson TypeReference describing the reply as
 * HttpResponse<AdsList>.
 */
package com.dorrofen.arya.command;

import com.dorrofen.arya.response.AdsList;
import com.dorrofen.arya.response.HttpResponse;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * 广告列表
 */
public class AdsCommand extends HttpCommand {

    public AdsCommand() {
        super();
    }

    public AdsCommand(String httpUrl) {
        super(httpUrl);
    }

    @Override
    public void init() {
        // The anonymous subclass keeps the full generic reply type available at runtime.
        setResponseTypeReference(new TypeReference<HttpResponse<AdsList>>() {
        });
    }
}
