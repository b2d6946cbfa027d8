package com.melletix.k9.store;

import com.melletix.k9.store.ews.Part;

/**
 * One part of a multipart body.
 */
public abstract class BodyPart implements Part {
}
