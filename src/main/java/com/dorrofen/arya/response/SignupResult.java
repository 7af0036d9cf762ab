/*
 * Extends SignResult with a single nick_name field, which is left out of the JSON when it is null
 * or empty.
 */
package com.dorrofen.arya.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class SignupResult extends SignResult{

    @JsonProperty("nick_name")
    String nickName;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
