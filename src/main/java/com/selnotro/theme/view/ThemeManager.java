package com.selnotro.theme.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.theme.model.BusEvent;
import com.selnotro.theme.model.ThemeSource;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.theme.callback.ThemeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the current theme config and its observers; colours are read through ThemeColors.
 */
public class ThemeManager {

    private Context mContext;

    private List<ThemeObserver> listeners;
    private BusEvent currentConfig;
    private static ThemeManager instance;

    private ThemeManager() {

    }

    /**
     * Created lazily; the second null check inside the lock keeps two racing threads from building
     * two instances.
     */
    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps only the application context, so no Activity is held. Must run before
     * tintBitmapDrawable, which reads resources from it.
     */
    public void init(Context context){
        mContext = context.getApplicationContext();
    }

    public void setConfig(BusEvent config) {
        this.currentConfig = config;
    }

    public BusEvent getConfig() {
        return currentConfig;
    }

    /*
        Call this after setting your base layout
     */
    public void applyThemeToViews(ViewGroup layout) {
        // With theming off, views keep their layout colours.
        if (!AppConfig.themeEnabled) {
            return;
        }
        // Depth-first walk; a ViewGroup is coloured before its children are visited.
        final int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = layout.getChildAt(i);
            if (view instanceof ViewGroup) {
                // A tagged TabLayout takes its tab text colours from c5 and c4 and its indicator
                // colour from its own tag key.
                if (view instanceof  TabLayout && hasThemeTag(view)) {
                    TabLayout tablayout =(TabLayout)view;
                    tablayout.setTabTextColors(ThemeColors.getTabNormalColor(), ThemeColors.getTabSelectedColor());
                    tablayout.setSelectedTabIndicatorColor(Color.parseColor(ThemeColors.getColorValue((String) tablayout.getTag())));
                } else if (hasThemeTag(view)) {
                   view.setBackgroundColor(Color.parseColor(ThemeColors.getColorValue((String) view.getTag())));
                }
                applyThemeToViews((ViewGroup) view);
            } else if (view instanceof TextView) {
                final TextView textView = (TextView) view;
                // Buttons keep their text colour; only their background drawable is tinted.
                if (textView instanceof Button && hasThemeTag(textView)) {
                       tintDrawable(textView.getBackground(),ThemeColors.getColor((String) textView.getTag()));
                } else if (textView instanceof EditText){
                        EditText editText = (EditText)textView;
                        editText.setHintTextColor(ThemeColors.getSecondaryTextColor());
                        editText.setTextColor(ThemeColors.getEditTextColor());
                } else if (hasThemeTag(textView)) {
                   textView.setTextColor(ThemeColors.getColor((String) textView.getTag()));
                }
            } else if (view instanceof ImageView) {
                final ImageView imageView = (ImageView) view;
                if (hasThemeTag(imageView)){
                }
            }
            //Add more icons etc here
        }
    }

    /**
     * Only a String tag naming a known palette key counts. With no config loaded this is always
     * false.
     */
    public boolean hasThemeTag(View view) {
        return view.getTag() != null && (view.getTag() instanceof String) && ThemeColors.hasColorKey((String) view.getTag());
    }

    /**
     * Duplicates are ignored; the list is created on the first add.
     */
    public void addListener(ThemeObserver listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ThemeObserver listener) {
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Only these three drawable types are tinted, in place; any other drawable is left unchanged.
     */
    public void tintDrawable(Drawable drawable, int tint){
        if (!AppConfig.themeEnabled) {
            return;
        }
        if (drawable instanceof ShapeDrawable) {
            ((ShapeDrawable) drawable).getPaint().setColor(tint);
        } else if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(tint);
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable) drawable).setColor(tint);
        }
    }

    /**
     * Observers must not add or remove listeners inside onThemeChanged, or the for-each over the
     * ArrayList throws ConcurrentModificationException.
     */
    public void dispatchConfigChange(BusEvent event) {
        if (listeners != null) {
            for (ThemeObserver listener : listeners) {
                listener.onThemeChanged(event);
            }
        }
    }

    public Bitmap tintBitmap(Bitmap bitmap, int tint) {
        Bitmap bitmap_tint = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
        Paint paint = new Paint();
        // SRC_IN keeps the bitmap's alpha and replaces the colour of every visible pixel with the
        // tint.
        paint.setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN));
        new Canvas(bitmap_tint).drawBitmap(bitmap_tint, 0, 0, paint);
        return bitmap_tint;
    }

    public Drawable tintBitmapDrawable(Drawable drawable, int tint) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = tintBitmap(((BitmapDrawable) drawable).getBitmap(), tint);
            drawable = new BitmapDrawable(mContext.getResources(), bitmap);
        }
        return drawable;
    }

    /**
     * The bitmap passed in is recycled unless it is the one returned, so callers must not use it
     * afterwards.
     */
    public Bitmap tintSystemBitmap(Bitmap bitmap, int tint) {
        // 0 is fully transparent and means "no tint" here.
        if (tint == 0) {
            return bitmap;
        }
        BitmapDrawable drawable = new BitmapDrawable(Resources.getSystem(), bitmap);
        Bitmap mutableBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        drawable.draw(canvas);
        // Clearing the filter and callback leaves the temporary drawable holding no extra
        // references.
        drawable.setColorFilter(null);
        drawable.setCallback(null);
        if (mutableBitmap == bitmap) {
            return bitmap;
        }
        // free the old bitmap
        bitmap.recycle();
        bitmap = mutableBitmap;
        return bitmap;
    }

    /**
     * ColorStateList uses the first state that matches, so the empty catch-all set must stay last.
     */
    public ColorStateList createColorStateList(int selected, int normal) {
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        final int[] colors = new int[]{
                selected,
                normal
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Name and source are set after parsing, so any values for them in the JSON are overwritten.
     */
    public BusEvent parseThemeConfig(String str, String packageName,
                                                       ThemeSource mThemeSource){
        BusEvent mBusEvent = JsonUtil.fromJson(str, BusEvent.class);
        mBusEvent.mName = packageName;
        mBusEvent.themeSource = mThemeSource;
        return mBusEvent;
    }
}
