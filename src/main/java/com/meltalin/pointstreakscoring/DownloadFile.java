/*
 * Fetches the first URL given to execute into filePath by writing a sibling .part file and
 * renaming it over the target only after a full copy. The result is filePath on success and null
 * on any failure or when m_bOffline is set, so callers read what is already on disk.
 */
package com.meltalin.pointstreakscoring;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into filePath in the background. The file is replaced only by a complete
 * download with status 200, so a failed download leaves the copy already on disk. Offline, nothing
 * is downloaded and the file on disk is read.
 */
public class DownloadFile extends AsyncTask<String, Integer, String>
{
	/**
	 * Must be set before execute; the .part file sits beside it, so the rename stays within one
	 * directory.
	 */
	public String filePath;
	public boolean m_bOffline = false;

	@Override
	protected String doInBackground(String... urls)
	{
		if (m_bOffline)
			return null;

		File target = new File(filePath);
		File temp = new File(filePath + ".part");
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				connection.disconnect();
				return null;
			}
			copyStream(connection.getInputStream(), new FileOutputStream(temp));
			connection.disconnect();
			// A cancel during the copy throws the partial file away rather than replacing the
			// target.
			if (isCancelled() || !temp.renameTo(target))
			{
				temp.delete();
				return null;
			}
			return filePath;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			temp.delete();
			return null;
		}
	}

	public static void copyFile(String src, String dst)
	{
		try
		{
			GameFile.copyFile(new File(src), new File(dst));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Closes both streams once read stops returning bytes, so callers hand over both streams and
	 * must not reuse them.
	 */
	static void copyStream(InputStream in, OutputStream out) throws IOException
	{
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) > 0)
			out.write(buf, 0, len);
		in.close();
		out.close();
	}
}
