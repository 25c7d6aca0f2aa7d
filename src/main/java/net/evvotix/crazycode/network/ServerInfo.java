/*
 * Holds the server addresses in static fields and picks the test or the online set by the
 * isTestModel flag, which getDomain and getMainUrl read on each call. buildReqUrl prefixes a path
 * with the current domain. Switching the flag or calling a domain setter therefore changes every
 * URL built afterwards.
 */
package net.evvotix.crazycode.network;

import net.evvotix.crazycode.Tool.Checker;

/**
 * 服务器相关数据信息，包括域名，开发测试环境
 */
public class ServerInfo {

    /**
     * Public and mutable, so a direct write has the same effect as setIsTestModel.
     */
    public static boolean isTestModel = false;
    private static String ONLINE_DOMAIN = "http://codes.example/";
    private static String OFFLINE_DOMAIN = "http://10.10.30.107:8088/";
    private static String ONLINE_URL = "http://codes.example/index.html";
    private static String OFFLINE_URL = "http://10.10.30.107:8088/index.html";

    public static boolean isTestModel() {
        return isTestModel;
    }

    public static void setIsTestModel(boolean isTestModel) {
        ServerInfo.isTestModel = isTestModel;
    }

    public static String getOnlineDomain() {
        return ONLINE_DOMAIN;
    }

    public static void setOnlineDomain(String serverDomain) {
        ServerInfo.ONLINE_DOMAIN = serverDomain;
    }

    public static String getOfflineDomain() {
        return OFFLINE_DOMAIN;
    }

    public static void setOfflineDomain(String testDomain) {
        ServerInfo.OFFLINE_DOMAIN = testDomain;
    }

    public static String getDomain() {
        return isTestModel ? getOfflineDomain() : getOnlineDomain();
    }

    /**
     * The main page URLs have no setters, so changing a domain does not change what this returns.
     */
    public static String getMainUrl() {
        return isTestModel ? OFFLINE_URL : ONLINE_URL;
    }

    /**
     * 构造时时访问服务器信息URL
     *
     * @param cmdPath 不包含域名的URL路径部分 例如 %s/warehouse/RFIDInfo
     * @param params  URL参数，如果没有参数则传空
     * @return 服务器URL信息
     */
    public static String buildReqUrl(String cmdPath, Object... params) {
        // With no params the path is appended as is, so a % in it stays literal; otherwise it is a
        // format string, e.g. %s/info with user gives the domain followed by user/info.
        StringBuilder builder = new StringBuilder();
        builder.append(getDomain());
        if (Checker.isEmpty(params)) {
            builder.append(cmdPath);
        } else {
            builder.append(String.format(cmdPath, params));
        }
        return builder.toString();
    }
}
