package com.dorrofen.arya;

import com.dorrofen.arya.command.FileHttpCommand;
import com.dorrofen.arya.command.HttpCommand;
import com.dorrofen.arya.exception.BumuException;

import java.io.Serializable;

/**
 * Http接口定义
 *
 */
public interface HttpApi {
    /**
     * Http GET调用
     * @param command 请求命令
     * @return java的可序列化对象
     * @throws com.dorrofen.arya.exception.BumuException
     */
    Serializable get(HttpCommand command) throws BumuException;

    /**
     * 异步发送Http GET请求
     * @param command
     * @param httpHandler
     */
    void getAsync(HttpCommand command, HttpHandler httpHandler);

    /**
     * Http POST调用
     *
     * @param command 请求命令
     * @return java的可序列化对象
     * @throws com.dorrofen.arya.exception.BumuException
     */
    Serializable post(HttpCommand command) throws BumuException;

    /**
     * 异步发送Http POST请求
     * @param command
     * @param httpHandler
     */
    void postAsync(HttpCommand command, HttpHandler httpHandler);

    /**
     * 文件上传接口调用
     *
     * @param command 文件上传命令
     * @return java的可序列化对象
     * @throws BumuException
     */
    Serializable uploadFile(FileHttpCommand command) throws BumuException;

    /**
     * 异步发送文件
     * @param command
     * @param httpHandler
     */
    void uploadFileAsync(FileHttpCommand command, HttpHandler httpHandler);
}
