/*
 * Command that carries upload files alongside its normal parameters. The files list is kept out of
 * Jackson output, so ParamUtils never reports it as a parameter.
 */
package com.dorrofen.arya.command;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件上传命令：字段作为 multipart 文本部分，文件都以 "files" 为部分名上传。
 */
public class FileHttpCommand extends HttpCommand {

    /** 待上传文件；不在 init() 里创建，子类的 init 可以不调用 super */
    private final List<File> files = new ArrayList<File>();

    /**
     * The files field is initialized only after the HttpCommand constructor has called init(), so
     * an init override that touched files would see null.
     */
    public FileHttpCommand() {
        super();
    }

    public FileHttpCommand(String httpUrl) {
        super(httpUrl);
    }

    @JsonIgnore
    public void addFile(File file) {
        // Null files are ignored, so addFile never puts a null entry in the list.
        if (file != null) {
            files.add(file);
        }
    }

    /**
     * Returns the live list, so changes made through it change what is uploaded.
     */
    @JsonIgnore
    public List<File> getFiles() {
        return files;
    }
}
