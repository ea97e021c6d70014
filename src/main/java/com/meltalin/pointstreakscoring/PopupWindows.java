/*
 * Holds one PopupWindow that closes itself when a touch lands outside it; subclasses set mRootView
 * and call preShow before showing. With a null context the constructor stops early and
 * m_popupWindow stays null, so every other method needs a non-null context at construction.
 */
package com.meltalin.pointstreakscoring;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of the app's popups: a PopupWindow around mRootView that closes on a touch outside it.
 */
public class PopupWindows
{
	protected Context mContext;
	protected PopupWindow m_popupWindow;
	protected View mRootView;
	protected WindowManager mWindowManager;

	public PopupWindows(Context context)
	{
		mContext = context;
		if (context == null)
			return;
		m_popupWindow = new PopupWindow(context);
		m_popupWindow.setTouchInterceptor(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// ACTION_OUTSIDE arrives because preShow turns on outside touches; it is consumed
				// here, and other events pass through.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
				{
					m_popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Sets the window's content and touch settings; call before showing.
	 */
	protected void preShow()
	{
		// A background drawable is set so the window gets outside touches; the transparent colour
		// keeps it invisible.
		m_popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		m_popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		m_popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		m_popupWindow.setTouchable(true);
		m_popupWindow.setFocusable(true);
		m_popupWindow.setOutsideTouchable(true);
		m_popupWindow.setContentView(mRootView);
	}

	public void setContentView(View root)
	{
		mRootView = root;
		m_popupWindow.setContentView(root);
	}

	public void dismiss()
	{
		m_popupWindow.dismiss();
	}
}
