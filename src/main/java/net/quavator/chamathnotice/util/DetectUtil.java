/*
 * Reads values stored in the application's pref to report whether the device is a phone and which
 * Korean role label matches the member's site code.
 */
package net.quavator.chamathnotice.util;

import android.content.Context;

public class DetectUtil {
    public static boolean isMobile(Context context) {
        Application application = (Application) context.getApplicationContext();
        // True only when "device_type" equals "phone" exactly; an unset value gives the default ""
        // and so returns false.
        return "phone".equals(application.pref.getValue("device_type", ""));
    }

    public static String getMemberType(Application application){
        String memberType = "";
        // The first letter chooses the role, but "A" codes need an exact match, so "A004" or an
        // empty code returns "".
        if(application.pref.getValue("memberSiteCode", "").startsWith("C")){
            memberType = "원장님";
        } else if(application.pref.getValue("memberSiteCode", "").startsWith("T")){
            memberType = "선생님";
        } else if(application.pref.getValue("memberSiteCode", "").startsWith("A")){
            if(application.pref.getValue("memberSiteCode", "").equals("A003")){
                memberType = "지사";
            } else if(application.pref.getValue("memberSiteCode", "").equals("A002")){
                memberType = "본사";
            } else if(application.pref.getValue("memberSiteCode", "").equals("A001")){
                memberType = "마스터";
            }
        } else if(application.pref.getValue("memberSiteCode", "").startsWith("S")){
            memberType = "학생";
        }
        return memberType;
    }
}
