/*
 * Turns a text into a black-on-white QR bitmap of the asked size with ZXing. load shows that
 * bitmap in an ImageView, while encode can be called on its own and returns null for an empty text
 * or a failed encoding.
 */
package com.selnotro.atwork.qrcode.core.encode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a text as a QR code image into an image view.
 */
public class QrCodeLoader {

    private final Activity activity;

    public QrCodeLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * An empty text or one that cannot be encoded leaves the view as it is.
     */
    public void load(String content, ImageView imageView, int width, int height) {
        Bitmap bitmap = encode(content, width, height);
        // A null or finishing activity leaves the view untouched even though the bitmap was
        // already built.
        if (null != bitmap && null != activity && !activity.isFinishing()) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public static Bitmap encode(String content, int width, int height) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-Latin text be encoded, and a margin of 1 module keeps the quiet zone
        // around the code narrow.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Rows are laid out one after another: with width 200, the module at x=3, y=2
                    // lands at 2*200+3 = 403.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals the width, so each run of width entries in the array fills one row
            // of the bitmap.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
