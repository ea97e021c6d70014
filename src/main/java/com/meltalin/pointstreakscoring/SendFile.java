/*
 * Builds and posts one HTTP request from fields set before execute. m_bFile picks m_file or the
 * string m_data as content, and m_bMultiPart picks a one-part form body or the raw bytes. The
 * whole content is read into memory first. A network or read failure leaves code 0 and a null
 * response, which is also what doInBackground returns.
 */
package com.meltalin.pointstreakscoring;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a file, or m_data, to a URL in the background. Multi-part sends it as the form part
 * m_serverPostName with the file name m_serverFileName; otherwise the file's bytes are the body.
 * The status line lands in m_response, its code in m_responseCode and the body in m_entityString.
 */
public class SendFile extends AsyncTask<String, Void, String>
{
	private static final String BOUNDARY = "----PSIFormBoundary7MA4YWxkTrZu0gW";

	protected boolean m_bMultiPart = false;
	/**
	 * When true, the content comes from m_file, which setFile sets.
	 */
	protected boolean m_bFile = true;
	protected boolean m_bRealtime = false;
	protected String m_data;
	protected String m_serverPostName;
	protected String m_serverFileName;
	protected String m_filePath;
	protected String m_response;
	protected int m_responseCode;
	/**
	 * Starts empty and keeps its previous value when a request fails, because the catch block does
	 * not reset it.
	 */
	protected String m_entityString = "";
	private File m_file;
	private String m_url;

	public void setFile(File file)
	{
		m_file = file;
	}

	public void setFilePath(String filePath)
	{
		m_filePath = filePath;
	}

	public void setUrl(String url)
	{
		m_url = url;
	}

	@Override
	protected String doInBackground(String... unused)
	{
		try
		{
			byte[] content = m_bFile ? readFile(m_file) : m_data.getBytes("UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(m_url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			OutputStream out;
			if (m_bMultiPart)
			{
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				out = connection.getOutputStream();
				// The part header, the content and the closing delimiter follow the multipart form
				// layout: each boundary line starts with two dashes, and the last one also ends
				// with two.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + m_serverPostName
						+ "\"; filename=\"" + m_serverFileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				out.write(content);
				out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			}
			else
			{
				connection.setRequestProperty("Content-Type", "application/octet-stream");
				out = connection.getOutputStream();
				out.write(content);
			}
			out.close();

			m_responseCode = connection.getResponseCode();
			m_response = connection.getHeaderField(0);
			// For codes 400 and above the body is available only through getErrorStream, which can
			// be null when there is no body.
			InputStream in = m_responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null)
				DownloadFile.copyStream(in, body);
			m_entityString = body.toString("UTF-8");
			connection.disconnect();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			m_response = null;
			m_responseCode = 0;
		}
		// Returns the status line, such as "HTTP/1.1 200 OK", for subclasses to read in
		// onPostExecute; m_responseCode carries the number.
		return m_response;
	}

	private static byte[] readFile(File file) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DownloadFile.copyStream(new FileInputStream(file), bytes);
		return bytes.toByteArray();
	}
}
