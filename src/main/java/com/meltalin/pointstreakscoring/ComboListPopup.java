/*
 * Shows ComboItems in a popup anchored to a view, with an arrow at the anchor's centre, and
 * reports the tapped row to an OnComboListClickListener before dismissing. The constructor
 * inflates the layout and finds the arrows, title and list. setItems then builds the adapter, so
 * m_bButtons must be set before it to choose button or text rows. show sums the measured heights
 * of the rows to decide whether the popup drops below the anchor, sits above it, or is cut to the
 * larger free space.
 */
package com.meltalin.pointstreakscoring;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class ComboListPopup extends PopupWindows
{
	public List<ComboItem> comboItems;
	ListView m_listView;
	TextView m_txtTitle;
	private ImageView mArrowUp;
	private ImageView mArrowDown;
	private OnComboListClickListener mListener;
	public boolean m_bButtons;

	private Context m_contextVolatile;
	private LayoutInflater inflater;

	/**
	 * Constructor.
	 */
	public ComboListPopup(Context context)
	{
		super(context);

		// With no context the inflater and views stay null, so later setItems or show calls would
		// dereference null.
		if (context == null)
			return;

		m_contextVolatile = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setRootViewId(R.layout.fragment_combo_list_popup);
	}

	public void setItems(List<ComboItem> _comboItems) {
		comboItems = _comboItems;
		populateComboList();
	}

	public void setTitleText(String text) {
		if (m_txtTitle != null)
			m_txtTitle.setText (text);
	}

	/*
	 * Set the layout resource
	 */
	public void setRootViewId(int id)
	{
		View rootView = inflater.inflate(id, null);

		mArrowDown = (ImageView) rootView.findViewById(R.id.arrow_down);
		mArrowUp = (ImageView) rootView.findViewById(R.id.arrow_up);
		m_txtTitle = (TextView) rootView.findViewById(R.id.txtComboListPopupTitle);
		m_listView = (ListView) rootView.findViewById(R.id.listViewComboPopup);

		/* Setup tooltip view */
		setContentView(rootView);
	}

	private void populateComboList() {
		ArrayAdapter<ComboItem> adapter = new ComboListAdapter();
		m_listView.setAdapter (adapter);
	}

	public void setOnActionItemClickListener(OnComboListClickListener listener)
	{
		mListener = listener;
	}

	/*
     * Show tooltip window on view floating above all views
	 */
	public void show(View anchor)
	{
		preShow();

		DisplayMetrics metrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics (metrics);

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect =
				new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
						+ anchor.getHeight());

		// Set window width to match anchor view to position popup correctly
		// we use the width of the anchor because the popup is aligned relative to the caller view
		m_popupWindow.setWidth (anchor.getWidth());

		int yPos = anchorRect.bottom;

		boolean onTop = true;

		/* Determining tooltip coordination on Y axis */
		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// The height comes from the adapter's rows measured at the anchor's width, not from the
		// list view's current size.
		int listViewHeight = getListViewMeasuredHeight(anchor.getWidth());

		int arrowsHeight = mArrowUp.getMeasuredHeight() + mArrowDown.getMeasuredHeight();
		int popupTotalHeight = listViewHeight + arrowsHeight;
		int yOffsetPopup = 0;

		// Need to calculate final position before showing!
		if (popupTotalHeight > metrics.heightPixels - anchorRect.bottom) {
			if (popupTotalHeight < anchorRect.top) {
				onTop = false;
				yOffsetPopup = popupTotalHeight;
			}
			else {
				if (anchorRect.top > metrics.heightPixels - anchorRect.bottom) {
					onTop = false;
					yOffsetPopup = anchorRect.top;
					// Cut to the space above, with an offset equal to the anchor's top so the
					// popup reaches the top edge of the screen.
					m_popupWindow.setHeight(anchorRect.top);
				}
				else
					m_popupWindow.setHeight (metrics.heightPixels-yPos);
			}
		}

		// For an anchor 100 high and a popup 600 high, the offset is -(100 + 600) = -700 from the
		// anchor's bottom, so the popup ends at the anchor's top.
		if (onTop)
			m_popupWindow.showAsDropDown(anchor);
		else
			// shift the popup up over the anchor so it ends above it
			m_popupWindow.showAsDropDown(anchor, 0, (anchor.getMeasuredHeight()+yOffsetPopup)*-1);

		// Arrow is always in the center of the anchor view
		showArrow(onTop, anchorRect.width()/2);

	}

	/**
	 * Show arrow
	 *
	 * @param onTop whether to show the upper arrow (popup below the anchor)
	 * @param requestedX allows you to pass in the desired arrow position
	 */
	private void showArrow(boolean onTop, int requestedX)
	{
		final View showArrow;
		final View hideArrow;
		if (onTop) {
			showArrow = mArrowUp;
			hideArrow = mArrowDown;
		} else {
			showArrow = mArrowDown;
			hideArrow = mArrowUp;
		}

		final ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();

		showArrow.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Centres the arrow on requestedX. For a 400-pixel anchor and a 40-pixel arrow the margin
		// is 200 - 20 = 180.
		param.leftMargin = requestedX - showArrow.getMeasuredWidth() / 2;

		showArrow.setLayoutParams(param);
		showArrow.setVisibility(View.VISIBLE);
		hideArrow.setVisibility(View.INVISIBLE);

		// The hidden arrow gets the same params object, so both arrows share this margin.
		hideArrow.setLayoutParams(param);
	}

	public interface OnComboListClickListener
	{
		void popupComboItemSelected(String strItemName, String strItemId);
	}

	private int getListViewMeasuredHeight(int desiredWidth) {
		int totalHeight;
		final ListAdapter listAdapter = m_listView.getAdapter();
		// Without an adapter, that is before setItems, the list view's last measured height is
		// used.
		if (listAdapter == null) {
			// pre-condition
			totalHeight = m_listView.getMeasuredHeight();
		}
		else {
			totalHeight = m_listView.getPaddingTop() + m_listView.getPaddingBottom();

			// A non-positive width falls back to the list view's current width, which is 0 before
			// layout.
			if (desiredWidth < 1) {
				desiredWidth = View.MeasureSpec.makeMeasureSpec(m_listView.getWidth(), View.MeasureSpec.AT_MOST);
			}
			else
				desiredWidth = View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.AT_MOST);
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, m_listView);
				if (listItem != null) {
					// Layout params must be set before measuring, otherwise no measured height is returned.
					listItem.setLayoutParams(
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));

					// The width is capped at the given width and the height is left unbounded, so
					// each row reports its full wrapped height.
					listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
					totalHeight += listItem.getMeasuredHeight();
				}
			}
		}

		return totalHeight;
	}


	private class ComboListAdapter extends ArrayAdapter<ComboItem>
	{
		public ComboListAdapter() {
			// The row layout is chosen from m_bButtons when the adapter is built, and getView
			// reads the flag again on each call.
			super (mRootView.getContext(), m_bButtons ? R.layout.listview_combo_button_item : R.layout.listview_combo_item, comboItems);
		}

		@Override
		public View getView (int position, View view, ViewGroup parent) {
			/* Make sure we have a view */
			if (view == null) {
				view = inflater.inflate(m_bButtons ? R.layout.listview_combo_button_item : R.layout.listview_combo_item, parent, false);
			}

			final ComboItem currentItem = comboItems.get (position);

			// Button rows take clicks on the button and text rows on the name; both send the same
			// name and id.
			if (m_bButtons) {
				final Button name = (Button) view.findViewById(R.id.listComboButtonName);
				name.setText(currentItem.name);
				name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mListener.popupComboItemSelected (currentItem.name, currentItem.id);
						dismiss();
					}
				});
			}
			else {
				/* Fill the view with the item name */
				final TextView name = (TextView) view.findViewById(R.id.listComboName);
				name.setText(currentItem.name);
				name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The row is tinted to show the pick before the popup is dismissed.
						name.setBackgroundColor(0xAABBCCFF);
						mListener.popupComboItemSelected(currentItem.name, currentItem.id);
						dismiss();
					}
				});
			}

			/* hidden ID */
			TextView idText = (TextView) view.findViewById(R.id.listComboHidden);
			idText.setText(currentItem.id);

			return view;
		}
	}

}
