package cn.com.ixvelor.popmanage.appcontext;

/**
 * SharedPreferences file and key names.
 */
public class Constants
{
    /**
     * 储存信息
     */
    public static final String SETTING_INFOS   = "PopInfo";
    /***** 用户名 */
    public static final String USERNAME        = "USERNAME";
    /****************************** 用户手机号 */
    public static final String USERPHONE       = "USERPHONE";
}
