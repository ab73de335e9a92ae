package com.bravivex.lib;

import android.util.Log;


/**
 * Prayer-time calculator driven by DSolatCalc. Times come from the sun's position: declination
 * and equation of time for the date, the hour angle at which the sun reaches the method's
 * depression angle (Fajr, Isha, and Maghrib when angle based), the Asr shadow factor, then the
 * time zone and longitude, the high-latitude rule and the per-time tuning in minutes.
 *
 * getDatePrayerTimes2 returns floating hours of local time (0..24) in the order Fajr, Sunrise,
 * Dhuhr, Asr, Sunset, Maghrib, Isha; DSolatCalc reads them as prs[0]..prs[6].
 */
public class PrayTime {

	// Calculation methods
	public static final int Jafari = 0;		// Ithna Ashari
	public static final int Karachi = 1;	// University of Islamic Sciences, Karachi
	public static final int ISNA = 2;		// Islamic Society of North America
	public static final int MWL = 3;		// Muslim World League
	public static final int Makkah = 4;		// Umm al-Qura, Makkah
	public static final int Egypt = 5;		// Egyptian General Authority of Survey
	public static final int Custom = 6;		// values set by setCustomParams
	public static final int Tehran = 7;		// Institute of Geophysics, University of Tehran

	// Asr juristic methods
	public static final int Shafii = 0;		// shadow length = object length
	public static final int Hanafi = 1;		// shadow length = twice the object length

	// Adjustment for higher latitudes
	public static final int None = 0;
	public static final int MidNight = 1;	// at most half of the night
	public static final int OneSeventh = 2;	// at most a seventh of the night
	public static final int AngleBased = 3;	// at most angle/60 of the night

	// Time formats
	public static final int Time24 = 0;
	public static final int Time12 = 1;
	public static final int Time12NS = 2;	// 12-hour without suffix
	public static final int Floating = 3;	// floating hours


	public String TAG = "prayTime";
	public String countrycode = "";

	private int calcMethod = MWL;
	private int asrJuristic = Shafii;
	private int adjustHighLats = AngleBased;
	private int timeFormat = Time24;
	private int dhuhrMinutes = 0;

	private double lat;
	private double lng;
	private double timeZone;
	/**
	 * The Julian date of local midnight. Example: longitude 101.7 moves it 101.7 / 360 = 0.2825
	 * day, about 6.78 h, before midnight GMT.
	 */
	private double jDate;

	/**
	 * Per method: fajr angle, maghrib selector (0 = angle, 1 = minutes after sunset), maghrib
	 * value, isha selector (0 = angle, 1 = minutes after maghrib), isha value.
	 */
	private final double[][] methodParams = {
			{16, 0, 4, 0, 14},		// Jafari
			{18, 1, 0, 0, 18},		// Karachi
			{15, 1, 0, 0, 15},		// ISNA
			{18, 1, 0, 0, 17},		// MWL
			{18.5, 1, 0, 1, 90},	// Makkah: isha 90 minutes after maghrib
			{19.5, 1, 0, 0, 17.5},	// Egypt
			{18, 1, 0, 0, 17},		// Custom
			{17.7, 0, 4.5, 0, 14},	// Tehran
	};

	/** Minutes added to Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha. */
	private int[] offsets = {0, 0, 0, 0, 0, 0, 0};


	public PrayTime() {
	}

	/**
	 * There is no range check: method must be 0..7, the row index into methodParams.
	 */
	public void setCalcMethod(int method) {
		calcMethod = method;
	}

	/**
	 * 0 or 1; asrTime uses 1 + juristic as the shadow factor.
	 */
	public void setAsrJuristic(int juristic) {
		asrJuristic = juristic;
	}

	public void setAdjustHighLats(int method) {
		adjustHighLats = method;
	}

	public void setTimeFormat(int format) {
		timeFormat = format;
	}

	/**
	 * Copies the given values into the Custom method; a value of -1 keeps the one of the method
	 * in use. Selects the Custom method.
	 */
	public void setCustomParams(double[] params) {
		for (int i = 0; i < 5 && i < params.length; i++) {
			// Because calcMethod is switched only afterwards, -1 copies from the method in use.
			// When that is already Custom, -1 keeps the current custom value.
			if (params[i] == -1)
				methodParams[Custom][i] = methodParams[calcMethod][i];
			else
				methodParams[Custom][i] = params[i];
		}
		calcMethod = Custom;
	}

	/** Offsets in minutes for Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha. */
	public void tune(int[] offsetTimes) {
		// A shorter array changes only the first offsets; the rest keep their earlier values.
		for (int i = 0; i < offsets.length && i < offsetTimes.length; i++)
			offsets[i] = offsetTimes[i];
	}

	/**
	 * Month is 1..12, tZone is hours from GMT. Returns the seven times as floating hours.
	 */
	public double[] getDatePrayerTimes2(int year, int month, int day, double latitude, double longitude, double tZone) {
		lat = latitude;
		lng = longitude;
		timeZone = tZone;
		// Later, jDate + t (a fraction of a day) gives the moment at which the sun's position is
		// taken.
		jDate = julianDate(year, month, day) - longitude / (15.0 * 24.0);
		double[] times = computeDayTimes();
		Log.d(TAG, "prayTime " + countrycode + " " + year + "-" + month + "-" + day + " lat:" + latitude + " lng:" + longitude
				+ " tz:" + tZone + " method:" + calcMethod + " fajr:" + times[0] + " isha:" + times[6]);
		return times;
	}

	// ---------------------------------------------------------------- calculation

	private double[] computeDayTimes() {
		// First guesses as fractions of a day, refined from the sun's position at those moments.
		double[] times = {5, 6, 12, 13, 18, 18, 18};
		// Hours become day fractions, e.g. 5 h gives 0.2083. The guesses are refined only once.
		for (int i = 0; i < times.length; i++)
			times[i] /= 24.0;
		times = computeTimes(times);
		return adjustTimes(times);
	}

	private double[] computeTimes(double[] t) {
		double[] p = methodParams[calcMethod];
		double fajr = sunAngleTime(p[0], t[0], true);
		// 0.833° covers refraction and the sun's half-diameter at sunrise and sunset.
		double sunrise = sunAngleTime(0.833, t[1], true);
		double dhuhr = midDay(t[2]);
		// The shadow factor is 1 for Shafii and 2 for Hanafi.
		double asr = asrTime(1 + asrJuristic, t[3]);
		double sunset = sunAngleTime(0.833, t[4], false);
		// When maghrib is given in minutes, this angle result is replaced in adjustTimes.
		double maghrib = sunAngleTime(p[2], t[5], false);
		double isha = sunAngleTime(p[4], t[6], false);
		return new double[] {fajr, sunrise, dhuhr, asr, sunset, maghrib, isha};
	}

	private double[] adjustTimes(double[] times) {
		double[] p = methodParams[calcMethod];
		// Local mean time at the given longitude to the zone's clock time.
		for (int i = 0; i < times.length; i++)
			times[i] += timeZone - lng / 15.0;
		times[2] += dhuhrMinutes / 60.0;
		if (p[1] == 1)		// maghrib given in minutes after sunset
			times[5] = times[4] + p[2] / 60.0;
		if (p[3] == 1)		// isha given in minutes after maghrib
			times[6] = times[5] + p[4] / 60.0;

		// This runs before the offsets, so tuning minutes are added on top of the limited times.
		if (adjustHighLats != None)
			adjustHighLatTimes(times);

		for (int i = 0; i < times.length; i++)
			times[i] = fixHour(times[i] + offsets[i] / 60.0);
		return times;
	}

	/**
	 * Where the sun never reaches the angle (NaN) or the time falls too far into the night, the
	 * time is limited to a portion of the night (sunset to next sunrise).
	 */
	private void adjustHighLatTimes(double[] times) {
		double[] p = methodParams[calcMethod];
		// Sunset to sunrise, wrapped past midnight. Example: sunset 19.5 and sunrise 7.0 give 11.5
		// h.
		double nightTime = timeDiff(times[4], times[1]);

		// Example with AngleBased and 18°: 18/60 × 11.5 = 3.45 h, so fajr is no earlier than 7.0 -
		// 3.45 = 3.55.
		double fajrDiff = nightPortion(p[0]) * nightTime;
		if (Double.isNaN(times[0]) || timeDiff(times[0], times[1]) > fajrDiff)
			times[0] = times[1] - fajrDiff;

		// An isha given in minutes is limited as if its angle were 18°.
		double ishaAngle = (p[3] == 0) ? p[4] : 18;
		double ishaDiff = nightPortion(ishaAngle) * nightTime;
		if (Double.isNaN(times[6]) || timeDiff(times[4], times[6]) > ishaDiff)
			times[6] = times[4] + ishaDiff;

		// A maghrib given in minutes is limited as if its angle were 4°.
		double maghribAngle = (p[1] == 0) ? p[2] : 4;
		double maghribDiff = nightPortion(maghribAngle) * nightTime;
		if (Double.isNaN(times[5]) || timeDiff(times[4], times[5]) > maghribDiff)
			times[5] = times[4] + maghribDiff;
	}

	private double nightPortion(double angle) {
		if (adjustHighLats == AngleBased)
			return angle / 60.0;
		if (adjustHighLats == MidNight)
			return 0.5;
		if (adjustHighLats == OneSeventh)
			return 1.0 / 7.0;
		// Never reached, because adjustHighLatTimes is skipped for None.
		return 0;
	}

	/**
	 * Declination and equation of time for a Julian date, from the sun's mean anomaly and mean
	 * longitude (accurate to about a minute over 1950..2050). Returns {declination, eqt in hours}.
	 */
	private double[] sunPosition(double jd) {
		// Days since J2000.0, which is JD 2451545.0.
		double d = jd - 2451545.0;
		double g = fixAngle(357.529 + 0.98560028 * d);	// mean anomaly
		double q = fixAngle(280.459 + 0.98564736 * d);	// mean longitude
		double L = fixAngle(q + 1.915 * dsin(g) + 0.020 * dsin(2 * g));	// ecliptic longitude
		double e = 23.439 - 0.00000036 * d;				// obliquity of the ecliptic
		double decl = darcsin(dsin(e) * dsin(L));
		double ra = darctan2(dcos(e) * dsin(L), dcos(L)) / 15.0;
		ra = fixHour(ra);
		// In hours. It can land near ±24 when q and ra wrap on opposite sides of 360°; midDay's
		// fixHour brings the noon back into range.
		double eqt = q / 15.0 - ra;
		return new double[] {decl, eqt};
	}

	private double equationOfTime(double jd) {
		return sunPosition(jd)[1];
	}

	private double sunDeclination(double jd) {
		return sunPosition(jd)[0];
	}

	/** Local noon (sun at the meridian) in hours of local mean time. */
	private double midDay(double t) {
		double eqt = equationOfTime(jDate + t);
		// Example: eqt = +0.25 h puts noon at 11.75, which is 11:45 local mean time.
		return fixHour(12 - eqt);
	}

	/**
	 * Time at which the sun is the given angle below the horizon, before noon when ccw (morning)
	 * and after noon otherwise.
	 */
	private double sunAngleTime(double angle, double t, boolean ccw) {
		double decl = sunDeclination(jDate + t);
		double noon = midDay(t);
		// This is cos of the hour angle. It leaves -1..1 when the sun never reaches the angle, and
		// acos then yields NaN.
		double v = (-dsin(angle) - dsin(decl) * dsin(lat)) / (dcos(decl) * dcos(lat));
		double hourAngle = darccos(v) / 15.0;	// NaN where the sun never gets that low
		return noon + (ccw ? -hourAngle : hourAngle);
	}

	/** Asr: the shadow of an object is factor times its length plus its noon shadow. */
	private double asrTime(int factor, double t) {
		double decl = sunDeclination(jDate + t);
		// A negative angle means the sun is above the horizon. Example: lat 3, decl -20, factor 1
		// give acot(1 + tan 23°) = acot(1.4245) ≈ 35.1° altitude.
		double angle = -darccot(factor + dtan(Math.abs(lat - decl)));
		return sunAngleTime(angle, t, false);
	}

	private double julianDate(int year, int month, int day) {
		// January and February count as months 13 and 14 of the year before. Example: 2000-01-01
		// gives 2451544.5.
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		double a = Math.floor(year / 100.0);
		double b = 2 - a + Math.floor(a / 4.0);
		return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
	}

	// ---------------------------------------------------------------- math in degrees

	private static double timeDiff(double time1, double time2) {
		// time2 - time1 wrapped into 0..24. Example: from 22 to 5 is 7.
		return fixHour(time2 - time1);
	}

	private static double fixAngle(double a) {
		a = a - 360.0 * Math.floor(a / 360.0);
		return a < 0 ? a + 360.0 : a;
	}

	private static double fixHour(double a) {
		a = a - 24.0 * Math.floor(a / 24.0);
		return a < 0 ? a + 24.0 : a;
	}

	private static double dsin(double d) {
		return Math.sin(Math.toRadians(d));
	}

	private static double dcos(double d) {
		return Math.cos(Math.toRadians(d));
	}

	private static double dtan(double d) {
		return Math.tan(Math.toRadians(d));
	}

	private static double darcsin(double x) {
		return Math.toDegrees(Math.asin(x));
	}

	private static double darccos(double x) {
		return Math.toDegrees(Math.acos(x));
	}

	private static double darctan2(double y, double x) {
		return Math.toDegrees(Math.atan2(y, x));
	}

	private static double darccot(double x) {
		return Math.toDegrees(Math.atan(1.0 / x));
	}
}
