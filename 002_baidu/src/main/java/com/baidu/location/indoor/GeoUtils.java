/*
 * Static helpers for angles in degrees and geographic points: spherical distance in meters using
 * earthRadius, initial bearing, and differences and averages that allow for the 0/360 wrap.
 */
package com.baidu.location.indoor;

import java.util.List;

public class GeoUtils {
	private static double earthRadius = 6378137.0D;

	/**
	 * Returns 90 when the slopes are perpendicular, because 1 + m1*m2 would then be zero; slopes 0
	 * and 1 give atan(1) = 45.
	 */
	public static double slopeDifference(double slope1, double slope2) {
		return slope1 * slope2 == -1.0D ? 90.0D
				: Math.toDegrees(Math
						.atan((slope2 - slope1) / (1.0D + slope1 * slope2)));
	}

	/**
	 * Haversine great-circle distance in meters; a one-degree change in latitude gives about
	 * 111319 m with this radius.
	 */
	public static double haversineDistance(double lat1, double lon1,
			double lat2, double lon2) {
		double rLat1 = Math.toRadians(lat1);
		double rLon1 = Math.toRadians(lon1);
		double rLat2 = Math.toRadians(lat2);
		double rLon2 = Math.toRadians(lon2);
		double rDeltaLon = Math.toRadians(lon2 - lon1);
		double rDeltaLat = Math.toRadians(lat2 - lat1);
		double a = Math.sin(rDeltaLat / 2.0D) * Math.sin(rDeltaLat / 2.0D)
				+ Math.cos(rLat1) * Math.cos(rLat2)
				* Math.sin(rDeltaLon / 2.0D) * Math.sin(rDeltaLon / 2.0D);
		return 2.0D
				* Math.atan2(Math.sqrt(a), Math.sqrt(1.0D - a))
				* earthRadius;
	}

	/**
	 * Each angle is unwrapped against the running value before it is summed, so 350 then 10
	 * becomes 350 and 370, which average to 360; the result may lie outside 0..360, and an empty
	 * list throws.
	 */
	public static double averageAngle(List<Float> alphaList) {
		double prev = alphaList.get(0).floatValue();
		double current = prev;
		double avg = current;

		for (int i = 1; i < alphaList.size(); i++) {
			float diff = alphaList.get(i).floatValue();
			double currentDiff = diff - current;
			if (currentDiff < -180.0D) {
				current = current + currentDiff + 360.0D;
			} else if (currentDiff < 180.0D) {
				current += currentDiff;
			} else {
				current = current + currentDiff - 360.0D;
			}

			avg += current;
		}

		return avg / alphaList.size();
	}

	/**
	 * Signed difference wrapped once into -180..180: going from 350 to 10 gives -340, which is
	 * returned as 20.
	 */
	public static double angleDelta(double firstAlpha, double secondAlpha) {
		double delta = secondAlpha - firstAlpha;
		return delta > 180.0D ? delta - 360.0D : (delta < -180.0D ? delta + 360.0D
				: delta);
	}

	/**
	 * Bearing clockwise from north in [0, 360); heading east along the equator gives 90.
	 */
	public static double initialBearing(double lat1, double lon1, double lat2,
			double lon2) {
		double phi1 = Math.toRadians(lon1);
		double theta1 = Math.toRadians(lat1);
		double theta2 = Math.toRadians(lat2);
		double phi2 = Math.toRadians(lon2);
		double deltaPhi = phi2 - phi1;
		double y = Math.sin(deltaPhi) * Math.cos(theta2);
		double x = Math.cos(theta1) * Math.sin(theta2) - Math.sin(theta1)
				* Math.cos(theta2) * Math.cos(deltaPhi);
		return (Math.toDegrees(Math.atan2(y, x)) + 360.0D) % 360.0D;
	}
}
