/*
 * Interface with no methods of its own; implementers must be Parcelable.
 */
package com.facebook.c.b;

import android.os.Parcelable;

public interface e extends Parcelable {
}
