/*
 * Decodes a code from an Android bitmap with ZXing. The bitmap's pixels are copied into an int
 * array, wrapped as a luminance source, binarized with HybridBinarizer and read by one
 * MultiFormatReader whose hints are set once in the constructor. decode is synchronized because
 * that single reader keeps state between decodeWithState calls and is reset after each.
 */
package com.selnotro.atwork.qrcode.core.decode;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Finds and reads a QR code in a picture (a chat image the user long-presses).
 */
public class QrCodeLoader {

    private final MultiFormatReader reader = new MultiFormatReader();

    public QrCodeLoader(Context context) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes the reader spend more time searching for a code; CHARACTER_SET has it
        // decode the code's text as UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
    }

    /**
     * The code read from the bitmap, or null when it holds none.
     */
    public synchronized Result decode(Bitmap bitmap) {
        // A null or recycled bitmap gives null, the same as a picture without a code, so callers
        // cannot tell the two apart.
        if (null == bitmap || bitmap.isRecycled()) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 1080 by 1920 bitmap needs 2,073,600 ints, about 8 MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (NotFoundException e) {
            return null;
        } finally {
            // Runs on every path, including the not-found one, so state from this picture does not
            // carry into the next decode.
            reader.reset();
        }
    }
}
