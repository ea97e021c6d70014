/*
 * Builds an XML document as an in-memory string and writes it to a file. Attributes queued with
 * addAttribute are consumed by the next element written, whether it is opened, self-closed or
 * given a text value. A stack of open tag names and an indent count keep closing tags matched and
 * lines indented. Call closeAllTags before writeFile so every element is closed.
 */
package com.meltalin.pointstreakscoring;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class XMLFile
{
	private String data;

	private String filePath;

	List<String>	tags;
	/**
	 * Holds names and values in alternating slots, so its size stays even.
	 */
	List<String>	attributes;

	private int		m_nIndents;

	public XMLFile(String path)
	{
		filePath = path;
		data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

		tags = new ArrayList<String>();
		attributes = new ArrayList<String>();
	}

	public void addAttribute(String name, String value)
	{
		attributes.add(name);
		attributes.add(value);
	}

	public void openTag(String name)
	{
		int i;

		data += "\r\n";
		for (i = 0; i < m_nIndents; i++)
		{
			data += "	";
		}

		data += "<" + name;
		for (i = 0; i < attributes.size(); i++)
		{
			// The pre-increment reads the value and skips past it, so each loop step consumes one
			// name-value pair.
			data += " " + attributes.get(i) + "=\"" + attributes.get(++i) + "\"";
		}

		attributes.clear();

		data += ">";

		tags.add(name);

		// Each open tag deepens indentation by one tab, and closeTag undoes this.
		m_nIndents++;
	}

	public void closeTag()
	{
		int nItem = tags.size() - 1;

		// With no open tags, closeTag does nothing, so extra calls leave the document unchanged.
		if (nItem >= 0)
		{
			data += "\r\n";
			m_nIndents--;
			for (int i = 0; i < m_nIndents; i++)
			{
				data += "	";
			}

			data += "</" + tags.get(nItem) + ">";
			tags.remove(nItem);
		}
	}

	public void closeAllTags()
	{
		// closeTag() removes the last tag, so repeat until none are left
		while (!tags.isEmpty())
		{
			this.closeTag();
		}
	}

	public void createChild(String name)
	{
		if (name == null)
			name = "";

		data += "\r\n";
		for (int i = 0; i < m_nIndents; i++)
		{
			data += "	";
		}

		data += "<" + name;
		for (int i = 0; i < attributes.size(); i++)
		{
			data += " " + attributes.get(i) + "=\"" + attributes.get(++i) + "\"";
		}

		attributes.clear();

		data += "/>";
	}

	public void createChildValueClosed(String name, String value)
	{
		if (name == null)
			name = "";

		data += "\r\n";
		for (int i = 0; i < m_nIndents; i++)
		{
			data += "	";
		}

		data += "<" + name;
		for (int i = 0; i < attributes.size(); i++)
		{
			data += " " + attributes.get(i) + "=\"" + attributes.get(++i) + "\"";
		}

		attributes.clear();

		// The value is inserted as given, between matching start and end tags on one line.
		data += ">" + value + "</" + name + ">";
	}

	public boolean writeFile()
	{
		boolean bSuccess = false;

		try
		{
			// Create file
			FileOutputStream outputStream = new FileOutputStream(filePath);

			byte[] dataBytes = data.getBytes();
			outputStream.write(dataBytes, 0, dataBytes.length);

			// Close the file
			outputStream.close();
			bSuccess = true;
		}
		catch (IOException e)
		{
			// bSuccess already false
			e.printStackTrace();
		}

		// Returns true only if the whole string was written and the stream closed.
		return bSuccess;
	}
}
