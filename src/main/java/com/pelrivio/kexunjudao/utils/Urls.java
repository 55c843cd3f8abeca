/*
 * Holds request addresses for version info, the index advertisement and the notice list;
 * MsgFragment uses APP_MSG.
 */
package com.pelrivio.kexunjudao.utils;

public class Urls {
    public static String UPDATE_APP = "http://api.example/index.php?s=/api/init/versionInfo";
    public static String APP_ADD = "http://api.example/index.php?s=/api/init/getIndexAd";
    public static String APP_MSG = "http://api.example/index.php?s=/api/init/getNoticeList";
}
