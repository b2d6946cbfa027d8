/*
 * Builds the fallback contact picture drawable, giving it the theme's fallback background color
 * when contact pictures are enabled and 0 otherwise.
 */
package com.melletix.k9.contacts;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.util.TypedValue;

import com.melletix.k9.K9;
import com.melletix.k9.activity.misc.ContactPictureDrawable;
import com.selnotro.eim.android.k9master.R;

public class ContactPictureFactory {
	public static ContactPictureDrawable createContactPicture(Context context) {
		int defaultBgColor = 0;
		if (false == K9.isContactPictureDisabled()) {
			TypedValue bgColor = new TypedValue();
			Theme theme = context.getTheme();
			// Passing true makes resolveAttribute follow references, so bgColor.data holds the
			// final color value.
			theme.resolveAttribute(R.attr.contactPictureFallbackDefaultBackgroundColor, bgColor, true);
			defaultBgColor = bgColor.data;
		}

		return new ContactPictureDrawable(context, defaultBgColor);
	}
}
