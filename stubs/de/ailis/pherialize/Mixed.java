// Stand-in for de.ailis.pherialize.Mixed (library not served by any Maven registry).
package de.ailis.pherialize;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One PHP value: null, Boolean, Long, Double, String or MixedArray. The to* methods convert the
 * way PHP does ("12" is 12, "" and "0" are false).
 */
public class Mixed {

    private static final Pattern NUMBER =
            Pattern.compile("^\\s*([+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?)");
    private static final Pattern INTEGER = Pattern.compile("^\\s*([+-]?\\d+)");

    private final Object value;

    public Mixed(Object value) {
        this.value = value instanceof Mixed ? ((Mixed) value).value : value;
    }

    public Object getValue() {
        return value;
    }

    /** The array, or null for a PHP null. Any other value throws ClassCastException. */
    public MixedArray toArray() {
        return toArray(value);
    }

    public int toInt() {
        return (int) toLong(value);
    }

    public long toLong() {
        return toLong(value);
    }

    public double toDouble() {
        return toDouble(value);
    }

    public float toFloat() {
        return (float) toDouble(value);
    }

    public boolean toBoolean() {
        return toBoolean(value);
    }

    @Override
    public String toString() {
        return toString(value);
    }

    static MixedArray toArray(Object v) {
        if (v == null || v instanceof MixedArray) return (MixedArray) v;
        if (v instanceof Map || v instanceof List) return new MixedArray(v);
        throw new ClassCastException("not an array: " + v.getClass().getSimpleName());
    }

    /** PHP string conversion: true is "1", false is "", 2.0 is "2"; null stays null. */
    static String toString(Object v) {
        if (v == null) return null;
        if (v instanceof Boolean) return ((Boolean) v) ? "1" : "";
        if (v instanceof Double || v instanceof Float) return formatDouble(((Number) v).doubleValue());
        return v.toString();
    }

    static long toLong(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return ((Boolean) v) ? 1 : 0;
        if (v instanceof Double || v instanceof Float) return (long) ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Map) return ((Map<?, ?>) v).isEmpty() ? 0 : 1;
        String s = v.toString();
        Matcher m = NUMBER.matcher(s);
        if (!m.find()) return 0;
        if (m.group(2).indexOf('.') < 0 && m.group(3) == null) {
            Matcher mi = INTEGER.matcher(s);
            mi.find();
            try {
                return Long.parseLong(mi.group(1));
            } catch (NumberFormatException e) {
                // too long for a long: fall through to the double value
            }
        }
        return (long) Double.parseDouble(m.group(1));
    }

    static double toDouble(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return ((Boolean) v) ? 1 : 0;
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof Map) return ((Map<?, ?>) v).isEmpty() ? 0 : 1;
        Matcher m = NUMBER.matcher(v.toString());
        return m.find() ? Double.parseDouble(m.group(1)) : 0;
    }

    static boolean toBoolean(Object v) {
        if (v == null) return false;
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) return ((Number) v).doubleValue() != 0;
        if (v instanceof Map) return !((Map<?, ?>) v).isEmpty();
        String s = v.toString();
        return !(s.isEmpty() || s.equals("0"));
    }

    /** Shortest form, without ".0" for whole numbers, as PHP prints doubles. */
    static String formatDouble(double d) {
        if (Double.isNaN(d)) return "NAN";
        if (Double.isInfinite(d)) return d > 0 ? "INF" : "-INF";
        if (d == Math.rint(d) && Math.abs(d) < 1e15) return Long.toString((long) d);
        return Double.toString(d);
    }
}
