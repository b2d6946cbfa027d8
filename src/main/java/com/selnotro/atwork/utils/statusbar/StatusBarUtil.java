/*
 * Sets the status bar's icon shade, colour and translucency for a window, with a different path
 * for each API level. Icon shade comes from vendor reflection hooks or the API 23 light-status
 * flag. Colour comes from Window.setStatusBarColor on API 21 and up. On API 19-20 the bar is made
 * translucent and a coloured placeholder view the height of the status bar is placed at the top.
 * Placeholders carry fixed IDs, so repeated calls recolour the existing view. Both
 * setStatusBarDarkMode on API 23+ and setTranslucentWindow on API 21+ replace the decor view's
 * whole system UI visibility, so whichever runs last decides the flags.
 */
package com.selnotro.atwork.utils.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.ManufacturerUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {

    /**
     * 反色状态栏
     * @param isCanReverse 是否考虑到可以反色
     */
    public static boolean setStatusBarDarkMode(Activity activity, boolean isCanReverse) {
        return setStatusBarDarkMode(activity.getWindow(), isCanReverse);
    }

    /**
     * Returns true only when some mechanism was applied. On API 21+, a detected vendor takes over
     * completely and its reflection result is returned, even when it is false, without trying the
     * API 23 flag. Otherwise API 23+ uses the platform flag, and anything older returns false.
     */
    public static boolean setStatusBarDarkMode(Window window, boolean isCanReverse) {
                // android 5.0以上的系统优先使用厂商的方法调节
                if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                    // 魅族
                    if (ManufacturerUtils.isMeizu()) {
                        return setMeizuDarkMode(window, isCanReverse);
                    }
                    // 小米
                    else if (ManufacturerUtils.isXiaomi()) {
                        return setMiuiDarkMode(window, isCanReverse);
                    }
                }
        // android 6.0以上的系统使用系统api调节
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            // true picks SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which gives dark icons. false picks
            // LAYOUT_STABLE alone, which clears the light flag because setSystemUiVisibility
            // replaces every flag at once, including any LAYOUT_FULLSCREEN set earlier.
            int systemUiVisibility = isCanReverse ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
            return true;
        }
        return false;
    }

    /**
     * 修改miui状态栏的字体颜色
     * @param isCanReverse 是否将状态栏反色。
     */
    public static boolean setMiuiDarkMode(Window window, boolean isCanReverse) {
        // On a ROM without this class, Class.forName throws, and the catch turns that into false.
        Class<? extends Window> clazz = window.getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The second argument is a mask, so only the dark-mode bit changes and the window's
            // other extra flags keep their values.
            extraFlagField.invoke(window, isCanReverse ? darkModeFlag : 0, darkModeFlag);// 第一个参数为0时清除深色标志
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Flips one bit in a non-standard int field of WindowManager.LayoutParams by reflection. A
     * null window, or any reflection failure such as the fields being absent, returns false.
     */
    public static boolean setMeizuDarkMode(Window window, boolean isCanReverse) {
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (isCanReverse) {
                    // OR sets only the dark-icon bit, and AND with its complement clears only that
                    // bit; the other bits in meizuFlags are kept.
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The edited LayoutParams take effect only once they are handed back through
                // setAttributes.
                window.setAttributes(lp);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 设置状态栏颜色, idx 为颜色加深的程度(0-255), 为0时直接使用原颜色
     * @param activity 需要设置的activity
     * @param color 状态栏颜色
     * @param idx 颜色加深的程度
     */
    public static void setStatusBarColor(Activity activity, @ColorInt int color, int idx) {
        // On API 21+, setStatusBarColor shows nothing unless FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // set and FLAG_TRANSLUCENT_STATUS is cleared. Below API 19 the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(calculateColorWithAlpha(color, idx));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 19-20 has no status bar colour call, so the bar is made translucent and a
            // coloured view the height of the bar is shown at the top instead.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            // The placeholder is looked up by ID first, so repeated calls recolour it (and re-show
            // it if GONE) rather than stacking new views.
            View fakeView = decorView.findViewById(R.id.statusbarutil_fake_status_bar_view);
            if (fakeView != null) {
                if (fakeView.getVisibility() == View.GONE) {
                    fakeView.setVisibility(View.VISIBLE);
                }
                fakeView.setBackgroundColor(calculateColorWithAlpha(color, idx));
            } else {
                decorView.addView(createFakeStatusBarView(activity, color, idx));
            }
            // Gives the content's top-level ViewGroups top padding for the bar, so the translucent
            // bar does not cover them.
            setChildrenFitsSystemWindows(activity);
        }
    }

    public static void setStatusBarColor(ViewGroup container, Window window, @ColorInt int color) {
        setStatusBarColor(container, window, color, 0);
    }

    /**
     * Same as setStatusBarColor(Activity, int, int), but the caller picks the container.
     * fitsSystemWindows is not set here.
     */
    public static void setStatusBarColor(ViewGroup container, Window window, @ColorInt int color, int idx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(calculateColorWithAlpha(color, idx));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View fakeView = container.findViewById(R.id.statusbarutil_fake_status_bar_view);
            if (fakeView != null) {
                if (fakeView.getVisibility() == View.GONE) {
                    fakeView.setVisibility(View.VISIBLE);
                }
                fakeView.setBackgroundColor(calculateColorWithAlpha(color, idx));
            } else {
                // Index 0 makes the placeholder the container's first child, so in a vertical
                // layout it sits above the existing content.
                container.addView(createFakeStatusBarView(container.getContext(), color, idx), 0);
            }
        }
    }

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarColor(Activity activity, @ColorInt int color) {
        setStatusBarColor(activity, color, 0);
    }

    /**
     * 设置使用状态栏颜色来填充view，这时，view布局到了屏幕最上面的状态栏。
     */
    public static void setTranslucentView(Activity activity, View viewGroup) {
        // Alpha 0 makes the overlay fully transparent.
        setTranslucentStatusBarWithView(activity, 0, viewGroup);
    }

    /**
     * 使视图成为透视图并更改状态栏颜色。
     */
    public static void setTranslucentStatusBarWithView(Activity activity, int colorStatusBar, View viewGroup) {
        // Does nothing below API 19. colorStatusBar is used as the alpha of a black overlay, not
        // as a colour: 0 is transparent and 255 is opaque black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatusBar(activity);
            addTranslucentView(activity, colorStatusBar);
            if (viewGroup != null) {
                // The view must already have margin-capable layout params, or the cast throws. The
                // bar height is added to the current top margin, so each call shifts the view down
                // again; with a 24px bar, two calls add 48px.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewGroup.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin + getStatusBarHeight(activity), layoutParams.rightMargin, layoutParams.bottomMargin);
            }
        }
    }

    /**
     * @param activity      需要design的activity
     * @param statusBarAlpha 状态栏透明度
     */
    private static void addTranslucentView(Activity activity, int statusBarAlpha) {
        // Works inside android.R.id.content with its own ID, separate from the placeholder that
        // setStatusBarColor puts in the decor view.
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        View fakeView = contentView.findViewById(R.id.statusbarutil_translucent_view);
        if (fakeView != null) {
            if (fakeView.getVisibility() == View.GONE) {
                fakeView.setVisibility(View.VISIBLE);
            }
            // Example: statusBarAlpha 128 gives black at about half opacity, 0x80000000.
            fakeView.setBackgroundColor(Color.argb(statusBarAlpha, 0, 0, 0));
        } else {
            contentView.addView(createTranslucentView(activity, statusBarAlpha));
        }
    }

    private static StatusBarView createFakeStatusBarView(Context context, @ColorInt int color, int idx) {
        StatusBarView statusBarView = new StatusBarView(context);
        // LinearLayout params are used whatever the parent type; a parent that does not accept
        // them converts them when the view is added.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(context));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(calculateColorWithAlpha(color, idx));
        statusBarView.setId(R.id.statusbarutil_fake_status_bar_view);// 再次设置颜色时通过这个ID找到该View
        return statusBarView;
    }

    /**
     * 遍历Activity中content下的每一个ViewGroup，设置他们的属性fitsSystemWindows为true，这样会给ViewGroup的上面增加padding
     *
     * @param activity 需要设置的activity
     */
    private static void setChildrenFitsSystemWindows(Activity activity) {
        // Only direct children of the content frame that are ViewGroups change; plain Views and
        // deeper descendants keep their settings.
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof ViewGroup) {
                childView.setFitsSystemWindows(true);
                ((ViewGroup) childView).setClipToPadding(true);
            }
        }
    }

    /**
     * 设置状态栏全透明
     */
    public static void setTranslucentStatusBar(Activity activity) {
        setTranslucentWindow(activity.getWindow());
    }

    public static void setTranslucentWindow(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // SDK 21及以上的系统
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // This replaces every system UI flag, so it drops a light-icon flag set earlier by
            // setStatusBarDarkMode; call setStatusBarDarkMode afterwards to keep dark icons.
            // LAYOUT_FULLSCREEN lets content draw beneath the transparent bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private static StatusBarView createTranslucentView(Activity activity, int statusBarAlpha) {
        StatusBarView statusBarView = new StatusBarView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                StatusBarUtil.getStatusBarHeight(activity));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(Color.argb(statusBarAlpha, 0, 0, 0));
        statusBarView.setId(R.id.statusbarutil_translucent_view);// 再次设置透明度时通过这个ID找到该View
        return statusBarView;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // If no such platform dimension exists, getIdentifier returns 0 and getDimensionPixelSize
        // throws Resources.NotFoundException, so the initial 0 is never returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * Scales each RGB channel by 1 - idx/255, rounds to the nearest value, and forces full
     * opacity, dropping the source alpha; idx 0 returns the source unchanged, alpha included.
     * Example: for idx 20 the factor is 0.9216, so channel 200 becomes (int)(184.31 + 0.5) = 184
     * and 255 becomes 235. idx 255 gives opaque black.
     */
    private static int calculateColorWithAlpha(@ColorInt int sourceColor, int alphaIdx) {
        int newColor;
        if (alphaIdx == 0) {
            // 没有 Alpha，不予处理
            newColor = sourceColor;
        } else {
            float alpha = 1f - (float) alphaIdx / 255;
            int red = (int) (((sourceColor >> 16) & 0xFF) * alpha + 0.5);
            int green = (int) (((sourceColor >> 8) & 0xFF) * alpha + 0.5);
            int blue = (int) (((sourceColor) & 0xFF) * alpha + 0.5);
            newColor = (0xff << 24) | (red << 16) | (green << 8) | blue;
        }
        return newColor;
    }
}
