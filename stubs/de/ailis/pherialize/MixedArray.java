// Stand-in for de.ailis.pherialize.MixedArray (library not served by any Maven registry).
package de.ailis.pherialize;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A PHP array: an ordered map whose keys are Integer or String. As in PHP, a key given as a
 * decimal string ("3") is the same key as the number 3. Values are kept as plain Java objects
 * (null, Boolean, Long/Integer, Double, String, MixedArray); the get* methods convert them PHP's
 * way and give null (getString, getArray) or 0/false for a key that is not there.
 */
public class MixedArray extends LinkedHashMap<Object, Object> {

    public MixedArray() {
        super();
    }

    /** Copies a Map (keys kept) or a List (keys 0..n-1). */
    MixedArray(Object mapOrList) {
        super();
        if (mapOrList instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) mapOrList).entrySet()) put(e.getKey(), e.getValue());
        } else {
            int i = 0;
            for (Object o : (List<?>) mapOrList) put(i++, o);
        }
    }

    /** PHP key rules: integral numbers and canonical decimal strings become Integer (or Long). */
    static Object key(Object k) {
        if (k instanceof Mixed) k = ((Mixed) k).getValue();
        if (k == null) return "";
        if (k instanceof Boolean) return ((Boolean) k) ? 1 : 0;
        if (k instanceof Number) {
            long l = (k instanceof Double || k instanceof Float)
                    ? (long) ((Number) k).doubleValue() : ((Number) k).longValue();
            return l == (int) l ? (Object) (int) l : (Object) l;
        }
        String s = k.toString();
        if (s.matches("0|-?[1-9][0-9]{0,18}")) {
            try {
                return key(Long.parseLong(s));
            } catch (NumberFormatException e) {
                return s;
            }
        }
        return s;
    }

    @Override
    public Object put(Object key, Object value) {
        if (value instanceof Mixed) value = ((Mixed) value).getValue();
        return super.put(key(key), value);
    }

    @Override
    public Object get(Object key) {
        return super.get(key(key));
    }

    @Override
    public boolean containsKey(Object key) {
        return super.containsKey(key(key));
    }

    @Override
    public Object remove(Object key) {
        return super.remove(key(key));
    }

    public String getString(Object key) {
        return Mixed.toString(get(key));
    }

    public int getInt(Object key) {
        return (int) Mixed.toLong(get(key));
    }

    public long getLong(Object key) {
        return Mixed.toLong(get(key));
    }

    public double getDouble(Object key) {
        return Mixed.toDouble(get(key));
    }

    public float getFloat(Object key) {
        return (float) Mixed.toDouble(get(key));
    }

    public boolean getBoolean(Object key) {
        return Mixed.toBoolean(get(key));
    }

    /** The nested array at key, or null if the key is missing or holds null. */
    public MixedArray getArray(Object key) {
        Object v = get(key);
        MixedArray a = Mixed.toArray(v);
        if (a != v) super.put(key(key), a);
        return a;
    }
}
