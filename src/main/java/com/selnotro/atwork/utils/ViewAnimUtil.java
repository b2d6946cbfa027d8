/*
 * Adapts activities and views to the text size level from OrgManager: the level selects one of six
 * themes, and at the larger levels views' layout sizes are multiplied by a factor.
 */
package com.selnotro.atwork.utils;

import android.app.Activity;
import android.view.View;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.orgsettings.OrgManager;

public class ViewAnimUtil {

    public static void setActivityTheme(Activity activity){
        int level = OrgManager.getInstance().getTextSizeLevel(activity);
        // Levels 0 to 5 map to the small, standard and four large themes; any other level leaves
        // the theme unchanged. setTheme has to run before the activity's views are inflated.
        switch(level){
            case 0:
                activity.setTheme(R.style.theme_level_small);
                break;
            case 1:
                activity.setTheme(R.style.theme_level_standard);
                break;
            case 2:
                activity.setTheme(R.style.theme_level_Large);
                break;
            case 3:
                activity.setTheme(R.style.theme_level_Large2);
                break;
            case 4:
                activity.setTheme(R.style.theme_level_Large3);
                break;
            case 5:
                activity.setTheme(R.style.theme_level_Large4);
                break;
        }

    }

    public static void scaleHeightDefault(View view){
        scaleHeight(view, 1.2f);
    }


    public static void scaleHeight(View view, float size){
        // Only levels above 2 scale. The height already in the layout params is multiplied and
        // truncated, so 40 px with 1.2 becomes 48, and a second call compounds it to 57; the view
        // must already have layout params.
        if(2 < OrgManager.getInstance().getTextSizeLevel(AtworkApplication.appContext)) {
            view.getLayoutParams().height = (int) (view.getLayoutParams().height * size);
        }
    }

    /**
     * 放大宽高
     */
    public static void scaleHeightAndWidth(View view, float size){
        if(2 < OrgManager.getInstance().getTextSizeLevel(AtworkApplication.appContext)) {
            view.getLayoutParams().height = (int) (view.getLayoutParams().height * size);
            view.getLayoutParams().width = (int) (view.getLayoutParams().width * size);
        }
    }
}
