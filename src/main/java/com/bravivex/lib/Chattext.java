/*
 * Parses a line-oriented text stream into successive messages, each made of tagged fields plus a
 * binary payload, and keeps the last one parsed in its public fields. Init wraps the text in a
 * reader and clears the state. Each FillNext call clears the fields and reads on from where the
 * previous call stopped. replicate copies the fields and payload bytes but gives the copy a reader
 * over empty text. Serialization writes the payload bytes after the default fields.
 */
package com.bravivex.lib;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringReader;

public class Chattext implements Serializable
{
	public String Text;
	public String To;
	public String Fromid;
	public String Room;
	public int command_id;
	public int Status;
	public int Index;
	public int Size;
	public int Mode;
	
	public transient BufferedReader reader;
	public transient ByteArrayOutputStream ByteArray;
	public byte [] qnumber= null;

	public Chattext(String text)
	{
		Init(text);
	}

	public String getText()
	{
		return Text;
	}
	
	public String getTo()
	{
		return To;
	}
	
	public String getFromId()
	{
		return Fromid;
	}
	
	public String getRoom()
	{
		return Room;
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
		// The order must match readObject: default fields first, then the payload array.
		out.writeObject(ByteArray.toByteArray());
	}
	
	/**
	 * The reader is replaced with one over empty text, so FillNext on a deserialized object finds
	 * no lines and returns 0.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		reader = new BufferedReader(new StringReader(""));
		ByteArray = new ByteArrayOutputStream();
		ByteArray.write((byte []) in.readObject());
	}
	
	public void Init(String text)
	{
		Status = 0;
		Index = 0;
		Size = 0;
		Mode = 0;
		To = "";
		Fromid = "";
		Text = "";
		command_id = 0;
		Room = "";
		reader = new BufferedReader(new StringReader(text), 8196);
		ByteArray = new ByteArrayOutputStream();
	}
	
	public Chattext replicate()
	{
		Chattext result = new Chattext("");
		result.command_id = command_id;
		result.Status = Status;
		result.Index = Index;
		result.Size = Size;
		result.Mode = Mode;
		result.To = To;
		result.Fromid = Fromid;
		result.Text = Text;
		result.Room = Room;
		result.ByteArray = new ByteArrayOutputStream();
		result.ByteArray.reset();
		byte [] byteData = ByteArray.toByteArray();
		try {result.ByteArray.write(byteData);} catch (IOException e) {};
		return result;
	}
	
	/**
	 * Returns 1 when a line equal to "." ends a message, and 0 on ".." or end of input, even if
	 * fields were filled. Each tag is two letters; one separator character is skipped before the
	 * value, so "CD 42" sets command_id to 42. Empty and unknown lines are ignored, and a repeated
	 * tag overwrites its field, except BF, whose Base64.decode output is appended. Index is not
	 * reset here, and a non-numeric CD, ST, MD or SZ value throws NumberFormatException.
	 */
	public int FillNext() throws NumberFormatException, IOException
	{
		Status = 0;
		Size = 0;
		Mode = 0;
		To = "";
		Fromid = "";
		Text = "";
		command_id = 0;
		Room = "";
		ByteArray.reset();
		
		String s;
		byte [] rawData = null;
		while((s=reader.readLine())!=null)
		{
			if (s.length()>0)
			{
				if (s.indexOf("CD") == 0)
				{
					command_id = Integer.parseInt(s.substring(3));
				}
				else
				if (s.indexOf("ST") == 0)
				{
					Status = Integer.parseInt(s.substring(3));
				}
				else
				if (s.indexOf("MD") == 0)
				{
					Mode = Integer.parseInt(s.substring(3));
				}
				else
				if (s.indexOf("SZ") == 0)
				{
					Size = Integer.parseInt(s.substring(3));
				}
				else
				if (s.indexOf("FR") == 0)
				{
					Fromid = s.substring(3);
				}
				else
				if (s.indexOf("RM") == 0)
				{
					Room = s.substring(3);
				}
				else
				if (s.indexOf("TO") == 0)
				{
					To = s.substring(3);
				}
				else
				if (s.indexOf("TX") == 0)
				{
					Text = s.substring(3);
				}
				else
				if (s.indexOf("BF") == 0)
				{
					rawData = Base64.decode(s.substring(3));
					ByteArray.write(rawData);
				}
				else
				if (s.equals("."))
				{
					return 1;
				}
				else
				if (s.equals(".."))
				{
					return 0;
				}
			}
		}
		return 0;
	}
}
