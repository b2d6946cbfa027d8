package com.selnotro.watermark.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.model.user.LoginUser;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.watermark.R;

/**
 * Draws the watermark: the tile of layout watermark_bg (a title, the login user's name and
 * account) repeated over a view's background, so whatever the view shows can be traced to the
 * user who looked at it.
 */
public class WatermarkRenderer {

    /**
     * The default text colour: watermark_text_color at 30 % opacity.
     */
    private static final int DEFAULT_TEXT_ALPHA = 76;

    /**
     * The watermark with the app name, over a clear background in the default text colour.
     */
    public static void render(Context context, View view) {
        int textColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.watermark_text_color), DEFAULT_TEXT_ALPHA);
        drawWatermark(context, view, Color.TRANSPARENT, textColor);
    }

    /**
     * The watermark with the app name as its title.
     */
    public static void drawWatermark(Context context, View view, int bgColor, int textColor) {
        drawWatermark(context, view, context.getString(R.string.app_name), bgColor, textColor);
    }

    /**
     * The watermark with the given title (the app or an org name) above the login user's name and
     * account.
     */
    public static void drawWatermark(Context context, View view, String title, int bgColor, int textColor) {
        LoginUser user = AccountManager.getInstance().getLoginUser(context);
        Bitmap tile = drawTile(context, title, user.mName, user.mUsername, bgColor, textColor);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), tile);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        view.setBackground(drawable);
    }

    /**
     * One tile: watermark_bg laid out at its own size and drawn into a bitmap.
     */
    static Bitmap drawTile(Context context, String title, String name, String account, int bgColor, int textColor) {
        View root = LayoutInflater.from(context).inflate(R.layout.watermark_bg, null);
        root.findViewById(R.id.ll_root).setBackgroundColor(bgColor);
        setText(root, R.id.app_name, title, textColor);
        setText(root, R.id.name, name, textColor);
        setText(root, R.id.account, account, textColor);

        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        root.measure(unspecified, unspecified);
        int width = Math.max(1, root.getMeasuredWidth());
        int height = Math.max(1, root.getMeasuredHeight());
        root.layout(0, 0, width, height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void setText(View root, int id, String text, int textColor) {
        TextView textView = (TextView) root.findViewById(id);
        textView.setTextColor(textColor);
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
