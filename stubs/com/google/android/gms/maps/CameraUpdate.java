/* Stand-in for Google Play services' CameraUpdate: the camera position a move goes to. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	private final CameraPosition mPosition;

	CameraUpdate(CameraPosition position) {
		mPosition = position;
	}

	CameraPosition getPosition() {
		return mPosition;
	}
}
