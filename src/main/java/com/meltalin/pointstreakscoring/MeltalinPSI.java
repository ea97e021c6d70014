/*
 * Keeps the terminal settings in an INI file in app-private storage and runs the terminal
 * initialization download. Construction reads the terminal ID, server and encrypted password from
 * that file and decrypts the password. authenticateAppUser points the inherited filePath at a temp
 * file and starts the DownloadFile task. The task's post-execute step checks the response both as
 * plain text and as INI. If both checks pass, it copies the temp file over the settings file,
 * rereads it and calls meltalinAuthenticateCallback. filePath is shared state that moves from the
 * settings file to the temp file and back, so the order of these steps matters.
 */
package com.meltalin.pointstreakscoring;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.ini4j.Wini;

public class MeltalinPSI extends DownloadFile {
	/**
	 * Name of the persistent settings file under getFilesDir; it is replaced only after a response
	 * passes both checks.
	 */
	private final String _fileName = "Meltalin.psi";
	/**
	 * Download target for the initialization response; it is deleted before each download and
	 * again once it has been checked.
	 */
	private final String _tempFile = "temp.psi";
	/**
	 * These defaults stay in place until readSettings finds a settings file.
	 */
	public String terminalID = "0";
	public String terminalPassword = "";
	public String server = "https://secure.scoring.example/";
	/**
	 * Context that the progress and alert dialogs are built on; authenticateAppUser replaces it
	 * with the caller's context.
	 */
	private Context m_tempContext;
	private ProgressDialog _progressDialog;
	/**
	 * Must be assigned before a successful download finishes, because onPostExecute calls it
	 * directly.
	 */
	MeltalinAuthenticateCallback meltalinAuthenticateCallback;
	
	public MeltalinPSI(Context _context) {
		m_tempContext = _context;
		// Set the file path to Meltalin.psi
		filePath = new String(_context.getFilesDir() + File.separator + _fileName);
		
		// Loading the settings here means isAppSetup gives an answer right after construction.
		readSettings();
	}
	
	/**
	 * Parse the settings out of the Meltalin.psi file
	 */
	private void readSettings() {
		File meltalinFile = new File(filePath);
		// If the file exists then 
		if (meltalinFile.exists()) {
			Wini ini;
			try {
				ini = new Wini(meltalinFile);
				terminalID = ini.get("Settings", "TerminalID");
				server = ini.get("Settings", "Server");
				// decryptPSI returns an empty string on any failure, and isAppSetup then reports
				// false.
				String encryptedPassword = ini.get("Settings", "TerminalEncPassword");
				try {
					terminalPassword = decryptPSI(encryptedPassword);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Find out if the app has been setup previously
	 * @return
	 */
	public boolean isAppSetup() {
		// Setup is judged only by a non-empty decrypted password; the terminal ID and server are
		// not checked.
		if (terminalPassword == null || terminalPassword.length() == 0)
			return false;
		else
			return true;
	}
	
	/**
	 * Url to authenticate
	 * @param userName
	 * @param password
	 * @param _context
	 * @return
	 */
	public boolean authenticateAppUser(String userName, String password, Context _context) {
		String android_id = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		// The password is sent as a 32-character MD5 hex digest, not as typed.
		String md5Password = getMD5EncryptedString(password);

		// For example, terminalID "12" and user "bob" give
		// ".../terminal/initialization.php?terminalid=12&initusername=bob&initpassword=<32
		// hex>&GUID=<device id>".
		String url = String.format("%sterminal/initialization.php?terminalid=%s&initusername=%s&initpassword=%s&GUID=%s", 
					"https://secure.scoring.example/", terminalID, userName, md5Password, android_id);

		// Removing a stale response ensures the checks only ever see this download.
		_context.deleteFile(_tempFile);
		// Redirecting filePath sends the download to the temp file, so the existing settings
		// survive a failed initialization.
		filePath = _context.getFilesDir() + File.separator + _tempFile;
		m_tempContext = _context;
		this.execute(url);
		
		// The download is asynchronous, so this always returns true; the real outcome arrives
		// through onPostExecute and the callback.
		return true;
	}
	
	/**
	 * Encrypt the password
	 * @param encTarget
	 * @return
	 */
	public static String getMD5EncryptedString(String encTarget){
	    MessageDigest mdEnc = null;
	    try {
	        mdEnc = MessageDigest.getInstance("MD5");
	    } catch (NoSuchAlgorithmException e) {
	        System.out.println("Exception while encrypting to md5");
	        e.printStackTrace();
	    }

	    mdEnc.update(encTarget.getBytes(), 0, encTarget.length());
	    // Signum 1 makes the digest positive, and toString(16) drops leading zeros, so a digest
	    // starting with byte 0x0f yields only 31 characters.
	    String md5 = new BigInteger(1, mdEnc.digest()).toString(16);

	    // Left-padding restores the full 32 characters, for example "f3a..." (31 chars) becomes
	    // "0f3a...".
	    while (md5.length() < 32) {
	        md5 = "0" + md5;
	    }
	    return md5;
	}

  	@Override
	protected void onPreExecute(){
		super.onPreExecute();

		// This indeterminate dialog is dismissed on both branches of onPostExecute.
		_progressDialog = ProgressDialog.show(m_tempContext, "Initializing with Meltalin", "Please wait...", true);
	}
  	
	@Override
	protected void onPostExecute(String file_url){
		super.onPostExecute(file_url);
		
		// The && short-circuits, so the INI check runs only after the text check passes and at
		// most one error dialog appears.
		if (this.checkFileForAuthSuccess() && checkForIniSuccess()) {
			String finalPath = MainActivity.getAppContext().getFilesDir() + File.separator + _fileName;
			copyFile(filePath, finalPath);
			MainActivity.getAppContext().deleteFile(_tempFile);
			// filePath must point back at the settings file before readSettings, or it would
			// reparse the deleted temp file.
			filePath = finalPath;
			readSettings();
			
			_progressDialog.dismiss();
			meltalinAuthenticateCallback.authenticateSuccess();
		}
		else {
			// On failure the previous settings file is left untouched.
			MainActivity.getAppContext().deleteFile(_tempFile);
			_progressDialog.dismiss();
		}
	}

	/**
	 * Check that the initialization is not an error 
	 * @return
	 */
	private boolean checkFileForAuthSuccess() {
		 StringBuffer gameBuffer = new StringBuffer("");
         try {
     		FileInputStream fis = MainActivity.getAppContext().openFileInput(_tempFile);
             byte[] buffer = new byte[1024];
             int n;
             while((n=fis.read(buffer)) != -1) {
            	 gameBuffer.append(new String(buffer, 0, n));
             }
           	 
         } catch (IOException e) {
             e.printStackTrace();
             return false;
         }
         
         // Any response shorter than 10 characters is treated as an unknown failure.
         if (gameBuffer.length() < 10) {
        	 AlertDialog.Builder alertDialog = new AlertDialog.Builder(m_tempContext);
		     alertDialog.setMessage("An Unknown Error Occurred While Initializing, please try again."); 
		     alertDialog.setTitle("Initialization Error");
		     alertDialog.setPositiveButton("OK", null);
		     alertDialog.create().show();
             return false;
         }
         else if (gameBuffer.indexOf("Error:", 0) == 0) {
        	 AlertDialog.Builder alertDialog = new AlertDialog.Builder(m_tempContext);
		     alertDialog.setMessage(gameBuffer.substring(6));
		     alertDialog.setTitle("Initialization");
		     alertDialog.setPositiveButton("OK", null);
		     alertDialog.create().show();
             return false;
         }
         else {
			return true;
         }
	}
	
	/**
	 * Check the ini file for the success message
	 * @return
	 */
	private boolean checkForIniSuccess() {
		// filePath still names the temp file here, because onPostExecute switches it only after
		// both checks pass.
		File responseFile = new File(filePath);
		try {
			Wini ini = new Wini(responseFile);
			String error = ini.get("Error", "Type");
			// Type values of 4 characters or fewer do not count as errors; only longer text shows
			// a dialog and fails.
			if (error != null && error.length() > 4) {
	        	 AlertDialog.Builder alertDialog = new AlertDialog.Builder(m_tempContext);
			     alertDialog.setMessage(error); 
			     alertDialog.setTitle("Initialization");
			     alertDialog.setPositiveButton("OK", null);
			     alertDialog.create().show();		     
	             return false;
	         }
	         else {
				return true;
	         }
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An unreadable INI counts as failure but shows no dialog.
		return false;
	}
	
    /**
     * URL-decodes the stored value, turns it into bytes and decrypts it with Blowfish in CBC mode
     * with no padding. Any exception makes it return an empty string. With NoPadding the byte
     * count must be a multiple of 8, otherwise doFinal throws. Any fill bytes the encrypting side
     * appended stay in the returned text.
     */
    public static String decryptPSI(String textToDecrypt) {
		try {
	        // ISO-8859-1 maps each byte 0–255 to exactly one character, so percent escapes come
	        // back as the raw ciphertext bytes.
	        textToDecrypt  = URLDecoder.decode(textToDecrypt, "ISO-8859-1");
	        byte[] ciphertext = textToDecrypt.getBytes(Charset.forName("ISO-8859-1"));
	        int clen = ciphertext.length;

			IvParameterSpec ivSpec = new IvParameterSpec(new byte[] {0, 0, 0, 0, 0, 0, 0, 0 });
			Cipher cipher = Cipher.getInstance("Blowfish/CBC/NoPadding");
	        byte[] useKey = "PSI_KEY_PLACEHOLDER".getBytes();
			SecretKeySpec secretKey = new SecretKeySpec(useKey, "Blowfish");
			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
			byte[] plaintext = cipher.doFinal(ciphertext);
		    // The plaintext bytes are decoded with the platform default charset.
		    return new String(plaintext);	  
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return "";
    }
}
