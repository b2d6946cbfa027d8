package com.ixnodor.agent.app.mobile.g2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class ViewHelper {

    private static final String VIEW_DESCRIPTOR = "Landroid/view/View;";

    /**
     * The view a listener call is about. targetKey is the listener method with its JVM
     * descriptor, e.g. "onItemClick(Landroid/widget/AdapterView;Landroid/view/View;IJ)V": the
     * argument in the first plain View parameter's place is taken (the row, for item clicks);
     * without one, the first argument that is a view (the CompoundButton, RadioGroup ...).
     */
    public static View getCurrentView(List<Object> args, String targetKey) {
        if (args == null) {
            return null;
        }
        int index = viewParameterIndex(targetKey);
        if (index >= 0 && index < args.size() && args.get(index) instanceof View) {
            return (View) args.get(index);
        }
        for (Object arg : args) {
            if (arg instanceof View) {
                return (View) arg;
            }
        }
        return null;
    }

    private static int viewParameterIndex(String targetKey) {
        if (targetKey == null) {
            return -1;
        }
        int open = targetKey.indexOf('(');
        int close = targetKey.indexOf(')', open + 1);
        if (open < 0 || close < 0) {
            return -1;
        }
        String params = targetKey.substring(open + 1, close);
        int index = 0;
        int i = 0;
        while (i < params.length()) {
            int start = i;
            while (params.charAt(i) == '[') {
                i++;
            }
            if (params.charAt(i) == 'L') {
                i = params.indexOf(';', i) + 1;
                if (i == 0) {
                    return -1;
                }
            } else {
                i++;
            }
            if (params.substring(start, i).equals(VIEW_DESCRIPTOR)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * The screen the view is on, as a base64 JPEG; "" when it has no size yet.
     */
    public static String getScreenImage(View view) {
        View root = view.getRootView();
        int width = root.getWidth();
        int height = root.getHeight();
        if (width <= 0 || height <= 0) {
            return "";
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            root.draw(new Canvas(bitmap));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            bitmap.recycle();
        }
    }
}
