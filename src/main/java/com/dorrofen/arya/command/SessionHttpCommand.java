/*
 * HttpCommand variant that keeps the session id in the headers under session_id rather than as a
 * body field. Both accessors are @JsonIgnore, so Jackson leaves the id out of the serialized JSON.
 */
package com.dorrofen.arya.command;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 需要session的HttpCommand
 */
public class SessionHttpCommand extends HttpCommand {
    public SessionHttpCommand() {
        super();
    }

    public SessionHttpCommand(String httpUrl) {
        super(httpUrl);
    }

    @Override
    public void init() {
        super.init();
    }

    /**
     * 设置sessionId
     *
     * @param sessionId
     */
    @JsonIgnore
    public void setSessionId(String sessionId) {
        setHeader("session_id", sessionId);
    }

    /**
     * 获取sessionId
     *
     * @return
     */
    @JsonIgnore
    public String getSessionId() {
        // Reads back the header that setSessionId wrote under the same key and casts it to String.
        return (String) this.getHeaders().get("session_id");
    }

}
