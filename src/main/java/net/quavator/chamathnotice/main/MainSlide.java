/*
 * Builds the ordered list of slide-menu titles for the signed-in member. The choice depends on the
 * memberSiteCode value in the Application's preferences. A value starting with "S" gives a
 * nine-item list. Anything else, including a missing value read as "", gives a twelve-item list.
 * Both lists begin with slide_menu_1.
 */
package net.quavator.chamathnotice.main;

import android.content.Context;

import java.util.ArrayList;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.util.Application;

//슬라이드 메뉴 항목 (MainActivity의 slideClickListener 순서와 같아야 함)
public class MainSlide {

    private Context context;
    private Application app;

    public MainSlide(Context context) {
        this.context = context;
        // Requires the app's Application subclass, or the cast fails. Its pref field must already
        // exist, which Application.onCreate ensures.
        this.app = (Application) context.getApplicationContext();
    }

    public ArrayList<String> setSlideData() {
        ArrayList<String> slideList = new ArrayList<String>();

        slideList.add(context.getString(R.string.slide_menu_1));

        // The check is case-sensitive, so a code beginning with lowercase "s" takes the else
        // branch.
        if (app.pref.getValue("memberSiteCode", "").startsWith("S")) {
            //학생 메뉴
            slideList.add("내 포인트");
            slideList.add(context.getString(R.string.slide_menu_7));
            slideList.add(context.getString(R.string.slide_menu_9));
            slideList.add(context.getString(R.string.slide_menu_4));
            slideList.add(context.getString(R.string.slide_menu_5));
            slideList.add(context.getString(R.string.slide_menu_8));
            slideList.add(context.getString(R.string.slide_menu_2));
            slideList.add(context.getString(R.string.slide_menu_3));
        } else {
            //원장, 선생님 등 메뉴
            slideList.add(context.getString(R.string.slide_menu_1_1));
            slideList.add(context.getString(R.string.slide_menu_1_2));
            slideList.add(context.getString(R.string.slide_menu_1_3));
            // Both branches use this literal title instead of a string resource.
            slideList.add("내 포인트");
            slideList.add(context.getString(R.string.slide_menu_7));
            slideList.add(context.getString(R.string.slide_menu_9));
            slideList.add(context.getString(R.string.slide_menu_2));
            slideList.add(context.getString(R.string.slide_menu_3));
            slideList.add(context.getString(R.string.slide_menu_4));
            slideList.add(context.getString(R.string.slide_menu_5));
            slideList.add(context.getString(R.string.slide_menu_8));
        }

        return slideList;
    }
}
