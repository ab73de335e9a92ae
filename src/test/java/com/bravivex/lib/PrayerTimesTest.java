package com.bravivex.lib;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The prayer times DSolatCalc (through PrayTime) gives for a place and date, set up as
 * MyCafeFront sets up its calculators: preferences LAT, LONG, GMT2, countrycode, CALCMETHOD,
 * Juristic, then calc_GLT/calc_GBT/GMT from them and CalcSolatTime with the date (the way
 * add_solat_time_value asks for a given day) and a time of day.
 *
 * Expected values: worked out apart from PrayTime's code with the full-precision sun position of
 * PyEphem 4.1.4 (libastro, VSOP87; apparent place, no refraction model: pressure 0), sun centre
 * at -0.833 deg for sunrise and sunset, at the method's depression angle for Fajr and Isha, the
 * meridian transit for Dhuhr, and for Asr the altitude arccot(k + tan|lat - decl(noon)|) (k = 1
 * Shafii, 2 Hanafi). The times with seconds are in each test; every one lies at least 18 s from
 * the half minute, so any calculation good to that rounds to the same minute (the app rounds
 * to the nearest minute; PrayTime's short solar series agrees with them within 6 s).
 */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimesTest {

    private DSolatCalc calc(String lat, String lng, String gmt, String country, String method, String juristic) {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the DSolatCalc built next reads these values.
        prefs.edit().putString("LAT", lat).putString("LONG", lng).putString("GMT2", gmt)
                .putString("countrycode", country).putString("CALCMETHOD", method)
                .putString("Juristic", juristic).commit();
        DSolatCalc c = new DSolatCalc(context);
        // The fallbacks apply only when a key is missing, and every key has just been written.
        c.calc_GLT = Float.parseFloat(prefs.getString("LAT", "3.1597"));
        c.calc_GBT = Float.parseFloat(prefs.getString("LONG", "101.7"));
        c.GMT = Float.parseFloat(prefs.getString("GMT2", "8"));
        // 24-hour format makes the times "HH:mm" strings, which are compared as text.
        c.Format24hr = true;
        return c;
    }

    private static void assertTimes(DSolatCalc c, String... t) {
        assertEquals("Subuh", t[0], c.JakimSubuh);
        assertEquals("Syuruk", t[1], c.JakimSyuruk);
        assertEquals("Zohor", t[2], c.JakimZohor);
        assertEquals("Asar", t[3], c.JakimAsar);
        assertEquals("Maghrib", t[4], c.JakimMaghrib);
        assertEquals("Isyak", t[5], c.JakimIsyak);
    }

    /**
     * Kuala Lumpur (the app's default 3.1597 N 101.7 E, GMT+8), 29 March 2024, country MY with
     * no method chosen: method 3 (Fajr 19.5, Isha 17.5 deg), Shafii Asr, Maghrib at sunset.
     * Reference: Fajr 05:58:53, sunrise 07:13:51, Dhuhr 13:17:52, Asr 16:18:58, sunset 19:21:56,
     * Isha 20:28:53. Imsak is Subuh less 10 min; Dhuha is Syuruk plus a third of Subuh..Syuruk
     * (75 min / 3 = 25). At 13:00 the next time is Zohor, 18 min away.
     */
    @Test
    public void kualaLumpurCountryDefault() {
        DSolatCalc c = calc("3.1597", "101.7", "8", "MY", "0", "1.0");
        // The month is 1-based here (3 is March), and the time is given as 13, 0, 0.
        c.CalcSolatTime(true, RuntimeEnvironment.getApplication(), 2024, 3, 29, 13, 0, 0, "test", true);
        assertTimes(c, "05:59", "07:14", "13:18", "16:19", "19:22", "20:29");
        assertEquals("05:49", c.JakimImsak);
        assertEquals("07:39", c.DhuhaTime);
        assertEquals("Zohor", c.WaktuStr);
        // time2solat is in seconds: 13:18 minus 13:00 is 18 min, which is 1080.
        assertEquals(18 * 60, c.time2solat, 0.001);
    }

    /**
     * New York (40.7128 N 74.006 W, GMT-5), 12 December 2024, country US: ISNA (15/15 deg) with
     * the Hanafi Asr (Juristic 2). West longitude and a negative zone.
     * Reference: Fajr 05:49:04, sunrise 07:11:06, Dhuhr 11:50:02, Asr (k=2) 14:48:11,
     * sunset 16:28:51, Isha 17:50:53.
     */
    @Test
    public void newYorkIsnaHanafi() {
        // A west longitude is negative, and so is a zone behind GMT.
        DSolatCalc c = calc("40.7128", "-74.006", "-5", "US", "0", "2");
        c.CalcSolatTime(true, RuntimeEnvironment.getApplication(), 2024, 12, 12, 12, 0, 0, "test", true);
        assertTimes(c, "05:49", "07:11", "11:50", "14:48", "16:29", "17:51");
    }

    /**
     * Makkah (21.4225 N 39.8262 E, GMT+3), 18 January 2024, CALCMETHOD 4 chosen by the user
     * (Umm al-Qura: Fajr 18.5 deg, Isha 90 min after Maghrib), Shafii Asr.
     * Reference: Fajr 05:40:51, sunrise 07:00:59, Dhuhr 12:30:54, Asr 15:39:06, sunset 18:00:58,
     * Isha = sunset + 90 min = 19:30:58.
     */
    @Test
    public void makkahUmmAlQuraChosenMethod() {
        DSolatCalc c = calc("21.4225", "39.8262", "3", "SA", "4", "1.0");
        c.CalcSolatTime(true, RuntimeEnvironment.getApplication(), 2024, 1, 18, 12, 0, 0, "test", true);
        // Isha is 90 min after the unrounded sunset: 18:00:58 plus 90 min is 19:30:58, which
        // rounds to 19:31.
        assertTimes(c, "05:41", "07:01", "12:31", "15:39", "18:01", "19:31");
    }
}
