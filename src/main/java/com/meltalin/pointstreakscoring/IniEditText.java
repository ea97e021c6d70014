/*
 * An EditText whose key handling passes over both Enter keys, so pressing them does not reach
 * EditText's own onKeyDown.
 */
package com.meltalin.pointstreakscoring;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class IniEditText extends EditText {

	public IniEditText(Context context) {
		super(context);
	}
	
	public IniEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public IniEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returning false reports the key as unhandled, so it can still go on to other handlers
		// such as the activity.
		if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
			
			return false;
			
		} else {
		
		return super.onKeyDown(keyCode, event);
		}

	}
	
}
