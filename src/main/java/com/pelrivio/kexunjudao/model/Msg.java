/*
 * Gson model of the notice list answer: data holds rows of a title and a url, named as in the
 * JSON.
 */
package com.pelrivio.kexunjudao.model;

import java.util.List;

public class Msg {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
