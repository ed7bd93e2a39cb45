/*
 * Renders clustered traffic markers as bitmap icons built from two inflated layouts, one for
 * single items and one for clusters. Each view is inflated once and reused: every render rewrites
 * its text, then the IconGenerator turns it into a bitmap, so each marker keeps its own image
 * after the view changes. setClusterEnable decides whether a group draws as one count icon or as
 * separate items.
 */
package com.jalrarex.trafficSpotHK.mapOverlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.jalrarex.trafficSpotHK.R;

public class MarkerRenderer extends DefaultClusterRenderer<TrafficMarker> {

	private IconGenerator mIconGenerator;
	private IconGenerator mClusterIconGenerator;
	Context mContext;
	View clusterView;
	View itemView;
	private boolean mCluster = true;

	public MarkerRenderer(LayoutInflater inflater, Context context, GoogleMap map,
			ClusterManager<TrafficMarker> clusterManager) {
		super(context, map, clusterManager);
		mContext = context;

		mIconGenerator = new IconGenerator(context);
		mClusterIconGenerator = new IconGenerator(context);

		clusterView = inflater.inflate(R.layout.mapinfocluster, null);
		mClusterIconGenerator.setContentView(clusterView);

		itemView = inflater.inflate(R.layout.mapinfojour, null);
		mIconGenerator.setContentView(itemView);
	}

	@Override
	protected void onBeforeClusterItemRendered(TrafficMarker item,
			MarkerOptions markerOptions) {

		TextView title = (TextView) itemView.findViewById(R.id.textView1);
		TextView snippet = (TextView) itemView.findViewById(R.id.textView2);

		title.setText(item.getTitle());
		// The type tag picks the styling and justifies the cast to JourneyMarker. Any other type
		// leaves the colour and snippet visibility as the previous item set them on the shared
		// view.
		if (item.getType().contentEquals("journey")) {
			title.setTextColor(mContext.getResources().getColor(R.color.Green));
			JourneyMarker m = (JourneyMarker)item;
			snippet.setMaxLines(m.getSnippetCount());
			// Each snippet gets a trailing newline, so a count of 2 gives two text lines in a view
			// sized to two lines.
			snippet.setLines(m.getSnippetCount());
			String s = "";
			for (int i=0; i<m.getSnippetCount(); i++) {
				s+= m.getSnippets(i)+"\n";
				
			}
			snippet.setText(s);
			
			snippet.setVisibility(View.VISIBLE);
		} else if (item.getType().contentEquals("snapshot")) {
			title.setTextColor(mContext.getResources().getColor(R.color.Blue));
			snippet.setVisibility(View.GONE);
		}

		Bitmap icon = mIconGenerator.makeIcon();
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).title(
				item.getTitle());
	}

	@Override
	protected void onBeforeClusterRendered(Cluster<TrafficMarker> cluster,
			MarkerOptions markerOptions) {
		TextView tv = (TextView) clusterView.findViewById(R.id.textView1);
		// The cluster's item count is the label, for example "5".
		tv.setText(Integer.toString(cluster.getSize()));
		Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster
				.getSize()));
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));

	}

	public void setClusterEnable(boolean enable) {
		this.mCluster = enable;
	}

	@Override
	protected boolean shouldRenderAsCluster(Cluster<TrafficMarker> cluster) {
		// With clustering off, or with a group of one item, items render individually; the flag
		// takes effect on renders after setClusterEnable.
		return mCluster && cluster.getSize() > 1;
	}

}
