/*
 * Keeps one process-wide theme config and pushes it to observers and views. init stores the
 * application context and installs the default system theme. changeOrgTheme picks the org's theme
 * from its settings, loads it from assets or from the server, and hands it to applyTheme.
 * applyTheme always leaves some config in place: it falls back to the default theme, stores the
 * config, notifies observers and then resolves the callback. ThemeColors reads the stored config,
 * and applyThemeToViews colours a view tree from the String tags on its views. The tint and
 * ColorStateList helpers are standalone utilities that take colours as plain ints.
 */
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
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnotro.theme.callback.ThemeLoadCallback;
import com.selnotro.theme.model.BusEvent;
import com.selnotro.theme.model.ThemeSource;
import com.selnotro.atwork.api.sdk.ApiConfig;
import com.selnotro.atwork.api.sdk.response.ApiResponse;
import com.selnotro.atwork.api.sdk.response.HttpClient;
import com.selnotro.atwork.infrastructure.cache.OrganizationSettingsCache;
import com.selnotro.atwork.infrastructure.model.organizationSetting.ThemeSettings;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.theme.callback.ThemeObserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the current theme config and its observers; colours are read through ThemeColors. The
 * theme is the one the current org's settings name: a system theme shipped in assets/theme, or
 * the org's own (CUSTOM), a config file on the server under the theme's media id.
 */
public class ThemeManager {

    /**
     * The theme of an org that names none, and the one in place until an org's theme is loaded.
     */
    public static final String DEFAULT_THEME = "default";

    /**
     * Asset subfolder that holds the shipped themes; loadSystemTheme appends the name and ".json".
     */
    private static final String THEME_ASSET_DIR = "theme/";

    /**
     * Set by init. loadSystemTheme, the custom-theme request and tintBitmapDrawable all need it,
     * so init must run before them.
     */
    private Context mContext;

    /**
     * Created on the first addListener call and null until then; dispatchConfigChange treats null
     * as having no observers.
     */
    private List<ThemeObserver> listeners;
    /**
     * Null until init or setConfig runs. Colour lookups through ThemeColors return null while it
     * is null.
     */
    private BusEvent currentConfig;
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ThemeManager instance;

    private ThemeManager() {

    }

    public static ThemeManager getInstance() {
        // The unlocked check makes later calls cheap. The second check inside the lock stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context){
        // Stores the application context, so the singleton keeps no activity or view alive.
        mContext = context.getApplicationContext();
        // Colours are read from the start (ThemeColors has no fallback), so the default theme is
        // in place before any org's theme is known.
        if (null == currentConfig) {
            setConfig(loadSystemTheme(DEFAULT_THEME));
        }
    }

    /**
     * Loads and applies the theme the org's settings name, and tells the observers. A theme that
     * cannot be loaded leaves the default theme in place and ends in onFailure.
     */
    public void changeOrgTheme(String orgCode, @Nullable final ThemeLoadCallback callback) {
        if (null != callback) {
            callback.onStart();
        }
        // An empty orgCode skips the settings lookup, so name becomes "default". The same happens
        // for settings whose mTheme is empty.
        ThemeSettings settings = TextUtils.isEmpty(orgCode) ? null : OrganizationSettingsCache.getInstance().getThemeSettings(orgCode);
        String name = null == settings || TextUtils.isEmpty(settings.mTheme) ? DEFAULT_THEME : settings.mTheme;
        // The type is compared case-insensitively with CUSTOM. For a custom theme the name is the
        // server media id, not an asset name.
        if (null != settings && ThemeSource.CUSTOM.toString().equalsIgnoreCase(settings.mType)) {
            loadCustomTheme(name, callback);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            // Already on the main thread, so the theme is loaded and applied synchronously before
            // changeOrgTheme returns.
            applyTheme(loadSystemTheme(name), callback);
        } else {
            // The observers redraw views: an org changed off the main thread tells them on it.
            final BusEvent config = loadSystemTheme(name);
            // The asset is read on the calling thread, and only applying it and notifying
            // observers are posted to the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    MobileDispatcher.IxnodorThreadStart();
                    applyTheme(config, callback);
                    MobileDispatcher.IxnodorThreadEnd("java.lang.Runnable", "run");
                }
            });
        }
    }

    /**
     * The theme in use, as an org's theme settings name it: {theme, type}.
     */
    public ThemeSettings getCurrentTheme() {
        // Returns a new object each time; both fields stay null if no config has been set yet.
        ThemeSettings theme = new ThemeSettings();
        if (null != currentConfig) {
            theme.mTheme = currentConfig.mName;
            theme.mType = null == currentConfig.themeSource ? null : currentConfig.themeSource.toString();
        }
        return theme;
    }

    private void applyTheme(@Nullable BusEvent config, @Nullable ThemeLoadCallback callback) {
        // A null config means the load failed. The default theme is put in its place, but the
        // callback still reports failure.
        boolean loaded = null != config;
        if (!loaded) {
            config = loadSystemTheme(DEFAULT_THEME);
        }
        // The config is stored before observers are told, so an observer that reads colours
        // through ThemeColors sees the new theme.
        setConfig(config);
        dispatchConfigChange(config);
        if (null != callback) {
            if (loaded) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }

    /**
     * A shipped theme, assets/theme/{name}.json; null when there is none of that name.
     */
    @Nullable
    BusEvent loadSystemTheme(String name) {
        try {
            // A missing asset (IOException), a parse failure, or a null mContext before init
            // (RuntimeException) all give null. The stream is closed in the finally block whether
            // or not parsing succeeds.
            InputStream in = mContext.getAssets().open(THEME_ASSET_DIR + name + ".json");
            try {
                return parseThemeConfig(readText(in), name, ThemeSource.SYSTEM);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The org's own theme: its config file is fetched with the login token off the main thread,
     * then applied on it.
     */
    private void loadCustomTheme(final String mediaId, @Nullable final ThemeLoadCallback callback) {
        // doInBackground runs on ThreadPool's executor, and onPostExecute runs on the main thread.
        // applyTheme and the callback therefore run on the main thread, just as in the
        // system-theme path.
        new AsyncTask<Void, Void, BusEvent>() {
            @Override
            protected BusEvent doInBackground(Void... params) {
                MobileDispatcher.IxnodorThreadStart();
                BusEvent config = null;
                // The media-download URL template takes the media id first and the access token
                // second.
                String url = String.format(ApiConfig.getInstance().getMediaDownloadUrl(), mediaId, AccountManager.getInstance().getAccessToken(mContext));
                ApiResponse response = HttpClient.getInstance().getHttp(url);
                // A failed response, or a parse error, leaves config null, so onPostExecute
                // applies the default theme and calls onFailure.
                if (response.isSuccess()) {
                    try {
                        config = parseThemeConfig(response.result, mediaId, ThemeSource.CUSTOM);
                    } catch (RuntimeException e) {
                        config = null;
                    }
                }
                MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return config;
            }

            @Override
            protected void onPostExecute(BusEvent config) {
                applyTheme(config, callback);
            }
        }.executeOnExecutor(ThreadPool.getExecutor());
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and decodes the whole buffer as UTF-8. It
     * does not close the stream; the caller does.
     */
    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    /**
     * Only stores the config. Observers are notified only through applyTheme or a direct
     * dispatchConfigChange call.
     */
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
        // With theming turned off in AppConfig, the whole tree keeps its layout colours.
        if (!AppConfig.themeEnabled) {
            return;
        }
        // Walks the direct children in order and recurses into each ViewGroup after colouring it,
        // so nested views are reached depth-first.
        final int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = layout.getChildAt(i);
            if (view instanceof ViewGroup) {
                // A tagged TabLayout gets its text colours from the tab keys and its indicator
                // colour from its own tag. Other tagged groups get a background colour from their
                // tag.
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
                // Button is tested first because it is a TextView. A tagged Button only has its
                // background drawable tinted, and its text colour is left unchanged.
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

    public boolean hasThemeTag(View view) {
        // The tag must be a String that ThemeColors resolves to a non-null value. A tag of "c3"
        // with a palette value passes, while a non-String tag or an unknown key fails.
        return view.getTag() != null && (view.getTag() instanceof String) && ThemeColors.hasColorKey((String) view.getTag());
    }

    public void addListener(ThemeObserver listener) {
        // Duplicates are skipped using equals, so adding the same observer twice registers it
        // once.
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
     * Changes the drawable's colour in place. Only Shape, Gradient and Color drawables are
     * handled, and any other drawable type is left as it is.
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
     * Observers are called in the order they were added, on the caller's thread; applyTheme calls
     * this on the main thread.
     */
    public void dispatchConfigChange(BusEvent event) {
        if (listeners != null) {
            for (ThemeObserver listener : listeners) {
                listener.onThemeChanged(event);
            }
        }
    }

    public Bitmap tintBitmap(Bitmap bitmap, int tint) {
        // Draws into a new ARGB_8888 bitmap, so the input bitmap is left unchanged.
        Bitmap bitmap_tint = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN keeps the source's alpha and replaces its colour. Opaque pixels come out fully
        // tinted, and transparent ones stay transparent.
        paint.setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN));
        new Canvas(bitmap_tint).drawBitmap(bitmap, 0, 0, paint);
        return bitmap_tint;
    }

    public Drawable tintBitmapDrawable(Drawable drawable, int tint) {
        // Only a BitmapDrawable is replaced with a tinted copy; any other drawable is returned
        // untouched. This uses mContext, so init must have run.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = tintBitmap(((BitmapDrawable) drawable).getBitmap(), tint);
            drawable = new BitmapDrawable(mContext.getResources(), bitmap);
        }
        return drawable;
    }

    public Bitmap tintSystemBitmap(Bitmap bitmap, int tint) {
        // A tint of 0 returns the input unchanged. Any other tint recycles the input bitmap, so
        // callers must use only the returned bitmap afterwards.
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
        // Clears the filter and callback once drawing is done, so the temporary drawable holds no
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

    public ColorStateList createColorStateList(int selected, int normal) {
        // ColorStateList uses the first state set that matches. The empty set matches every state,
        // so it must come last. With this order, a selected view gets the selected colour and
        // every other view gets the normal colour.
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

    public BusEvent parseThemeConfig(String str, String packageName,
                                                       ThemeSource mThemeSource){
        // The parsed JSON's name and source are overwritten with the caller's values: the asset
        // name or media id, and SYSTEM or CUSTOM. A null parse result throws at the next line,
        // which both loaders catch as a RuntimeException.
        BusEvent mBusEvent = JsonUtil.fromJson(str, BusEvent.class);
        mBusEvent.mName = packageName;
        mBusEvent.themeSource = mThemeSource;
        return mBusEvent;
    }
}
