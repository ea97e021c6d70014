/*
 * Shows one dialog in two modes, chosen by the integer passed to newInstance: 0 sets up an app
 * account through MeltalinPSI, and any other value logs a scorekeeper in against the Terminal.
 * onCreate retains the instance and casts the target fragment to both callback interfaces.
 * onCreateView wires the Done key and Done button to handleDone, which validates the input, runs
 * the login for the current mode and reports success to the target fragment.
 */
package com.meltalin.pointstreakscoring;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Dialog for setting up the account or logging in a scorekeeper.
 */
public class LoginDialog extends DialogFragment {

    EditText _usernameTxt;
    EditText _passwordTxt;

    private Terminal m_terminal;
    /**
     * 0 means account setup and any other value means scorekeeper login; read from the arguments
     * in onCreate.
     */
    private int   m_nInitialize;
    /**
     * Replaced by a new instance in setup mode, and that new instance is what
     * loginAuthenticateSuccess receives.
     */
    private MeltalinPSI m_psi;

    private DialogClickListener callback;
    LoginDialogCallback loginDialogCallback;

    /** The system calls this to get the DialogFragment's layout, regardless
     of whether it's being displayed as a dialog or an embedded fragment. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View v = inflater.inflate(R.layout.fragment_login_dialog, container, false);

        _usernameTxt = (EditText) v.findViewById(R.id.edtLoginUsername);
        _passwordTxt = (EditText) v.findViewById(R.id.edtLoginPassword);
        _passwordTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the action unconsumed, so the editor's default Done
                // handling still runs after handleDone.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    handleDone();
                }

                return false;
            }
        });

        // Scorekeeper mode prefills the terminal's default scorekeeper and moves the focus and
        // soft keyboard to the password field.
        if(0 == m_nInitialize) {
            getDialog().setTitle("Setup Meltalin Account");
        } else {
            getDialog().setTitle("Scorekeeper Login");
            _usernameTxt.setText(m_terminal.getDefaultScorekeeper());
            _usernameTxt.clearFocus();
            _passwordTxt.requestFocus();
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        Button button = (Button) v.findViewById(R.id.btnLoginCancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button btnDone = (Button) v.findViewById(R.id.btnLoginDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDone();
            }
        });

        final CheckBox showPassword = (CheckBox) v.findViewById(R.id.checkLoginShowPassword);
        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    _passwordTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                else
                    _passwordTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });

        return v;
    }

    /**
     * Holds the login-failed alert so onDestroyView can close it along with the dialog.
     */
    private AlertDialog m_alertDialog;

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message keeps the dialog from being
        // dismissed when its view is torn down during recreation.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        // Note that if the dialog is a part of the activity it has to be
        // recreated when the activity is recreated

        if(null != m_alertDialog)
            m_alertDialog.dismiss();

        super.onDestroyView();
    }

    private Runnable showKeyboardRunnable = new Runnable() {

        @Override
        public void run() {
            _passwordTxt.requestFocus();
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

    };

    /**
     * Only the mode goes into the arguments; the Terminal and MeltalinPSI are set directly on the
     * new fragment's fields.
     */
    static LoginDialog newInstance(int initialize, Terminal terminal, MeltalinPSI psi) {
        LoginDialog f = new LoginDialog();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", initialize);
        f.setTerminal(terminal);
        f.setMeltalinPSI(psi);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps m_terminal and m_psi, which live only in fields, across
        // activity recreation.
        setRetainInstance(true);

        try {
            // The target fragment must implement both DialogClickListener and LoginDialogCallback,
            // or creation fails with a ClassCastException.
            callback = (DialogClickListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement DialogClickListener interface");
        }

        try {
            loginDialogCallback = (LoginDialogCallback) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement LoginDialogCallback inteface");
        }

        m_nInitialize = getArguments().getInt("num");
        setStyle(DialogFragment.STYLE_NORMAL, R.style.PopupTheme);
    }

    private void setTerminal(Terminal terminal) {
        m_terminal = terminal;
    }

    private void setMeltalinPSI(MeltalinPSI psi) {
        m_psi = psi;
    }

    /**
     * Inputs are checked after trimming, so whitespace-only fields are rejected, but the untrimmed
     * text is what gets sent.
     */
    private void handleDone() {

        if(_usernameTxt.getText().toString().trim().length() < 1) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter your username", Toast.LENGTH_SHORT).show();
        } else if(_passwordTxt.getText().toString().trim().length() < 1) {
            Toast.makeText(getActivity().getApplicationContext(), "Please enter your password", Toast.LENGTH_SHORT).show();
        } else if(0 == m_nInitialize) {
            m_psi = new MeltalinPSI(getActivity());
            // Set before authenticateAppUser is called; on success it dismisses the dialog and
            // hands the new MeltalinPSI to the target.
            m_psi.meltalinAuthenticateCallback = new MeltalinAuthenticateCallback() {
                @Override
                public void authenticateSuccess() {

                    dismiss();
                    loginDialogCallback.loginAuthenticateSuccess(m_psi);
                }
            };

            // A true return also calls onYesClick on the target, separately from the
            // authenticateSuccess path.
            if(m_psi.authenticateAppUser(_usernameTxt.getText().toString(), _passwordTxt.getText().toString(), getActivity()))
                callback.onYesClick();

        } else {
            // The password goes through getMD5EncryptedString first; a null result means the login
            // failed.
            User retUser = m_terminal.scorekeeperLogin(_usernameTxt.getText().toString(), MeltalinPSI.getMD5EncryptedString(_passwordTxt.getText().toString()));
            if(retUser != null) {
                loginDialogCallback.loginScorekeeperSuccess(retUser);
                dismiss();
            } else {
                // The login dialog stays open behind this alert so the user can try again.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Incorrect scorekeeper username and password.");
                builder.setTitle("Login Failed");
                builder.setPositiveButton("OK", null);
                m_alertDialog = builder.create();
                m_alertDialog.show();
            }
        }
    }
}
