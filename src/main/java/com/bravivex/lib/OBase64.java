package com.bravivex.lib;

/**
 * Base64 with the flags and output of android.util.Base64: DEFAULT output is broken into lines
 * of 76 characters, each ended by '\n' (or "\r\n" with CRLF), unless NO_WRAP is given. Decoding
 * skips line breaks and other bytes outside the alphabet and does not need padding.
 */
public class OBase64 {
	public static final int DEFAULT = 0;
	public static final int NO_PADDING = 1;
	public static final int NO_WRAP = 2;
	public static final int CRLF = 4;
	public static final int URL_SAFE = 8;
	public static final int NO_CLOSE = 16;

	private static final int LINE_GROUPS = 19;	// 19 groups of 4 characters = 76 per line

	private OBase64() {
	}

	public static byte[] decode(String str, int flags) {
		return decode(str.getBytes(java.nio.charset.StandardCharsets.US_ASCII), flags);
	}

	public static byte[] decode(byte[] input, int flags) {
		return decode(input, 0, input.length, flags);
	}

	/**
	 * Throws IllegalArgumentException for bad base64, as android.util.Base64 does.
	 */
	public static byte[] decode(byte[] input, int offset, int len, int flags) {
		boolean url = (flags & URL_SAFE) != 0;
		// Sized to len, because every byte may be kept.
		byte[] clean = new byte[len];
		int n = 0;
		// Like android.util.Base64, bytes outside the alphabet (line breaks, spaces) are skipped.
		for (int i = offset; i < offset + len; i++) {
			byte b = input[i];
			boolean ok = (b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9') || b == '='
					|| (url ? (b == '-' || b == '_') : (b == '+' || b == '/'));
			if (ok)
				clean[n++] = b;
		}
		byte[] data = java.util.Arrays.copyOf(clean, n);
		java.util.Base64.Decoder decoder = url ? java.util.Base64.getUrlDecoder() : java.util.Base64.getDecoder();
		// Missing padding is accepted. Wrong padding, '=' in the middle or one leftover character
		// throw IllegalArgumentException.
		return decoder.decode(data);
	}

	public static String encodeToString(byte[] input, int flags) {
		return new String(encode(input, flags), java.nio.charset.StandardCharsets.US_ASCII);
	}

	public static String encodeToString(byte[] input, int offset, int len, int flags) {
		return new String(encode(input, offset, len, flags), java.nio.charset.StandardCharsets.US_ASCII);
	}

	public static byte[] encode(byte[] input, int flags) {
		return encode(input, 0, input.length, flags);
	}

	public static byte[] encode(byte[] input, int offset, int len, int flags) {
		java.util.Base64.Encoder encoder = ((flags & URL_SAFE) != 0) ? java.util.Base64.getUrlEncoder() : java.util.Base64.getEncoder();
		if ((flags & NO_PADDING) != 0)
			encoder = encoder.withoutPadding();
		byte[] plain = encoder.encode(java.util.Arrays.copyOfRange(input, offset, offset + len));
		// Empty input gives an empty array with no line break.
		if ((flags & NO_WRAP) != 0 || plain.length == 0)
			return plain;
		byte[] eol = ((flags & CRLF) != 0) ? new byte[] {'\r', '\n'} : new byte[] {'\n'};
		int lineLen = LINE_GROUPS * 4;
		// Example: 100 bytes encode to 136 characters, which makes 2 lines (76 + 60). With '\n'
		// the result is 138 bytes.
		int lines = (plain.length + lineLen - 1) / lineLen;
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(plain.length + lines * eol.length);
		for (int i = 0; i < plain.length; i += lineLen) {
			out.write(plain, i, Math.min(lineLen, plain.length - i));
			// The last line gets a line end too, even when it is short.
			out.write(eol, 0, eol.length);
		}
		return out.toByteArray();
	}
}
