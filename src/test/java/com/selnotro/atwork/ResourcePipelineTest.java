/*
 * Checks that the generated R ids and the packaged resources agree at test time. An app layout is
 * inflated under AppTheme, and the theme's AppCompat colorPrimary is read back and compared with a
 * fixed color.
 */
package com.selnotro.atwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's resource pipeline: aapt's R and resource apk, read by Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void inflatesAppLayoutUnderAppCompatTheme() {
        // The support-library ContextThemeWrapper applies AppTheme to the application, so
        // AppCompat attributes resolve against it.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View root = LayoutInflater.from(context).inflate(R.layout.activity_fragment, null);
        assertNotNull(root.findViewById(R.id.fragmentContainer));

        TypedArray attrs = context.obtainStyledAttributes(new int[]{android.support.v7.appcompat.R.attr.colorPrimary});
        // The default of 0 is returned when the attribute is not resolved, so an unresolved
        // colorPrimary fails this comparison.
        assertEquals(Color.parseColor("#1E88E5"), attrs.getColor(0, 0));
        // recycle hands the TypedArray back for reuse after its single value is read.
        attrs.recycle();
    }
}
