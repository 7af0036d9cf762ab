package com.dorrofen.arya.base;

/**
 * Gson 解析用的返回信封：{"code":"1000","msg":"...","result":...}，"1000" 表示成功。
 * 子类各自声明 result。
 */
public class BaseResponse {
    /** 返回码，"1000" 为成功 */
    public String code;
    /** 返回信息（失败时给用户看） */
    public String msg;
}
