/*
 * Holds one service's fields and fills some of them from a fixed-layout binary record. Process
 * walks the record from its start in a set order, reading fixed-width single-byte text blocks,
 * skipping 4-byte slots and taking two little-endian doubles through readDouble. Only starttime,
 * endtime and remarks are written to the object; Process leaves the other fields as they were.
 */
package com.bravivex.lib;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class QService implements Serializable {
	public String ServiceID;
	public int Priority;
	public String Desc;
	public int totalQueue;
	public String Title;
	public boolean bmain;
	public double insertdate;
	public String SharedServiceID;
	public int sort_index;
	public int index;
	public String remarks;
	public double starttime;
	public double endtime;
	public Object View;
	
	/**
	 * starttime, endtime and View are not set here, so they start at 0, 0 and null.
	 */
	public QService(String name) {
		ServiceID = name;
		Priority = 4;
		bmain = false;
		Desc = name;
		Title = "";
		insertdate = 0;
		SharedServiceID = "";
		totalQueue = 0;
		index = 0;
		sort_index = 0;		
		remarks = "";
	}
	
	/**
	 * Process.
	 *
	 * @param msginfo the msginfo
	 */
	public void Process(Chattext msginfo) {
		// Record offsets: starttime at byte 611, endtime at 619, remarks from 717 to 966, for 967
		// bytes in all; a message with no bytes leaves the object unchanged.
		DataInputStream dis_1;
		char[] ServiceID = new char[75];
		if (msginfo.ByteArray.size() >  0) {
			dis_1 = new DataInputStream(new ByteArrayInputStream(msginfo.ByteArray.toByteArray()));			
			
			try {
				// Each read or skip catches its own IOException, so a short record does not stop
				// parsing; chars past the end stay 0.
				dis_1.skipBytes(4);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			for (int i = 0 ; i < 75 ; i++) {
				try {
					// Each byte becomes the char with the same unsigned value, 0 to 255.
					ServiceID[i] = (char)dis_1.readUnsignedByte();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			
			char[] Desc = new char[220];
			for (int i = 0 ; i < 220 ; i++) {
				try {
					Desc[i] = (char)dis_1.readUnsignedByte();
				} catch (IOException e11) {
					e11.printStackTrace();
				}
			}
			// Three 4-byte slots follow the 220-byte block and are skipped.
			try {
				dis_1.skipBytes(4);
			} catch (IOException e3) {
				e3.printStackTrace();
			}
			try {
				dis_1.skipBytes(4);
			} catch (IOException e3) {
				e3.printStackTrace();
			}
			try {
				dis_1.skipBytes(4);
			} catch (IOException e3) {
				e3.printStackTrace();
			}
			char[] Title = new char[50];
			for (int i = 0 ; i < 50 ; i++) {
				try {
					Title[i] = (char)dis_1.readUnsignedByte();
				} catch (IOException e5) {
					e5.printStackTrace();
				}
			}
			try {
				dis_1.skipBytes(4);
			} catch (IOException e3) {
				e3.printStackTrace();
			}
			try {
				dis_1.skipBytes(4);
			} catch (IOException e3) {
				e3.printStackTrace();
			}
			try {
				dis_1.skipBytes(4);
			} catch (IOException e3) {
				e3.printStackTrace();
			}
			try {
				dis_1.skipBytes(4);
			} catch (IOException e3) {
				e3.printStackTrace();
			}

			// After four more skipped slots, the 120- and 75-byte blocks begin at offsets 377 and
			// 497.
			char[] refservice = new char[120];
			for (int i = 0 ; i < 120 ; i++) {
				try {
					refservice[i] = (char)dis_1.readUnsignedByte();
				} catch (IOException e5) {
					e5.printStackTrace();
				}
			}
			char[] ProjectServiceID = new char[75];
			for (int i = 0 ; i < 75 ; i++) {
				try {
					ProjectServiceID[i] = (char)dis_1.readUnsignedByte();
				} catch (IOException e5) {
					e5.printStackTrace();
				}
			}
			try {
				dis_1.skipBytes(4);
			} catch (IOException e3) {
				e3.printStackTrace();
			}
			char[] dummy = new char[35];
			for (int i = 0 ; i < 35 ; i++) {
				try {
					dummy[i] = (char)dis_1.readUnsignedByte();
				} catch (IOException e5) {
					e5.printStackTrace();
				}
			}
			
			// Both doubles are read little-endian, unlike DataInputStream's own readDouble, which
			// is big-endian.
			starttime = this.readDouble(dis_1);
			endtime = this.readDouble(dis_1);

			char[] tmpQueueID = new char[75];
			for (int i = 0 ; i < 75 ; i++) {
				try {
					tmpQueueID[i] = (char)dis_1.readUnsignedByte();
				} catch (IOException e5) {
					e5.printStackTrace();
				}
			}
			char[] colorref = new char[6];
			for (int i = 0 ; i < 6 ; i++) {
				try {
					colorref[i] = (char)dis_1.readUnsignedByte();
				} catch (IOException e5) {
					e5.printStackTrace();
				}
			}
			
			char[] additionalcol = new char[9];
			for (int i = 0 ; i < 9 ; i++) {
				try {
					additionalcol[i] = (char)dis_1.readUnsignedByte();
				} catch (IOException e5) {
					e5.printStackTrace();
				}
			}
			byte[] bremarks = new byte[250];
			char[] cremarks = new char[250];
			for (int i = 0 ; i < 250 ; i++) {
				try {
					// Each remarks byte is kept in both a byte array and a char array; the string
					// is built from the chars.
					bremarks[i] = (byte) (cremarks[i] = (char)dis_1.readUnsignedByte());
				} catch (IOException e5) {
					e5.printStackTrace();
				}
			}
			// trim drops zero padding and spaces at both ends, so a 250-byte field holding "OK"
			// followed by zeros gives "OK".
			remarks = (new String(cremarks)).trim();
			
		}

		
	}
	
	/**
	 * Reads exactly 8 bytes and decodes them least-significant first; if fewer remain, the error
	 * is printed and unread bytes stay 0 in the buffer.
	 */
	public double readDouble(DataInputStream is) {
		final byte[] mBuffer;
		mBuffer = new byte[8];		
		try {
			is.readFully(mBuffer, 0, 8);
		} catch (IOException e) {
			e.printStackTrace();
		}
		 ByteBuffer mByteBuffer = ByteBuffer.wrap(mBuffer);
		 ByteBuffer tmp = mByteBuffer;
		 tmp.order(ByteOrder.LITTLE_ENDIAN);
		 return tmp.getDouble();
	}
	
	public String getName() {
		return ServiceID;
	}
	
	public String getDescription() {
		return Desc;
	}
	
	/**
	 * Returns a new empty list on every call.
	 */
	public static ArrayList<QService> getItems() {
		ArrayList<QService> temp = new ArrayList<QService>();
		return temp;
	}

}
