/*
 * Stand-in for the OkGo HTTP library (com.lzy.okgo), which no registry here serves: only the members
 * this app calls, written on OkHttp.
 */
package com.lzy.okgo.model;

import java.io.File;
import java.util.LinkedHashMap;

import okhttp3.MediaType;

/**
 * Form fields and files of one request.
 */
public class HttpParams {

    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();
    public final LinkedHashMap<String, FileWrapper> fileParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        urlParamsMap.put(key, value);
    }

    public static class FileWrapper {
        public File file;
        public String fileName;
        public MediaType contentType;

        public FileWrapper(File file, String fileName, MediaType contentType) {
            this.file = file;
            this.fileName = fileName;
            this.contentType = contentType;
        }
    }
}
