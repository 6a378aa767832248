/*
 * Builds every backend endpoint as a string constant when the class is initialized. base() reads
 * the server property, API appends "api/" to it, and each endpoint appends its action name to API.
 * The property is read only at that moment, so setting it after the class is first used changes
 * none of these values.
 */
package com.zalvivex.keyuanbao;

/**
 * The backend's addresses. Every URL is built from one base address, read from the system
 * property keyuanbao.server (default http://localhost:8765/).
 */
public class Config {
    /**
     * BASE is declared first because API and every endpoint initializer read it.
     */
    public static final String BASE = base();
    public static final String API = BASE + "api/";

    /**
     * Each endpoint is BASE followed by "api/" and its name; Login, for one, is BASE +
     * "api/Login".
     */
    public static final String Login = API + "Login";
    public static final String GetAppUser = API + "GetAppUser";
    public static final String AddRecord = API + "AddRecord";
    public static final String GetHotHubTypeList = API + "GetHotHubTypeList";
    public static final String GetHotHubList = API + "GetHotHubList";
    public static final String GetCourseList = API + "GetCourseList";
    public static final String GetKyUsed = API + "GetKyUsed";
    public static final String GetSystemParam = API + "GetSystemParam";
    public static final String SetJiGuangId = API + "SetJiGuangId";
    public static final String updateTime = API + "updateTime";
    public static final String GetNewVersion = API + "GetNewVersion";
    public static final String ScanLogin = API + "ScanLogin";
    public static final String GetMealList = API + "GetMealList";
    public static final String GetCouponList = API + "GetCouponList";
    public static final String RechargeByWeChat = API + "RechargeByWeChat";
    public static final String RechargeByAlipay = API + "RechargeByAlipay";
    public static final String SmsRechargeByWeChat = API + "SmsRechargeByWeChat";
    public static final String SmsRechargeByAlipay = API + "SmsRechargeByAlipay";
    public static final String GetSmsCount = API + "GetSmsCount";
    public static final String SendMessage = API + "SendMessage";
    public static final String GetPopTypeList = API + "GetPopTypeList";
    public static final String GetFirmAll = API + "GetFirmAll";
    public static final String PopularizeAdd = API + "PopularizeAdd";
    public static final String Upload = API + "Upload";
    public static final String GetCityList = API + "GetCityList";
    public static final String AddSearchRecord = API + "AddSearchRecord";
    public static final String EditCardInfo = API + "EditCardInfo";
    public static final String EditRecommend = API + "EditRecommend";
    public static final String GetPictureVideo = API + "GetPictureVideo";
    public static final String GetUploadToken = API + "GetUploadToken";
    public static final String AddPictureVideo = API + "AddPictureVideo";
    public static final String CreateVideoToWords = API + "CreateVideoToWords";
    public static final String DelDyWatermark = API + "DelDyWatermark";
    public static final String GetDataBankList = API + "GetDataBankList";
    public static final String DelPictureVideo = API + "DelPictureVideo";
    /** Where the object storage serves uploaded files (the backend stand-in's /files/). */
    public static final String FileStorage = BASE + "files/";
    public static final String GetCompanyList = API + "GetCompanyList";

    private static String base() {
        String b = System.getProperty("keyuanbao.server", "http://localhost:8765/");
        // A missing trailing slash is added, so a base ending in ":9000" still gives
        // ":9000/api/Login" rather than ":9000api/Login".
        return b.endsWith("/") ? b : b + "/";
    }
}
