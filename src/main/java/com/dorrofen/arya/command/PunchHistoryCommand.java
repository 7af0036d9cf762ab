/*
 * Session-bound request for clock-in records with no body fields of its own. init types the reply
 * as HttpResponse<PunchHistory> without calling super.init.
 */
package com.dorrofen.arya.command;

import com.dorrofen.arya.response.HttpResponse;
import com.dorrofen.arya.response.PunchHistory;
import com.fasterxml.jackson.core.type.TypeReference;

/**
 * 获取打卡记录信息
 */
public class PunchHistoryCommand extends SessionHttpCommand {

    public PunchHistoryCommand() {
        super();
    }

    public PunchHistoryCommand(String httpUrl) {
        super(httpUrl);
    }

    @Override
    public void init() {
        setResponseTypeReference(new TypeReference<HttpResponse<PunchHistory>>() {
        });
    }

}
