/*
 * Holds the endpoint path strings as public static fields so other code reads a path from one
 * place instead of writing it out. Several paths are built by joining staticTextURL with a
 * sub-path; for example, staticTextURL plus "/TOS/terms_of_service" gives
 * "StaticText/TOS/terms_of_service".
 */
package calnebex.com.sportslayout.CustomClasses;

public class URL {

    //All of the url endpoints are stored here. Functions which reference them need to only use
    //the variables stored below in the URL class.
    public static String staticTextURL = "StaticText";
    public static String showAds_URL = "showAds";
    public static String more_apps_URL = "more_apps";
    public static String video_feed_URL = "video_feed";
    public static String bullets_URL = "news_inshort";
    public static String pl_standing_URL = "pl_ranking";
    public static String exceptionURL = "bugs/android_crashes";
    public static String deviceToken = "RegistrationToken";
    /**
     * The joined paths are computed once, when the class is initialised, so assigning a new value
     * to staticTextURL later does not change them.
     */
    public static String PrivacyPolicyURL = staticTextURL + "/PrivacyPolicy/privacy_policy";
    public static String termsOfServiceURL = staticTextURL + "/TOS/terms_of_service";
    public static String AppVersionUrl = staticTextURL + "/Version/Appversion";
    public static String NewsUrl = "Post/newsfeed";
    public static String ChantsUrl = staticTextURL + "/aboutclub/chants";
    public static String OwnerUrl = staticTextURL + "/aboutclub/owner";
    public static String ManagementUrl = staticTextURL + "/aboutclub/management";
    public static String HistoryUrl = staticTextURL + "/aboutclub/history";
    public static String StadiumInfoUrl = staticTextURL + "/aboutclub/stadium";
    public static String VideoUrl = "video";
    /**
     * Holds the same value as pl_standing_URL, so both names lead to the same path.
     */
    public static String StandingLeagueUrl = "pl_ranking";
    public static String FixturesUrl = staticTextURL + "/Fixture";
    public static String SquadsUrl = "first_team_players";
    public static String AboutUsUrl = staticTextURL + "/About/Community";
    public static String HelpUrl = staticTextURL + "/Issue/Help";
    public static String ContactUrl = "UserQuery/QueryData";

}
