/*
 * Shows a retained, untitled dialog listing ComboItems and reports the tapped row's name and id to
 * its target fragment. The list comes from newInstance or setItems and is held by reference, so
 * the adapter, addItem and the click handler all read the caller's list. The target fragment must
 * implement ComboListCallback and is resolved in onCreate, so it has to be set before the dialog
 * is shown.
 */
package com.meltalin.pointstreakscoring;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class ComboListDialog extends DialogFragment
{
	public List<ComboItem> comboItems;
	ListView m_listView;

	ComboListCallback comboListCallback;

	static ComboListDialog newInstance(List<ComboItem> comboItems)
	{
		ComboListDialog f = new ComboListDialog();
		f.setItems (comboItems);
		return f;
	}

	public void addItem (String name, String id) {
		ComboItem pickerResult = new ComboItem(name, id);
		// Appends to the caller's list, so setItems or newInstance must have supplied one first.
		comboItems.add (pickerResult);
	}

	public void setItems(List<ComboItem> _comboItems) {
		comboItems = _comboItems;
	}

	public void onDestroyView()
	{
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setRetainInstance(true);

		try {
			// A missing target casts without error and leaves the callback null; only a target of
			// the wrong type throws.
			comboListCallback = (ComboListCallback)getTargetFragment();
		} catch(ClassCastException e) {
			throw new ClassCastException("Calling fragment must implement ComboListCallback inteface");
		}

		int style = DialogFragment.STYLE_NO_TITLE;
		int theme = 0;
		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_combo_list_dialog, container, false);

		m_listView = (ListView) v.findViewById(R.id.listViewCombo);
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener () {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes comboItems directly because the adapter is backed by the
				// same list in the same order.
				ComboItem item = comboItems.get (position);
				comboListCallback.comboItemSelected (item.name, item.id);
				dismiss();
			}
		});

		populateComboList();
		return v;
	}

	private void populateComboList() {
		ArrayAdapter<ComboItem> adapter = new ComboListAdapter();
		m_listView.setAdapter (adapter);
	}

	private class ComboListAdapter extends ArrayAdapter<ComboItem> {
		public ComboListAdapter() {
			super (getActivity(), R.layout.listview_combo_item, comboItems);
		}

		@Override
		public View getView (int position, View view, ViewGroup parent) {
			/* Make sure we have a view */
			if (view == null) {
				// A row is inflated only when no recycled view is passed in.
				view = getActivity().getLayoutInflater().inflate(R.layout.listview_combo_item, parent, false);
			}

			ComboItem currentItem = comboItems.get (position);

			/* Fill the view with the item name */
			TextView nameText = (TextView) view.findViewById(R.id.listComboName);
			nameText.setText(currentItem.name);

			/* hidden ID */
			TextView idText = (TextView) view.findViewById(R.id.listComboHidden);
			// The id goes into a hidden view; selection itself reads it from comboItems.
			idText.setText(currentItem.id);

			return view;
		}
	}

}
