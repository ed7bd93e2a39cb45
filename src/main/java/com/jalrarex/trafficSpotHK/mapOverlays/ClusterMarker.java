/*
 * Groups the four callbacks the clustering library's ClusterManager can call for clusters, single
 * items and their info windows. The info-window handlers do nothing, and the click handlers return
 * false.
 */
package com.jalrarex.trafficSpotHK.mapOverlays;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

public class ClusterMarker implements ClusterManager.OnClusterClickListener<TrafficMarker>, 
ClusterManager.OnClusterInfoWindowClickListener<TrafficMarker>, ClusterManager.OnClusterItemClickListener<TrafficMarker>, ClusterManager.OnClusterItemInfoWindowClickListener<TrafficMarker>{

	@Override
	public void onClusterItemInfoWindowClick(TrafficMarker item) {
		
	}

	@Override
	public boolean onClusterItemClick(TrafficMarker item) {
		// Returning false reports the click as not consumed, so the library's default handling
		// goes ahead.
		return false;
	}

	@Override
	public void onClusterInfoWindowClick(Cluster<TrafficMarker> cluster) {
		
	}

	@Override
	public boolean onClusterClick(Cluster<TrafficMarker> cluster) {
		return false;
	}

}
