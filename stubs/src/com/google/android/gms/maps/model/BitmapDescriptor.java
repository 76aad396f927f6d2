// Stand-in for Google Maps (com.google.android.gms.maps.model), which is not served here; only what the app calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker image. Made by BitmapDescriptorFactory. */
public final class BitmapDescriptor {
	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
