/*
 * Geometry helpers for drawing direction arrowheads on a canvas between screen points, plus the
 * speed info and a flag for showing arrows. draw returns true without drawing.
 */
package com.jalrarex.trafficSpotHK.mapOverlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.jalrarex.trafficSpotHK.dataReader.MapLocationLookupInf;

public class MapRouteOverlay {
	private MapLocationLookupInf.MapSpeedInfo mInfo = null;
	private int mTriangleDistance = 150;
	private boolean mDrawTriangle = false;
	public MapRouteOverlay(Context context, MapLocationLookupInf.MapSpeedInfo info,
			boolean showTriangle) {
		mInfo = info;
		mDrawTriangle = showTriangle;
	}
	private int getDistance(Point p1, Point p2) {
		// Euclidean distance truncated to int; (0,0) and (3,4) give 5.
		return (int) Math.sqrt(Math.pow(p1.x-p2.x, 2) + Math.pow(p1.y-p2.y, 2));
	}

	private Float getAngle(Point p1, Point p2) {
		Float ret;
		// This compares references, so two distinct Points with equal coordinates fall through to
		// the axis checks.
		if(p1 == p2) {
			ret = 0f;
		} else if (p1.x == p2.x) {
			if (p2.y > p1.y) {
				ret = 90f;
			} else
				ret = -90f;
		} else if (p1.y == p2.y) {
			if (p2.x>p1.x)
				ret = 0f;
			else
				ret = 180f;
		} else {
			double x1 = p1.x;
			double y1 = p1.y;
			double x2 = p2.x;
			double y2 = p2.y;
			// Canvas y grows downward, so positive angles turn clockwise; (0,0) to (10,10) gives
			// 45. atan2 already stays within -180 to 180, so the modulo never changes it.
			ret = (float) ((Math.atan2((y2-y1),(x2-x1))* 180 / Math.PI)%360);
		}
		return ret;
	}

	private void drawTriangle(Canvas canvas, Point startPoint, Point endPoint, int dist,int color, Paint paint) {
		Path path = new Path();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		Float angle = getAngle(startPoint,endPoint);
		canvas.save();
		// Rotating about the start point lines up the local x axis with the segment. The arrowhead
		// then needs only horizontal offsets: its tip is at dist, its base is 20 pixels back, and
		// it is 10 pixels wide. Restoring afterwards undoes the rotation.
		canvas.rotate(angle,startPoint.x,startPoint.y);
		path.moveTo(startPoint.x+dist, startPoint.y);
		path.lineTo(startPoint.x+dist-20, startPoint.y+5);
		path.lineTo(startPoint.x+dist-20, startPoint.y-5);
		path.lineTo(startPoint.x+dist, startPoint.y);
		path.close();
		canvas.drawPath(path, paint);

		canvas.restore();
	}

	public boolean draw(Canvas canvas, boolean showShadow, long when) {
		return true;
	}	
}
