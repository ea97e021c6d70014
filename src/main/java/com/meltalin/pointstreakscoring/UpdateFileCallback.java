/*
 * Receives the local path of a downloaded update once the download has completed.
 */
package com.meltalin.pointstreakscoring;

interface UpdateFileCallback
{
	public void updateFileReady(String filename);
}
