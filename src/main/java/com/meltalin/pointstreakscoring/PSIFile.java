/*
 * Downloads a .psi file through the inherited DownloadFile task and, when the task ends, loads the
 * saved file as an INI document with ini4j.
 */
package com.meltalin.pointstreakscoring;

import java.io.File;
import java.io.IOException;

import org.ini4j.Wini;

public class PSIFile extends DownloadFile
{
	public String type;
	public String ID;
	public String name;

	Wini m_ini;
	
	public void initWithURL(String _url, String _type, String _ID, String _filePath)
	{
		type = _type;
		ID = _ID;
		// onPostExecute reads from this path. For example, type "team" and ID "42" give
		// dir/team42.psi.
		filePath 	= new String(_filePath + File.separator + type + ID + ".psi");
		
		execute(_url);
	}
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(final String unused) 
	{
		super.onPostExecute(unused);		
		File terminalFile = new File(filePath);
			
		if (terminalFile.exists())
		{
			try 
			{							
				// m_ini stays null if the file is missing or cannot be read.
				m_ini	= new Wini(terminalFile);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}

}
