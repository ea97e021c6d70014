/*
 * Collects the scorekeeper's and game officials' passwords before a game is submitted, and marks
 * the game complete or unverified. onCreate binds the dialog to its target fragment's
 * RefereeSignoffCallback. onCreateView fills the scorekeeper chooser and the four official rows
 * from the Game and Terminal given to newInstance. Both the Send button and the Done key on the
 * scorekeeper password run handleSendButton, which checks the scorekeeper first and then, when the
 * home division asks for verification, the officials, setting m_game.status along the way.
 * refereeSignoffOK is only called after the dialog has been dismissed, and the instance is
 * retained across configuration changes, so its fields outlive its views.
 */
package com.meltalin.pointstreakscoring;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class RefereeSignoffDialog extends DialogFragment
{
	
	/**
	 * Set from the target fragment in onCreate; every successful path dismisses the dialog first
	 * and then calls refereeSignoffOK on it.
	 */
	private RefereeSignoffCallback refereeSignoffCallback;
	
    /**
     * Supplied through newInstance; onCreateView dereferences both this and m_terminal without
     * checks, so they must be set before the dialog is shown.
     */
    private Game m_game;
    private Terminal m_terminal;

	private Button m_btnScorekeeper;
	private ComboListPopup m_comboListPopup;
	/**
	 * ID of the chosen scorekeeper: the logged-in user's id by default, or the data of the popup
	 * item picked; on a demo terminal it stays unset until a popup choice is made, and
	 * verifyScorekeeper asks for a selection while it is empty.
	 */
	private String m_scorekeeperID;
	private EditText m_editScorekeeperPassword;
	
	private EditText m_editReferee1Password;
	private EditText m_editReferee2Password;
	private EditText m_editLinesman1Password;
	private EditText m_editLinesman2Password;
	/**
	 * Kept so onDestroyView can close the unverified-game prompt together with the view.
	 */
	private AlertDialog m_alertDialog;
    
	/**
	 * The game and terminal live only in fields, not in a Bundle; setRetainInstance in onCreate
	 * keeps this instance, and so these fields, across configuration changes.
	 */
	static RefereeSignoffDialog newInstance(Game _game, Terminal _terminal) {
    	RefereeSignoffDialog f = new RefereeSignoffDialog();
        f.setGame(_game);
        f.setTerminal(_terminal);
        return f;
    }
    
    public void setGame(Game _game) {
    	m_game = _game;
    }
    
    public void setTerminal(Terminal _terminal) {
    	m_terminal = _terminal;
    }
    
    @Override
    public void onDestroyView() {
      // With a retained instance the view is destroyed on every configuration change; clearing the
      // dismiss message stops that teardown from being delivered as a dismissal that would close
      // the dialog for good.
      if (getDialog() != null && getRetainInstance()) {
        getDialog().setDismissMessage(null);
      }
      
      // The prompt and the popup belong to the window being torn down, so they are closed here
      // rather than left attached to it.
      if (m_alertDialog != null)
      {
    	  m_alertDialog.dismiss();
      }
      
      if (m_comboListPopup != null)
      {
    	  m_comboListPopup.dismiss();
      }
      
      super.onDestroyView();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setRetainInstance(true);
      
      // A target of the wrong type fails here with a clearer message; a null target casts without
      // error and leaves the callback null.
      try {
        refereeSignoffCallback = (RefereeSignoffCallback) getTargetFragment();
      } catch (final ClassCastException e) {
        throw new ClassCastException("Calling fragment must implement RefereeSignoffCallback inteface");
      }

      setStyle(STYLE_NO_TITLE, 1);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_referee_signoff_dialog, container, false);

        // Official rows are shown only when gameVerification is 1 or 2; any other value, such as
        // 0, hides them with INVISIBLE, which keeps their space in the layout. The help text is
        // replaced only when the division forces sign-off.
        if (m_game.homeDivision.gameVerification >= 1 && m_game.homeDivision.gameVerification <= 2)
        {
        	TextView textView = (TextView)v.findViewById(R.id.txtRefereeSignoffHelp);
        	
        	if (m_game.homeDivision.isRefSignoffForced())
        	{
        		textView.setText("Please enter official credentials before submitting this game to Meltalin.");
        	}
        }
        else
        {
        	LinearLayout layout = (LinearLayout) v.findViewById(R.id.layoutRefereeSignoffReferee1);
            layout.setVisibility(View.INVISIBLE);
            
            layout = (LinearLayout) v.findViewById(R.id.layoutRefereeSignoffReferee2);
            layout.setVisibility(View.INVISIBLE);
            
            layout = (LinearLayout) v.findViewById(R.id.layoutRefereeSignoffLinesman1);
            layout.setVisibility(View.INVISIBLE);
            
            layout = (LinearLayout) v.findViewById(R.id.layoutRefereeSignoffLinesman2);
            layout.setVisibility(View.INVISIBLE);
            
        }
        
        m_btnScorekeeper = (Button) v.findViewById(R.id.btnRefereeSignoffScorekeeper);
        
        // A demo terminal shows a placeholder and sets no scorekeeper ID; otherwise the logged-in
        // user is the default scorekeeper.
        if (m_terminal.demo)
    	{
        	m_btnScorekeeper.setText("demo");
    	}
        else
        {
        	m_btnScorekeeper.setText(m_terminal.loginUser.username);
        	m_scorekeeperID = m_terminal.loginUser.id;
        }
        m_btnScorekeeper.setOnClickListener(new View.OnClickListener() {        	
			@Override
			public void onClick(View view) {
				
				// A new popup is built on every click, and the field is overwritten so
				// onDestroyView closes the most recent one.
				m_comboListPopup = new ComboListPopup(view.getContext());
				
				m_comboListPopup.setOnActionItemClickListener(new ComboListPopup.OnComboListClickListener() {
					@Override
					public void popupComboItemSelected(String text, String data)
					{
						m_btnScorekeeper.setText(text);
						m_scorekeeperID = data;
					}
				});
				
				// The logged-in user is always the first item, followed by the division's
				// officials whose type is scorekeeper or both, in the division's order; each item
				// carries the display text and the ID stored on selection.
				List<ComboItem> items = new ArrayList<ComboItem>();
				ComboItem demoItem = new ComboItem(m_terminal.loginUser.username, m_terminal.loginUser.id);
				items.add(demoItem);
				
				for (Official official : m_game.homeDivision.officials) {

					// Types are compared by ordinal, so official.type holds the enum's position
					// rather than the enum itself.
					if (official.type == Official.OFFICIAL_TYPE.OFFICIAL_SCOREKEEPER.ordinal()
						|| official.type == Official.OFFICIAL_TYPE.OFFICIAL_BOTH.ordinal()) {
						ComboItem item = new ComboItem(official.formatLastNameFirst(), official.id); 
						items.add(item);
					}
				}
				
				m_comboListPopup.setTitleText("Choose a scorekeeper...");
				m_comboListPopup.setItems(items);
				m_comboListPopup.show(m_btnScorekeeper);
			}
		});
        
        m_editScorekeeperPassword = (EditText) v.findViewById(R.id.editRefereeSignoffScorekeeperPassword);
        // Done on the keyboard submits just like the Send button; returning false leaves the
        // action unconsumed so the editor's default handling still runs.
        m_editScorekeeperPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                	handleSendButton();
                }
                return false;
            }
        });
      
        // Each of the four official rows follows one rule: a non-empty ID enables the label and
        // password field and shows that official's name from the home division, which must
        // therefore contain the ID; a null or empty ID disables both, shows None and clears the
        // text, which the verify methods treat as no password entered.
        TextView textView = (TextView) v.findViewById(R.id.lblRefereeSignoffReferee1Username);
        m_editReferee1Password = (EditText) v.findViewById(R.id.editRefereeSignoffReferee1Password);
        if (m_game.referee1ID != null && m_game.referee1ID.length() > 0)
        {
        	textView.setEnabled(true);
        	m_editReferee1Password.setEnabled(true);
        	textView.setText(m_game.homeDivision.getOfficialByID(m_game.referee1ID).formatLastNameFirst());
        }
        else
        {
        	textView.setEnabled(false);
        	m_editReferee1Password.setEnabled(false);
        	textView.setText("None");
        	m_editReferee1Password.setText("");
        }
        
        textView = (TextView) v.findViewById(R.id.lblRefereeSignoffReferee2Username);
        m_editReferee2Password = (EditText) v.findViewById(R.id.editRefereeSignoffReferee2Password);
        if (m_game.referee2ID != null && m_game.referee2ID.length() > 0)
        {
        	textView.setEnabled(true);
        	m_editReferee2Password.setEnabled(true);
        	textView.setText(m_game.homeDivision.getOfficialByID(m_game.referee2ID).formatLastNameFirst());
        }
        else
        {
        	textView.setEnabled(false);
        	m_editReferee2Password.setEnabled(false);
        	textView.setText("None");
        	m_editReferee2Password.setText("");
        }
        
        textView = (TextView) v.findViewById(R.id.lblRefereeSignoffLinesman1Username);
        m_editLinesman1Password = (EditText) v.findViewById(R.id.editRefereeSignoffLinesman1Password);
        if (m_game.linesman1ID != null && m_game.linesman1ID.length() > 0)
        {
        	textView.setEnabled(true);
        	m_editLinesman1Password.setEnabled(true);
        	textView.setText(m_game.homeDivision.getOfficialByID(m_game.linesman1ID).formatLastNameFirst());
        }
        else
        {
        	textView.setEnabled(false);
        	m_editLinesman1Password.setEnabled(false);
        	textView.setText("None");
        	m_editLinesman1Password.setText("");
        }
        
        textView = (TextView) v.findViewById(R.id.lblRefereeSignoffLinesman2Username);
        m_editLinesman2Password = (EditText) v.findViewById(R.id.editRefereeSignoffLinesman2Password);
        if (m_game.linesman2ID != null && m_game.linesman2ID.length() > 0)
        {
        	textView.setEnabled(true);
        	m_editLinesman2Password.setEnabled(true);
        	textView.setText(m_game.homeDivision.getOfficialByID(m_game.linesman2ID).formatLastNameFirst());
        }
        else
        {
        	textView.setEnabled(false);
        	m_editLinesman2Password.setEnabled(false);
        	textView.setText("None");
        	m_editLinesman2Password.setText("");
        }
        
        Button button = (Button) v.findViewById(R.id.btnRefereeSignoffSend);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	handleSendButton();
            }
        });
        
        // Back only dismisses: no callback is made and the game's status is left untouched.
        button = (Button) v.findViewById(R.id.btnRefereeSignoffBack);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dismiss();
            }
        });
        
        
        return v;
    }
    
    
    /**
     * Returns true and sets the status to complete only when the scorekeeper passes and either
     * gameVerification is 0 or verifyOfficials passes. On false the status is left alone here,
     * though the unverified prompt opened by verifyOfficials may still set it later.
     */
    private boolean validateSignoff()
    {
    	boolean validSignoff = false;
    	
		if (verifyScorekeeper())
    	{
    		// Only 0 skips the officials; every non-zero value runs verifyOfficials.
    		if (m_game.homeDivision.gameVerification == 0)
    		{
    			m_game.status = Game.STATUS_COMPLETE;
    			validSignoff = true;
    		}        		
    		else
    		{
    			if (verifyOfficials())
    			{
    				m_game.status = Game.STATUS_COMPLETE;
        			validSignoff = true;
    			}
    		}
    	}
	    	
    	return validSignoff;
    }
    
    /**
     * Checks in order that a scorekeeper is selected, that a password was typed, and that its hash
     * matches; each failure shows its own toast and returns false, so the user sees only the first
     * problem.
     */
    private boolean verifyScorekeeper()
    {
    	boolean verified = false;
    	
    	if (m_scorekeeperID != null && m_scorekeeperID.length() >= 1)
    	{
    		String enteredPassword = m_editScorekeeperPassword.getText().toString();
    		
    		if (enteredPassword.length() < 1)
    		{
    			Toast.makeText(getActivity(), "Please enter the scorekeeper password.", Toast.LENGTH_LONG).show();
    		}
    		else
    		{ 
        		// The logged-in user's stored hash comes from the terminal's login record; any
        		// other ID can only have come from the popup's official list, so it is looked up
        		// in the home division.
        		if (m_scorekeeperID.contentEquals(m_terminal.loginUser.id))
        		{
        			// Both sides are hash strings: getMD5EncryptedString of the typed text is
        			// compared with the stored value, so stored passwords must be kept in that
        			// same hashed form.
        			if (MeltalinPSI.getMD5EncryptedString(enteredPassword).contentEquals(m_terminal.loginUser.password))
        			{
        				verified = true;
        			}
        			else
        			{
        				Toast.makeText(getActivity(), "The scorekeeper password is incorrect.", Toast.LENGTH_LONG).show();
        			}
        		}
        		else
        		{
        			Official official = m_game.homeDivision.getOfficialByID(m_scorekeeperID);
        			
        			if (MeltalinPSI.getMD5EncryptedString(enteredPassword).contentEquals(official.password))
        			{
        				verified = true;
        			}
        			else
        			{
        				Toast.makeText(getActivity(), "The scorekeeper password is incorrect.", Toast.LENGTH_LONG).show();
        			}
        		}
    		}
    	}
    	else
    	{
    		Toast.makeText(getActivity(), "Please select a scorekeeper.", Toast.LENGTH_LONG).show();
    	}
    	
    	return verified;
    }
    
    /**
     * Returns true at the first assigned official whose typed password hashes to the stored one,
     * checking referee 1, referee 2, linesman 1 and linesman 2 in that order. A slot with an empty
     * ID or a blank field is skipped, so blanks never fail here. Example: referee 1 blank and
     * linesman 1 correct gives true, and a wrong referee 1 password does not block a correct one
     * for referee 2.
     */
    private boolean verifyAnyOfficial()
    {
    	if (m_game.referee1ID != null && m_game.referee1ID.length() > 0 &&
    			m_editReferee1Password.getText().toString().length() > 0 &&
    			MeltalinPSI.getMD5EncryptedString(m_editReferee1Password.getText().toString()).
    			contentEquals(m_game.homeDivision.getOfficialByID(m_game.referee1ID).password))
    	{
    		return true;
    	}
    	else if (m_game.referee2ID != null && m_game.referee2ID.length() > 0 &&
    			m_editReferee2Password.getText().toString().length() > 0 &&
    			MeltalinPSI.getMD5EncryptedString(m_editReferee2Password.getText().toString()).
    			contentEquals(m_game.homeDivision.getOfficialByID(m_game.referee2ID).password))
    	{
    		return true;
    	}
    	else if (m_game.linesman1ID != null && m_game.linesman1ID.length() > 0 &&
    			m_editLinesman1Password.getText().toString().length() > 0 &&
    			MeltalinPSI.getMD5EncryptedString(m_editLinesman1Password.getText().toString()).
    			contentEquals(m_game.homeDivision.getOfficialByID(m_game.linesman1ID).password))
    	{
    		return true;
    	}
    	else if (m_game.linesman2ID != null && m_game.linesman2ID.length() > 0 &&
    			m_editLinesman2Password.getText().toString().length() > 0 &&
    			MeltalinPSI.getMD5EncryptedString(m_editLinesman2Password.getText().toString()).
    			contentEquals(m_game.homeDivision.getOfficialByID(m_game.linesman2ID).password))
    	{
    		return true;
    	}
    	
    	return false;
    	
    }
    
    /**
     * Passes if any official password matches. Otherwise it reports the first slot, in the same
     * order, whose typed password is wrong, using the milder wording when sign-off is not forced,
     * and returns false. If no password was typed at all, forced sign-off refuses,
     * gameVerification 1 asks whether to post unverified, and any other setting passes.
     */
    private boolean verifyOfficials()
    {
    	boolean verified = false;
    	
    	if (verifyAnyOfficial() == false)
    	{
    		if (m_game.referee1ID != null && m_game.referee1ID.length() > 0 &&
        			m_editReferee1Password.getText().toString().length() > 0 &&
        			MeltalinPSI.getMD5EncryptedString(m_editReferee1Password.getText().toString()).
        			contentEquals(m_game.homeDivision.getOfficialByID(m_game.referee1ID).password) == false)
        	{
    			if (m_game.homeDivision.isRefSignoffForced())
    			{
    				Toast.makeText(getActivity(), "The referee password is incorrect.", Toast.LENGTH_LONG).show();
    			}
    			else
    			{
    				Toast.makeText(getActivity(), "The referee password is incorrect.  Please re-enter it or leave it blank to post an unverified game.", Toast.LENGTH_LONG).show();
    			}
        	}
    		else if (m_game.referee2ID != null && m_game.referee2ID.length() > 0 &&
        			m_editReferee2Password.getText().toString().length() > 0 &&
        			MeltalinPSI.getMD5EncryptedString(m_editReferee2Password.getText().toString()).
        			contentEquals(m_game.homeDivision.getOfficialByID(m_game.referee2ID).password) == false)
        	{
    			if (m_game.homeDivision.isRefSignoffForced())
    			{
    				Toast.makeText(getActivity(), "The referee2 password is incorrect.", Toast.LENGTH_LONG).show();
    			}
    			else
    			{
    				Toast.makeText(getActivity(), "The referee2 password is incorrect.  Please re-enter it or leave it blank to post an unverified game.", Toast.LENGTH_LONG).show();
    			}
        	}
    		else if (m_game.linesman1ID != null && m_game.linesman1ID.length() > 0 &&
        			m_editLinesman1Password.getText().toString().length() > 0 &&
        			MeltalinPSI.getMD5EncryptedString(m_editLinesman1Password.getText().toString()).
        			contentEquals(m_game.homeDivision.getOfficialByID(m_game.linesman1ID).password) == false)
        	{
    			if (m_game.homeDivision.isRefSignoffForced())
    			{
    				Toast.makeText(getActivity(), "The linesman 1 password is incorrect.", Toast.LENGTH_LONG).show();
    			}
    			else
    			{
    				Toast.makeText(getActivity(), "The linesman 1 password is incorrect.  Please re-enter it or leave it blank to post an unverified game.", Toast.LENGTH_LONG).show();
    			}
        	}
    		else if (m_game.linesman2ID != null && m_game.linesman2ID.length() > 0 &&
        			m_editLinesman2Password.getText().toString().length() > 0 &&
        			MeltalinPSI.getMD5EncryptedString(m_editLinesman2Password.getText().toString()).
        			contentEquals(m_game.homeDivision.getOfficialByID(m_game.linesman2ID).password) == false)
        	{
    			if (m_game.homeDivision.isRefSignoffForced())
    			{
    				Toast.makeText(getActivity(), "The linesman 2 password is incorrect.", Toast.LENGTH_LONG).show();
    			}
    			else
    			{
    				Toast.makeText(getActivity(), "The linesman 2 password is incorrect.  Please re-enter it or leave it blank to post an unverified game.", Toast.LENGTH_LONG).show();
    			}
        	}
    		else
    		{
    			if (m_game.homeDivision.isRefSignoffForced())
				{
					Toast.makeText(getActivity(), "An official password is needed to submit this game.", Toast.LENGTH_LONG).show();
				}
    			else if (m_game.homeDivision.gameVerification == 1)
    			{
    				// verification is optional - show dialog asking scorekeeper if they want to submit without verification
    				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    				builder.setMessage("An official password is needed to submit a verified game.  Do you wish to proceed with an unverified game?");
    				builder.setTitle("Unverified Game?");
    				builder.setNegativeButton("No", null);
    				builder.setPositiveButton("Yes (unverified)", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int id) {
    						 
    						// Yes sets the unverified status and completes the hand-off itself,
    						// because verifyOfficials has already returned false and
    						// validateSignoff will not mark the game complete.
    						m_game.status = Game.STATUS_UNVERIFIED;
    						
    						// return dialog result to caller
                        	dismiss();
                        	refereeSignoffCallback.refereeSignoffOK();
    					 
    					}
    				});
    				 
    				m_alertDialog = builder.create();
    				m_alertDialog.show();
    				// Returns at once so the send path stops here; choosing No only closes the
    				// prompt and leaves the status unchanged.
    				return false;
    			}
    			else
    			{
    				// Not forced and gameVerification is not 1 (for example 2): blank official
    				// fields are accepted, and validateSignoff then marks the game complete.
    				verified = true;
    			}
    		}
    	}    	
    	else
    	{
    		verified = true;
    	}
    	
    	return verified;
    }
    
    /**
     * A demo game skips every check and leaves its status untouched; otherwise the callback runs
     * only when validateSignoff succeeds. On failure the dialog stays open, and the reason has
     * already been shown as a toast.
     */
    private void handleSendButton()
    {
    	
     	if (m_game.demo)
     	{
     		dismiss();
     		refereeSignoffCallback.refereeSignoffOK();
     	}
     	else if (validateSignoff())
     	{
     		dismiss();
     		refereeSignoffCallback.refereeSignoffOK();
     	}
    }
    
    /**
     * Hides the soft keyboard for the window that holds the given view; it calls getActivity, so
     * the fragment must be attached.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
