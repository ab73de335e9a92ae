/*
 * Holds one queue ticket and converts it to and from byte form. Process fills the fields from a
 * Chattext. It reads fixed-width text fields and little-endian numbers from ByteArray in one pass,
 * where the reads and skips must follow the record layout in order. It then overwrites the dates,
 * duration, Service and Type from hex and digit slices of Text. getQNumber goes the other way,
 * packing some string fields into a 1068-byte buffer at fixed offsets, while the static helpers
 * turn hex text into doubles and Excel serial days into dates.
 */
package com.bravivex.lib;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class QueueNumber implements Serializable {
	String tag = "queueNumber";
	public int Id;
	public int access;
	public double duration;
	public double insertdate;
	public double prevtime;
	public String Department;
	public String PrevService;
	public String RoomId;
	public String Service;
	public String ServiceType;
	public String Status;
	public String TerminalType;
	public String UserID;
	public String Alias, Alias_Num;
	public String NextStatus, PhoneNo;
	public String journeyalias;
	public String journeyalias_num;

	/**
	 * Sets every string that getQNumber calls getBytes on to "", so a new instance can be packed
	 * before Process runs; Priority and Type both start at 4.
	 */
	public QueueNumber(int number) {
		QNumber = number;
		Priority = 4;
		PrevStatus = "";
		PrevService = "";
		Action = "";
		Tag = "";
		ICNum = "";
		Name = "";
		Info = "";
		EpNo = "";
		Alias = "";
		Alias_Num = "";
		NextStatus = "";
		PhoneNo = "";
		journeyalias_num = "";
		journeyalias = "";
		next_process_id = 0;
		journeyid = 0;
		Type = 4;
	}

	// Reverses the order of the two-character (byte) groups of a hex string
	public static String reverseHex(String content) {
		// Walks back from the end two characters at a time, so "0A1B2C" becomes "2C1B0A"; an empty
		// string gives "", and an odd length reaches substring(-1, 1) and throws.
		int pos = content.length();
		
		String result = "";
		while (pos > 0) {
			result += content.substring(pos - 2, pos);
			pos -= 2;
		}
		return result;
	}

	/**
	 * Assembles the int lowest byte first, so bytes 01 00 00 00 give 1; if the stream ends early
	 * the exception is only printed and unread bytes stay 0.
	 */
	public int readInt(DataInputStream dis) {
		byte[] data = new byte[4];
		try {
			dis.readFully(data, 0, 4);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return (int) ((data[3] & 0xFF) << 24) | ((data[2] & 0xFF) << 16) | ((data[1] & 0xFF) << 8)
				| ((data[0] & 0xFF) << 0);
	}

	/**
	 * Reads little-endian, unlike DataInputStream.readDouble, which is big-endian; unread bytes
	 * stay 0.
	 */
	public double readDouble(DataInputStream dis) {
		byte[] data = new byte[8];
		try {
			dis.readFully(data, 0, 8);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getDouble();
	}

	/**
	 * Copies each field's platform-charset bytes to a fixed start: EpNo 0, ICNum 130, Info 165,
	 * Action 515, PhoneNo 1033, Alias 1058, Alias_Num 1063. Lengths are not limited, so a long
	 * value overwrites the next field, bytes past index 1067 throw ArrayIndexOutOfBoundsException,
	 * and unused bytes stay 0.
	 */
	public byte[] getQNumber() {
		byte[] qn = new byte[1068];

		byte[] epno = EpNo.getBytes();
		byte[] ic = ICNum.getBytes();
		byte[] info = Info.getBytes();
		byte[] action = Action.getBytes();
		byte[] alias = Alias.getBytes();
		byte[] aliasnum = Alias_Num.getBytes();
		byte[] phone = PhoneNo.getBytes();

		for (int i = 0; i < epno.length; i++) {
			qn[i] = epno[i];
		}

		for (int i = 0; i < ic.length; i++) {
			qn[i + 130] = ic[i];
		}

		for (int i = 0; i < info.length; i++) {
			qn[i + 165] = info[i];
		}

		for (int i = 0; i < action.length; i++) {
			qn[i + 515] = action[i];
		}

		for (int i = 0; i < phone.length; i++) {
			qn[i + 1033] = phone[i];
		}
		for (int i = 0; i < alias.length; i++) {
			qn[i + 1058] = alias[i];
		}
		for (int i = 0; i < aliasnum.length; i++) {
			qn[i + 1063] = aliasnum[i];
		}

		return qn;
	}

	/**
	 * Each pair of hex digits becomes one byte, so "FF" gives -1 after the cast; a non-hex digit
	 * throws NumberFormatException.
	 */
	private static byte[] fromHexString(String s) {
		int len = s.length();
		if (len % 2 != 0) {
			throw new IllegalArgumentException("Input string must contain an even number of characters");
		}

		final byte[] data = new byte[len / 2];
		final char[] chars = s.toCharArray();

		for (int i = 0; i < chars.length; i += 2) {
			final StringBuilder stringBuilder = new StringBuilder(2);
			stringBuilder.append(chars[i]).append(chars[i + 1]);

			data[i / 2] = (byte) Integer.parseInt(stringBuilder.toString(), 16);
		}

		return data;
	}

	/**
	 * Expects big-endian hex, so "3FF0000000000000" gives 1.0; Process therefore passes
	 * little-endian slices through reverseHex first. Fewer than 8 bytes make readDouble throw, and
	 * 0 is returned.
	 */
	public static double HexToDouble(String content) {

		final InputStream stream = new ByteArrayInputStream(fromHexString(content));
		final DataInputStream dis = new DataInputStream(stream);

		double size = 0;
		try {
			size = dis.readDouble();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return size;
	}

	// Converts an Excel serial date to a "d/m/yyyy" string
	public static String excel_D2DMY(double D) {
		// Excel counts a 29 February 1900 the calendar lacks, so serial 60 is returned as that
		// date and earlier serials are shifted up by one to line up with later ones.
		if (D < 1) {
			return "";
		}
		if (D == 60)
			return "29/2/1900";
		else if (D < 60)
			D = D + 1;

		// Traced for serial 1: D becomes 2, then 2483590; centuries is 67 and D drops to 36465;
		// years is 99 and D becomes 337; months is 11 and day is 1; the final steps give month 1
		// and year 100*(67-49)+99+1 = 1900, so "1/1/1900".
		D = D + 68569 + 2415019;
		
		double centuries = Math.floor(4 * D / 146097);
		D = D - (double) Math.floor((146097 * centuries + 3) / 4);

		double years = (double) Math.floor((4000 * (D + 1)) / 1461001);
		D = (D - (int) Math.floor(1461 * years / 4)) + 31;

		double months = (double) Math.floor(80 * D / 2447);
		int day = (int) D - (int) Math.floor(2447 * months / 80);
		D = Math.floor(months / 11);
		months = months + 2 - 12 * D;
		years = 100 * (centuries - 49) + years + D;

		return String.valueOf(day) + "/" + String.valueOf((int) months) + "/" + String.valueOf((int) years);
	}

	/**
	 * Every read shifts all later fields, so resizing or reordering one breaks the rest. Text
	 * fields are read one byte per char and trimmed, which also strips NUL padding. Reading past
	 * the end of ByteArray is printed and leaves NUL chars, so a short record yields empty fields
	 * and zero numbers instead of failing.
	 */
	public void Process(Chattext chattext) {

		// Text must be long enough for the hex fields sliced below. Text shorter than 43
		// characters would make substring(43) throw.
		if (chattext.Text.length() < 43 || (chattext.ByteArray.size() <= 0))
			return;
		final InputStream stream = new ByteArrayInputStream(chattext.ByteArray.toByteArray());
		final DataInputStream dis = new DataInputStream(stream);

		char[] mdata = new char[125];
		for (int i = 0; i < 125; i++) {
			try {
				mdata[i] = (char) dis.readUnsignedByte();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		EpNo = new String(mdata).trim();
		try {
			dis.skipBytes(4);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		mdata = new char[35];
		for (int i = 0; i < 35; i++) {
			try {
				mdata[i] = (char) dis.readUnsignedByte();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		ICNum = new String(mdata).trim();

		mdata = new char[125];
		for (int i = 0; i < 125; i++) {
			try {
				mdata[i] = (char) dis.readUnsignedByte();
			} catch (IOException e) {
				Log.d(tag, String.valueOf(e.getMessage()));
			}
		}
		Info = new String(mdata).trim();

		try {
			dis.skipBytes(1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		mdata = new char[75];
		for (int i = 0; i < 75; i++) {
			try {
				mdata[i] = (char) dis.readUnsignedByte();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Status = new String(mdata).trim();

		mdata = new char[150];
		for (int i = 0; i < 150; i++) {
			try {
				mdata[i] = (char) dis.readUnsignedByte();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		Name = new String(mdata).trim();

		mdata = new char[35];
		for (int i = 0; i < 35; i++) {
			try {
				mdata[i] = (char) dis.readUnsignedByte();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		Action = new String(mdata).trim();

		mdata = new char[75];
		for (int i = 0; i < 75; i++) {
			try {
				mdata[i] = (char) dis.readUnsignedByte();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		UserID = new String(mdata).trim();

		mdata = new char[35];
		for (int i = 0; i < 35; i++) {
			try {
				mdata[i] = (char) dis.readUnsignedByte();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		RoomId = new String(mdata).trim();

		Id = readInt(dis);
		insertdate = readDouble(dis);

		try {
			dis.skipBytes(164);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		prevtime = readDouble(dis);

		try {
			dis.skipBytes(189);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// After 660 bytes of text fields and skips, Id, insertdate, the 164-byte skip, prevtime
		// and the 189-byte skip leave the stream at 1033, the same offsets getQNumber writes
		// PhoneNo, Alias and Alias_Num to.
		mdata = new char[25];
		for (int i = 0; i < 25; i++) {
			try {
				mdata[i] = (char) dis.readUnsignedByte();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		PhoneNo = new String(mdata).trim();

		mdata = new char[5];
		for (int i = 0; i < 5; i++) {
			try {
				mdata[i] = (char) dis.readUnsignedByte();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Alias = new String(mdata).trim();

		mdata = new char[9];
		for (int i = 0; i < 9; i++) {
			try {
				mdata[i] = (char) dis.readUnsignedByte();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Alias_Num = new String(mdata).trim();

		// Replaces the binary insertdate read above with characters 7-22 of Text, 16 little-endian
		// hex digits reversed byte-wise for HexToDouble; prevtime is replaced only when Fromid has
		// at least 17 characters, though just the first 16 are used.
		insertdate = HexToDouble(reverseHex(chattext.Text.substring(7, 23)));
		if (chattext.Fromid.length() >= 17)
			prevtime = HexToDouble(reverseHex(chattext.Fromid.substring(0, 16)));
		excel_D2DMY(insertdate);
		// duration comes from characters 24-39, Type from the one character at 41, which must be a
		// digit or parseInt throws, and Service from index 43 on.
		duration = HexToDouble(reverseHex(chattext.Text.substring(24, 40)));
		Service = chattext.Text.substring(43);
		Type = Integer.parseInt(chattext.Text.substring(41, 42));

		// These two 75-byte blocks are read only to advance the stream, leaving journeyid at
		// offset 1222.
		mdata = new char[75];
		for (int i = 0; i < 75; i++) {
			try {
				mdata[i] = (char) dis.readUnsignedByte();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		mdata = new char[75];
		for (int i = 0; i < 75; i++) {
			try {
				mdata[i] = (char) dis.readUnsignedByte();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		journeyid = readInt(dis);

		mdata = new char[5];
		for (int i = 0; i < 5; i++) {
			try {
				mdata[i] = (char) dis.readUnsignedByte();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		journeyalias = new String(mdata).trim();

		mdata = new char[9];
		for (int i = 0; i < 9; i++) {
			try {
				mdata[i] = (char) dis.readUnsignedByte();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		journeyalias_num = new String(mdata).trim();

		Log.d(tag, "Alias:" + this.Alias + " Alias_Num:" + this.Alias_Num + " txt:" + chattext.Text + " journeyid:"
				+ this.journeyid + " journeyalias:" + this.journeyalias + " journeyalias_num:" + this.journeyalias_num);
	}

	public int QNumber;
	public int Priority;
	public int next_process_id;

	public int journeyid;
	public int Type;
	public String PrevStatus;
	public String Action;
	public String Tag;
	public String Name;
	public String ICNum;
	public String Info;
	public String EpNo;
}
