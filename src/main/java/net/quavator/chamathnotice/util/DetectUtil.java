package net.quavator.chamathnotice.util;

import android.content.Context;

public class DetectUtil {
    public static boolean isMobile(Context context) {
        Application application = (Application) context.getApplicationContext();
        return "phone".equals(application.pref.getValue("device_type", ""));
    }

    public static String getMemberType(Application application){
        String memberSiteCode = "";
        if(application.pref.getValue("memberSiteCode", "").startsWith("C")){
            memberSiteCode = "원장님";
        } else if(application.pref.getValue("memberSiteCode", "").startsWith("T")){
            memberSiteCode = "선생님";
        } else if(application.pref.getValue("memberSiteCode", "").startsWith("A")){
            if(application.pref.getValue("memberSiteCode", "").equals("A003")){
                memberSiteCode = "지사";
            } else if(application.pref.getValue("memberSiteCode", "").equals("A002")){
                memberSiteCode = "본사";
            } else if(application.pref.getValue("memberSiteCode", "").equals("A001")){
                memberSiteCode = "마스터";
            }
        } else if(application.pref.getValue("memberSiteCode", "").startsWith("S")){
            memberSiteCode = "학생";
        }
        return memberSiteCode;
    }
}
