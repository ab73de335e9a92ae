// Stand-in for de.ailis.pherialize.Pherialize (library not served by any Maven registry).
package de.ailis.pherialize;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import de.ailis.pherialize.exceptions.UnserializeException;

/**
 * PHP serialize() / unserialize() for null (N;), booleans (b:), integers (i:), doubles (d:),
 * strings (s:, length in UTF-8 bytes), arrays (a:) and objects (O:, read as arrays of their
 * properties).
 */
public final class Pherialize {

    private Pherialize() {
    }

    /** Maps, Lists and MixedArrays become PHP arrays; other objects are written as strings. */
    public static String serialize(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    /** Parses one PHP-serialized value; throws UnserializeException on malformed input. */
    public static Mixed unserialize(String data) {
        Reader r = new Reader(data.getBytes(StandardCharsets.UTF_8));
        return new Mixed(r.value());
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof Mixed) v = ((Mixed) v).getValue();
        if (v == null) {
            sb.append("N;");
        } else if (v instanceof Boolean) {
            sb.append("b:").append((Boolean) v ? 1 : 0).append(';');
        } else if (v instanceof Double || v instanceof Float) {
            sb.append("d:").append(Mixed.formatDouble(((Number) v).doubleValue())).append(';');
        } else if (v instanceof Number) {
            sb.append("i:").append(((Number) v).longValue()).append(';');
        } else if (v instanceof Map || v instanceof List) {
            MixedArray a = Mixed.toArray(v);
            sb.append("a:").append(a.size()).append(":{");
            for (Map.Entry<Object, Object> e : a.entrySet()) {
                write(sb, e.getKey());
                write(sb, e.getValue());
            }
            sb.append('}');
        } else {
            String s = v.toString();
            sb.append("s:").append(s.getBytes(StandardCharsets.UTF_8).length)
                    .append(":\"").append(s).append("\";");
        }
    }

    private static final class Reader {
        private final byte[] b;
        private int pos;

        Reader(byte[] b) {
            this.b = b;
        }

        Object value() {
            char type = next();
            if (type == 'N') {
                expect(';');
                return null;
            }
            expect(':');
            switch (type) {
                case 'b':
                    return !until(';').equals("0");
                case 'i':
                    try {
                        return Long.parseLong(until(';'));
                    } catch (NumberFormatException e) {
                        throw fail("bad integer");
                    }
                case 'd':
                    String d = until(';');
                    if (d.equals("INF")) return Double.POSITIVE_INFINITY;
                    if (d.equals("-INF")) return Double.NEGATIVE_INFINITY;
                    if (d.equals("NAN")) return Double.NaN;
                    try {
                        return Double.parseDouble(d);
                    } catch (NumberFormatException e) {
                        throw fail("bad double");
                    }
                case 's': {
                    String s = string();
                    expect(';');
                    return s;
                }
                case 'a':
                    return array();
                case 'O':
                    string();
                    expect(':');
                    return array();
                default:
                    throw fail("unknown type '" + type + "'");
            }
        }

        /** len:"bytes" */
        private String string() {
            int len = count(':');
            expect('"');
            if (len < 0 || pos + len > b.length) throw fail("string runs past the end");
            String s = new String(b, pos, len, StandardCharsets.UTF_8);
            pos += len;
            expect('"');
            return s;
        }

        /** count:{key value ...} */
        private MixedArray array() {
            int n = count(':');
            expect('{');
            MixedArray a = new MixedArray();
            for (int i = 0; i < n; i++) {
                Object k = value();
                if (!(k instanceof Long || k instanceof String)) throw fail("bad array key");
                a.put(k, value());
            }
            expect('}');
            return a;
        }

        private int count(char end) {
            try {
                return Integer.parseInt(until(end));
            } catch (NumberFormatException e) {
                throw fail("bad length");
            }
        }

        private String until(char end) {
            int start = pos;
            while (pos < b.length && b[pos] != end) pos++;
            if (pos >= b.length) throw fail("missing '" + end + "'");
            return new String(b, start, pos++ - start, StandardCharsets.UTF_8);
        }

        private char next() {
            if (pos >= b.length) throw fail("unexpected end");
            return (char) b[pos++];
        }

        private void expect(char c) {
            if (next() != c) throw fail("expected '" + c + "'");
        }

        private UnserializeException fail(String why) {
            return new UnserializeException("Unable to unserialize at byte " + pos + ": " + why);
        }
    }
}
