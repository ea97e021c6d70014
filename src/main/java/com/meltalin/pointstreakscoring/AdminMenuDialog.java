/*
 * Lets an administrator toggle prevent-exit and auto-start for the Terminal passed to newInstance,
 * and applies the choices when Done is pressed. The checkboxes write straight into the Terminal's
 * flags. Done then saves both flags through PrefUtils, starts or stops KioskService, sets the
 * lock-device override and dismisses. onCreate reads the Terminal, so the instance must come from
 * newInstance. The dialog is retained across configuration changes and keeps that Terminal
 * reference and the prevent-exit snapshot.
 */
package com.meltalin.pointstreakscoring;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class AdminMenuDialog extends DialogFragment
{
	private Terminal m_terminal;
	private boolean oldPreventExit;

	static AdminMenuDialog newInstance(Terminal terminal)
	{
		AdminMenuDialog f = new AdminMenuDialog();
		f.setTerminal (terminal);
		return f;
	}

	public void onDestroyView()
	{
		// A retained dialog would otherwise be dismissed as its view is torn down on a
		// configuration change, so clearing the dismiss message keeps it open.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setRetainInstance(true);
		int style = DialogFragment.STYLE_NORMAL;
		int theme = R.style.PopupTheme;
		setStyle(style, theme);
		// Snapshot taken once, so Done starts KioskService only when prevent-exit goes from off to
		// on, also after the retained dialog's view is recreated.
		oldPreventExit = m_terminal.m_bPreventExit;
	}

	private void setTerminal(Terminal terminal)
	{
		m_terminal = terminal;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_admin_menu_dialog, container, false);

		getDialog().setTitle("Admin Menu");

		final TextView textViewHelp = (TextView) v.findViewById(R.id.txtAdminMenuHomeInstructions);
		final CheckBox checkBox = (CheckBox)v.findViewById(R.id.checkAdminPreventExit);
		checkBox.setChecked(m_terminal.m_bPreventExit);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag changes at once, before Done. Closing the dialog another way keeps the
				// new value in the Terminal but writes no preference.
				m_terminal.m_bPreventExit = isChecked;
				if (isChecked)
					textViewHelp.setText("Choose \"Hockey Scoring\" and \"Always\" (if prompted) to disable the device home button.");
				else
					textViewHelp.setText("Choose \"Launcher\" and \"Always\" (if prompted) to restore the device home button.");
			}
		});

		final CheckBox checkBox1 = (CheckBox)v.findViewById(R.id.checkAdminAutoStart);
		checkBox1.setChecked(m_terminal.m_bForceStartup);
		checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				m_terminal.m_bForceStartup = isChecked;
			}
		});

		// finish
		Button btnDone = (Button)v.findViewById(R.id.btnAdminMenuDone);
		btnDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Done acts on the Terminal's flags, which the checkbox listeners keep in step,
				// not on the checkbox views.
				if (m_terminal.m_bPreventExit) {
					PrefUtils.setPreventExit(true, getActivity());
					if (!oldPreventExit)
						getActivity().startService(new Intent(getActivity(), KioskService.class));
				} else {
					PrefUtils.setPreventExit(false, getActivity());
					// Stopped on every Done with prevent-exit off, whether or not the service was
					// running.
					getActivity().stopService(new Intent(getActivity(), KioskService.class));
				}
				if (m_terminal.m_bForceStartup )
					PrefUtils.setPrefForceStartup(true, getActivity());
				else
					PrefUtils.setPrefForceStartup(false, getActivity());

				PrefUtils.setLockDeviceOverride(true, getActivity());

				dismiss();
			}
		});

		return v;
	}

}
