/*
 * Gson model of the update answer: data holds the latest version code, its name, the change lines
 * and the download url. Gson fills the fields by reflection, so their names must match the JSON
 * keys.
 */
package com.pelrivio.kexunjudao.model;

import java.util.List;

public class AppData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int versionCode;
        private String versionName;
        private List<String> versionInfo;
        private String url;

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public List<String> getVersionInfo() {
            return versionInfo;
        }

        public String getUrl() {
            return url;
        }
    }
}
