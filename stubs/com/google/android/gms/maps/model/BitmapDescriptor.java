/* Stand-in for Google Play services' BitmapDescriptor: a marker icon; this map draws none. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
