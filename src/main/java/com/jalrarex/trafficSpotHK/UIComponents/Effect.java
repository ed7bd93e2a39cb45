/*
 * Declares one static helper that takes a context and two view groups.
 */
package com.jalrarex.trafficSpotHK.UIComponents;

import android.content.Context;
import android.view.ViewGroup;

public class Effect {
	
	public final static void swiftView(final Context context, final ViewGroup firstView, final ViewGroup secondView){
	}
}
