/*
 * Base for Jackson request commands: it holds the target URL, ordered request headers, the
 * expected response type and cache options, while subclass fields carry the parameters. Every
 * accessor here is @JsonIgnore, so serialization and ParamUtils see only subclass fields. The
 * constructors call the overridable init() as their last step, before any subclass field
 * initializer has run, so init may use this class's state but sees subclass fields at their
 * defaults.
 */
package com.dorrofen.arya.command;

import com.dorrofen.arya.cache.CacheConfig;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次 HTTP 调用（Jackson 方式）：地址、请求头、返回类型和缓存设置。
 * 子类的字段就是请求参数：POST 时整个命令序列化成 JSON 请求体，GET/上传时由 ParamUtils 逐个取出。
 * 因此这里的读写方法都加了 @JsonIgnore，不会进入请求体。
 * 两个构造方法都会调用 {@link #init()}，子类在 init 里设置返回类型。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HttpCommand {

    /**
     * Stays null after the no-argument constructor until setUrl is called.
     */
    private String url;

    /** 请求头，按设置顺序发送；在 init() 之前就已创建 */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    private TypeReference<?> responseTypeReference;

    private Class<? extends Serializable> responseClassType;

    /** 缓存设置；为 null 时不读缓存 */
    private CacheConfig cacheConfig;

    /** 只读缓存，缓存没有时不发请求（返回 null） */
    private boolean cacheOnly;

    /**
     * init() runs before subclass constructors and field initializers, so a value that a
     * subclass's init assigns to its own field is overwritten by any initializer on that field.
     */
    public HttpCommand() {
        init();
    }

    public HttpCommand(String url) {
        this.url = url;
        init();
    }

    /**
     * 子类在这里设置返回类型等；构造时调用。
     */
    public void init() {
    }

    @JsonIgnore
    public String getUrl() {
        return url;
    }

    @JsonIgnore
    public void setUrl(String url) {
        this.url = url;
    }

    @JsonIgnore
    public TypeReference<?> getResponseTypeReference() {
        return responseTypeReference;
    }

    @JsonIgnore
    public void setResponseTypeReference(TypeReference<?> responseTypeReference) {
        this.responseTypeReference = responseTypeReference;
    }

    @JsonIgnore
    public Class<? extends Serializable> getResponseClassType() {
        return responseClassType;
    }

    @JsonIgnore
    public void setResponseClassType(Class<? extends Serializable> responseClassType) {
        this.responseClassType = responseClassType;
    }

    /**
     * Setting an existing name replaces its value but keeps its original position in the
     * LinkedHashMap order.
     */
    @JsonIgnore
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    @JsonIgnore
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * 请求头拼成的字符串 "k1=v1&k2=v2"，用于缓存键。
     */
    @JsonIgnore
    public String getHeaderString() {
        // Example: headers session_id=abc then app_version=1.2 give
        // "session_id=abc&app_version=1.2". Keys and values are appended unescaped, and no headers
        // give a zero-length string.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    @JsonIgnore
    public CacheConfig getCacheConfig() {
        return cacheConfig;
    }

    @JsonIgnore
    public void setCacheConfig(CacheConfig cacheConfig) {
        this.cacheConfig = cacheConfig;
    }

    @JsonIgnore
    public boolean isCacheOnly() {
        return cacheOnly;
    }

    @JsonIgnore
    public void setCacheOnly(boolean cacheOnly) {
        this.cacheOnly = cacheOnly;
    }

    /** 客户端版本，作为请求头 app_version 发送 */
    @JsonIgnore
    public void setAppVersion(String appVersion) {
        // Goes through setHeader, so calling it twice keeps only the last version.
        setHeader("app_version", appVersion);
    }

    /** 客户端版本号，作为请求头 app_version_code 发送 */
    @JsonIgnore
    public void setAppVersionCode(String appVersionCode) {
        setHeader("app_version_code", appVersionCode);
    }
}
