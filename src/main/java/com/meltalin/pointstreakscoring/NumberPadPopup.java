/*
 * A pop-up number pad that inflates its own layout, reports each key press to one listener, and
 * places itself next to an anchor view. Digit keys report 0 to 9, the delete key reports -1, and
 * the done key only dismisses the popup. The key handlers use mListener directly, so
 * setOnActionItemClickListener must be called before any key can be tapped. show() measures the
 * pad and opens it below the anchor, or above it when there is more room there, shrinking it when
 * neither side fits. It then shifts the pad sideways to keep it on screen and moves the arrow so
 * it still points at the anchor's centre.
 */
package com.meltalin.pointstreakscoring;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

public class NumberPadPopup extends PopupWindows
{
	/**
	 * Both arrows come from the inflated layout; showArrow makes one visible and the other
	 * invisible on every show.
	 */
	private ImageView mArrowUp;
	private ImageView mArrowDown;
	/**
	 * Receives a digit from 0 to 9, or -1 for the delete key.
	 */
	public interface OnNumberPadItemClickListener{
		public abstract void onNumberClick(int num);
	}
	private OnNumberPadItemClickListener mListener;
	private LayoutInflater inflater;
	
	 /**
	  * inflater has to be assigned before setRootViewId runs, because that method inflates through
	  * it.
	  */
	 public NumberPadPopup(Context context) 
	 {
		super(context);
		inflater		= (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setRootViewId(R.layout.fragment_number_pad_dialog);
	 }
	 
	 /**
	  * Replaces mRootView with a fresh inflation of the given layout and rewires every key. The
	  * layout must contain every button id used below, or findViewById returns null and
	  * setOnClickListener throws.
	  */
	 public void setRootViewId(int id) 
	 {
		 mRootView	= (ViewGroup) inflater.inflate(id, null);
	
		 mArrowDown	= (ImageView) mRootView.findViewById(R.id.arrow_down);
		 mArrowUp	= (ImageView) mRootView.findViewById(R.id.arrow_up);
		
		 Button btnNumber = (Button) mRootView.findViewById(R.id.btnNumberPadOne);
		 btnNumber.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					mListener.onNumberClick(1);
				}
			});

		 btnNumber = (Button) mRootView.findViewById(R.id.btnNumberPadTwo);
		 btnNumber.setOnClickListener(new View.OnClickListener()
		 {
			 @Override
			 public void onClick(View v) 
			 {
				 mListener.onNumberClick(2);
			 }
		 });

		 btnNumber = (Button) mRootView.findViewById(R.id.btnNumberPadThree);
		 btnNumber.setOnClickListener(new View.OnClickListener()
		 {
			 @Override
			 public void onClick(View v) 
			 {
				 mListener.onNumberClick(3);
			 }
		 });

		 btnNumber = (Button) mRootView.findViewById(R.id.btnNumberPadFour);
		 btnNumber.setOnClickListener(new View.OnClickListener()
		 {
			 @Override
			 public void onClick(View v) 
			 {
				 mListener.onNumberClick(4);
			 }
		 });

		 btnNumber = (Button) mRootView.findViewById(R.id.btnNumberPadFive);
		 btnNumber.setOnClickListener(new View.OnClickListener()
		 {
			 @Override
			 public void onClick(View v) 
			 {
				 mListener.onNumberClick(5);
			 }
		 });

		 btnNumber = (Button) mRootView.findViewById(R.id.btnNumberPadSix);
		 btnNumber.setOnClickListener(new View.OnClickListener()
		 {
			 @Override
			 public void onClick(View v) 
			 {
				 mListener.onNumberClick(6);
			 }
		 });

		 btnNumber = (Button) mRootView.findViewById(R.id.btnNumberPadSeven);
		 btnNumber.setOnClickListener(new View.OnClickListener()
		 {
			 @Override
			 public void onClick(View v) 
			 {
				 mListener.onNumberClick(7);
			 }
		 });

		 btnNumber = (Button) mRootView.findViewById(R.id.btnNumberPadEight);
		 btnNumber.setOnClickListener(new View.OnClickListener()
		 {
			 @Override
			 public void onClick(View v) 
			 {
				 mListener.onNumberClick(8);
			 }
		 });

		 btnNumber = (Button) mRootView.findViewById(R.id.btnNumberPadNine);
		 btnNumber.setOnClickListener(new View.OnClickListener()
		 {
			 @Override
			 public void onClick(View v) 
			 {
				 mListener.onNumberClick(9);
			 }
		 });

		 btnNumber = (Button) mRootView.findViewById(R.id.btnNumberPadZero);
		 btnNumber.setOnClickListener(new View.OnClickListener()
		 {
			 @Override
			 public void onClick(View v) 
			 {
				 mListener.onNumberClick(0);
			 }
		 });

		 btnNumber = (Button) mRootView.findViewById(R.id.btnNumberPadDel);
		 btnNumber.setOnClickListener(new View.OnClickListener()
		 {
			 @Override
			 public void onClick(View v) 
			 {
				 // -1 tells the listener to remove a digit rather than add one.
				 mListener.onNumberClick(-1);
			 }
		 });

		 btnNumber = (Button) mRootView.findViewById(R.id.btnNumberPadDone);
		 btnNumber.setOnClickListener(new View.OnClickListener()
		 {
			 @Override
			 public void onClick(View v) 
			 {
				 // Done does not notify the listener; it only closes the window.
				 dismiss();
			 }
		 });

		 // The root becomes the popup's content only after all keys are wired.
		 setContentView(mRootView);
	 }

	 public void setOnActionItemClickListener(OnNumberPadItemClickListener listener)
	 {
		this.mListener	= listener;
	 }

	 public void show(View anchor)
	 {
		preShow();
		
		// Screen size in pixels, used below to test whether the pad fits above or below the
		// anchor.
		DisplayMetrics metrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(metrics);
		
        int[] location = new int[2];
	    
        anchor.getLocationOnScreen(location);

		// Let our anchor shift the offset; This accounts for anchor point not being in top left.
        Rect anchorRect	= new Rect(location[0], location[1], location[0] + anchor.getWidth(),
		                        location[1] + anchor.getHeight());
		
		boolean bDown = true;
		int yPos = anchorRect.bottom;
		// The pad is measured here so its height and width can be known before it is shown.
		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		int measureHeight	= mRootView.getMeasuredHeight();
		int measureWidth	= mRootView.getMeasuredWidth();
		
		// The pad is taller than the space below the anchor. For example, with a 1000 px screen,
		// an anchor at 700 to 750 and a 400 px pad: 400 > 250 and 400 < 700, so yPos = 300 and the
		// pad opens above. When neither side fits, the pad is shrunk on the larger side.
		if (measureHeight> (metrics.heightPixels - anchorRect.bottom))
		{
			if (measureHeight < anchorRect.top)
			{
				yPos 		= anchorRect.top - measureHeight; 
				bDown		= false;
			}
			else if (anchorRect.top > (metrics.heightPixels - anchorRect.bottom) )
			{
				// popup taller the space form the anchor to the bottom
				// popup is anchored up and is shrunk
				bDown = false;
				yPos	= 0;
				m_popupWindow.setHeight(anchorRect.top - mArrowDown.getMeasuredHeight()+yPos);
			}
			else
			{
				// popup taller the space form the anchor to the bottom
				// popup is anchored down and is shrunk
				m_popupWindow.setHeight(metrics.heightPixels-yPos);
			}
		}
		
		 // Centres the pad under the anchor. With a 100 px anchor and a 300 px pad, xOffset = (100
		 // - 300) / 2 = -100.
		 int xOffset	= (anchorRect.width() - measureWidth) / 2;
		 int temp = 0;
		 
		 // temp collects the sideways correction. For example, with a 1080 px screen, anchor
		 // centre at 1000 and a 300 px pad: rightPos = 1150, so temp = -70 and the pad moves 70 px
		 // left. leftPos = 850 needs no further change.
		 int rightPos = anchorRect.centerX() + measureWidth/2;
		 // check to see if we are going off the right side
		 if (rightPos > metrics.widthPixels)
			 temp = metrics.widthPixels - rightPos;
		 // make sure we aren't hanging off the left side
		 int leftPos = anchorRect.centerX() - measureWidth/2;
		 if (leftPos < 0)
			 temp -= leftPos;
		 
		 xOffset += temp;
		 // The arrow sits at the pad's centre minus the shift, so it stays over the anchor: 150 -
		 // (-70) = 220 px from the pad's left edge.
		 showArrow(bDown, (measureWidth/2) - temp);
		
		if (bDown)
		{
			// A y offset of 0 puts the pad directly below the anchor.
			m_popupWindow.showAsDropDown(anchor, xOffset, 0);
		}
		else
		{
			// Moving up by the anchor height plus the pad height puts the pad's bottom edge at the
			// anchor's top.
			m_popupWindow.showAsDropDown(anchor, xOffset, (anchor.getHeight() + measureHeight)*-1);
		}
	 }

	 /**
	  * When bUp is true, the up arrow is shown (the pad is below the anchor). requestedX is the
	  * arrow's centre measured from the pad's left edge, so half the arrow width is taken off to
	  * get the left margin. The arrow's layout params must be MarginLayoutParams for the cast to
	  * work.
	  */
	 private void showArrow(boolean bUp, int requestedX)
	 {
		View showArrow = (bUp) ? mArrowUp : mArrowDown;
		View hideArrow 	= (bUp) ? mArrowDown : mArrowUp;
		
		showArrow.setVisibility(View.VISIBLE);
		
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
		param.leftMargin = requestedX - showArrow.getMeasuredWidth()/2;
		showArrow.setLayoutParams(param);
		
		// INVISIBLE hides the other arrow but keeps its space, so the layout does not jump between
		// shows.
		hideArrow.setVisibility(View.INVISIBLE);
	 }
}
