package com.bravivex.lib;

/**
 * Base64 used by the TCP queue protocol: encodeBytes gives one line with padding and no line
 * breaks; decode skips line breaks and other bytes outside the alphabet, and accepts missing
 * padding and several padded blocks run together (chunks of a transfer joined into one line).
 */
public class Base64 {

	private Base64() {
	}

	public static String encodeBytes(byte[] source) {
		// A null source throws NullPointerException here.
		return encodeBytes(source, 0, source.length);
	}

	public static String encodeBytes(byte[] source, int off, int len) {
		return java.util.Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(source, off, off + len));
	}

	public static byte[] decode(String s) {
		StringBuilder clean = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// '=' is kept so block ends can be found; every other byte outside the alphabet is
			// dropped.
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/' || c == '=')
				clean.append(c);
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(clean.length() * 3 / 4);
		int start = 0;
		// Each padded block ends at its '=' run; what follows is decoded on its own.
		while (start < clean.length()) {
			int eq = clean.indexOf("=", start);
			// Example: "QQ==QkM=" is read as "QQ==" and then "QkM=", giving the three bytes 'A',
			// 'B', 'C'.
			int end = (eq < 0) ? clean.length() : eq;
			while (end < clean.length() && clean.charAt(end) == '=')
				end++;
			String block = clean.substring(start, end);
			// The padding is removed because the java.util decoder accepts a final group without
			// it.
			String body = block.replace("=", "");
			// A single character left over in the last group carries no whole byte.
			if (body.length() % 4 == 1)
				body = body.substring(0, body.length() - 1);
			byte[] part = java.util.Base64.getDecoder().decode(body);
			out.write(part, 0, part.length);
			start = end;
		}
		return out.toByteArray();
	}
}
