package com.meltalin.pointstreakscoring;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;

public class UpdateFile extends DownloadFile
{
	private ProgressDialog	_progressDialog;
	Context					m_context;

	// UpdateFileCallback is an interface which defines one method
	private UpdateFileCallback updateFileCallback;

	public UpdateFile(UpdateFileCallback listener)
	{
		if (listener != null)
		{
			// Store the listener so that we can call its updateFileReady() method
			// once the download has finished
			updateFileCallback = listener;
		}
	}

	/**
	 * Sets m_context before execute() because onPreExecute() needs it to show the dialog.
	 */
	public void initWithVersion(String version, Context context)
	{
		m_context = context;

		// The download is saved under this path in the app's private files directory, and
		// onPostExecute() passes the same path to the callback.
		filePath = new String(context.getFilesDir() + File.separator + context.getString(R.string.apk_update_name_string));
		String url = "https://downloads.example/" + context.getString(R.string.server_app_path_string) + "/v" + version + "/" + context.getString(R.string.apk_name_string);

		// Start the download
		execute(url);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();

		/* Display a progress bar */
		_progressDialog = ProgressDialog.show(m_context, "Downloading update.", "Please wait...", true);
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);

		/* Dismiss the progress bar */
		_progressDialog.dismiss();

		// Notify the listener that the file is ready
		updateFileCallback.updateFileReady(this.filePath);
	}
}
