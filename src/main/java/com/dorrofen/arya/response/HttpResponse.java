/*
 * Wraps a response's status code, message and typed payload. Since T is erased at run time,
 * Jackson needs the full parameterized type, for example through a TypeReference, to turn result
 * into T instead of a map.
 */
package com.dorrofen.arya.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 接口返回信封（Jackson）：{"code":"1000","msg":"...","result":...}，"1000" 表示成功。
 *
 * @param <T> result 的类型
 */
public class HttpResponse<T> implements Serializable {

    @JsonProperty("code")
    String code;

    @JsonProperty("msg")
    String msg;

    @JsonProperty("result")
    T result;

    public HttpResponse() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // Appends result through its own toString, so a null payload prints as "null".
        final StringBuffer sb = new StringBuffer("HttpResponse{");
        sb.append("code='").append(code).append('\'');
        sb.append(", msg='").append(msg).append('\'');
        sb.append(", result=").append(result);
        sb.append('}');
        return sb.toString();
    }
}
