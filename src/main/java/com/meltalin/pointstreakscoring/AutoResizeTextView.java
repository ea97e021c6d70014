/*
 * Shrinks the view's font one pixel at a time, starting from the size the view had when it was
 * built, until the text fits the content area. Text changes and size changes both lead to
 * resizeText, which measures each try with a copied paint and a StaticLayout at the content width.
 */
package com.meltalin.pointstreakscoring;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView whose text shrinks, from the size set in the layout, until it fits its box.
 */
public class AutoResizeTextView extends TextView
{
	private static final float MIN_TEXT_SIZE = 8;
	private float m_maxTextSize;

	public AutoResizeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_maxTextSize = getTextSize();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after)
	{
		super.onTextChanged(text, start, before, after);
		resizeText(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		resizeText(w, h);
	}

	private void resizeText(int width, int height)
	{
		int textWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int textHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
		// m_maxTextSize is still 0 if onTextChanged runs before the constructor body assigns it,
		// and width and height are 0 before the first layout; onSizeChanged repeats the fit once a
		// real size arrives.
		if (m_maxTextSize == 0 || textWidth <= 0 || textHeight <= 0 || getText().length() == 0)
			return;

		TextPaint paint = new TextPaint(getPaint());
		float size = m_maxTextSize;
		while (size > MIN_TEXT_SIZE)
		{
			paint.setTextSize(size);
			StaticLayout layout = new StaticLayout(getText(), paint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
			if (layout.getHeight() <= textHeight)
				break;
			// For example, starting from 40 px and fitting first at 33 px builds eight layouts; a
			// whole-pixel start that never fits ends the loop at 8 px.
			size -= 1;
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

}
