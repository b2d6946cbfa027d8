package com.selnotro.atwork.infrastructure.model.share;

import android.os.Parcelable;

/**
 * Something the user shares; subclasses say where to and write themselves to a parcel.
 */
public abstract class ShareModel implements Parcelable {
}
