/*
 * End-of-game screen: it edits the game's private and public notes and lets the user complete,
 * quit, forfeit or postpone the game. Quit, forfeit and postpone each set m_game.status and end in
 * sendGame, while completing first passes through a verification or referee signoff dialog that
 * calls back gameVerificationOK or refereeSignoffOK. sendGame saves the game locally and uploads
 * it through GameFile, which reports back through gameFileSent. On success the game is stored and
 * all references are dropped; on failure the user can retry or queue. The game and terminal must
 * be set through newInstance before onCreateView runs, because it reads m_game directly.
 */
package com.meltalin.pointstreakscoring;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * The callback interfaces let dialogs started with setTargetFragment(this, 0) report back here; of
 * the GameEventDialogCallback methods only periodClockEvent does anything, because this fragment
 * only opens the postpone event.
 */
public class CompleteGameFragment extends Fragment implements GameVerificationCallback, GameFileCallback, GameEventDialogCallback, RefereeSignoffCallback {
    private static final String ARG_SECTION_NUMBER = "section_number";

    private Game m_game;
    private Terminal m_terminal;
    /**
     * One toast is shared by a whole send: sendGame creates it and gameFileSent later changes its
     * text, so gameFileSent relies on sendGame having run first.
     */
    Toast m_toast;
    private IniEditText m_editPrivateNotes;
    private IniEditText m_editPublicNotes;
    /**
     * Kept so onPause can dismiss whichever confirmation or retry dialog is currently open.
     */
    private AlertDialog m_alertDialog;
    /**
     * Kept so onPause can dismiss the forfeit team chooser.
     */
    private ComboListPopup m_comboListPopup;

    /**
     * Only the section number goes into the arguments bundle; the game and terminal are plain
     * field assignments, which survive activity recreation only because onCreate retains the
     * instance.
     */
    public static CompleteGameFragment newInstance(int sectionNumber, Game _game, Terminal _terminal) {
        CompleteGameFragment fragment = new CompleteGameFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setGame(_game);
        fragment.setTerminal(_terminal);
        fragment.setArguments(args);
        return fragment;
    }

    public CompleteGameFragment() {

    }

    public void setGame(Game _game) {
        m_game = _game;
    }

    public void setTerminal(Terminal _terminal) {
        m_terminal = _terminal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps m_game and m_terminal when the activity is recreated,
        // because they are not saved in the bundle.
        setRetainInstance(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Open dialogs and the popup are dismissed when the fragment pauses, so none stays
        // attached to a paused activity.
        if (m_alertDialog != null)
            m_alertDialog.dismiss();

        if (m_comboListPopup != null)
            m_comboListPopup.dismiss();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_complete_game, container, false);

        Button button = (Button)rootView.findViewById(R.id.btnCompleteGameCompleteGame);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game is written to local storage before either dialog opens, so the current
                // notes and status are on disk whichever path follows.
                saveGame();
                // A positive postGameInfo on the home division picks the verification dialog; zero
                // or below goes straight to referee signoff.
                if(m_game.homeDivision.postGameInfo>0){
                    //later returns to gameVerificationOK
                    showGameVerification();
                }else{
                    //later calls refereeSignoffOK, which goes on to gameVerificationOK
                    showRefereeSignoff();
                }
            }
        });

        m_editPrivateNotes = (IniEditText)rootView.findViewById(R.id.editCompleteGameGameNotes);
        // The text is set before the watcher is attached, so loading the stored notes does not
        // mark the game dirty.
        m_editPrivateNotes.setText(m_game.privateNotes);
        m_editPrivateNotes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The null checks matter because clearAllGameReferences sets m_game to null while
                // this view can still receive text events.
                if(m_game!=null)
                    m_game.dirty = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(m_game!=null)
                    m_game.privateNotes = m_editPrivateNotes.getText().toString();
            }
        });

        m_editPublicNotes = (IniEditText)rootView.findViewById(R.id.editCompleteGamePublicGameNotes);
        m_editPublicNotes.setText(m_game.publicNotes);
        m_editPublicNotes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(m_game!=null)
                    m_game.dirty = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(m_game!=null)
                    m_game.publicNotes = m_editPublicNotes.getText().toString();
            }
        });

        Button button1 = (Button)rootView.findViewById(R.id.btnCompleteGameQuitGame);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming quit calls quitGame, which still uploads the game, only marked for
                // deletion.
                AlertDialog.Builder builder = new AlertDialog.Builder(CompleteGameFragment.this.getActivity());
                builder.setMessage("Are you sure you want to quit this game?  The stats will not be recorded.");
                builder.setTitle("Quit Game?");
                builder.setNegativeButton("No", null);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        quitGame();
                    }
                });
                m_alertDialog = builder.create();
                m_alertDialog.show();
            }
        });


        final Button buttonForfeit = (Button)rootView.findViewById(R.id.btnCompleteGameForfeitGame);
        buttonForfeit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each item's data string is parsed to an int in handleForfeitPrompt: "1" home,
                // "2" away, "3" both, and Cancel's "0" is rejected there with no dialog.
                List<ComboItem> items = new ArrayList<>();
                ComboItem newItem =new ComboItem("Home (" + m_game.homeTeam.name + ")", "1");
                items.add(newItem);

                newItem =new ComboItem("Away (" + m_game.awayTeam.name + ")", "2");
                items.add(newItem);

                newItem =new ComboItem("Both Teams", "3");
                items.add(newItem);

                newItem =new ComboItem("Cancel", "0");
                items.add(newItem);

                // A new popup is built on every click and stored so onPause can dismiss it.
                m_comboListPopup = new ComboListPopup(view.getContext());

                m_comboListPopup.setOnActionItemClickListener(new ComboListPopup.OnComboListClickListener() {
                    @Override
                    public void popupComboItemSelected(String text, String data) {
                        handleForfeitPrompt(Integer.parseInt(data));
                    }
                });

                m_comboListPopup.setTitleText("Choose which team Forfeited the game...   ");
                m_comboListPopup.setItems(items);
                m_comboListPopup.show(buttonForfeit);
            }
        });


        final Button buttonPostpone = (Button)rootView.findViewById(R.id.btnCompleteGamePostponeGame);
        buttonPostpone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPostponeEvent();
            }
        });

        return rootView;
    }

    private void showGameVerification() {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("gameverification");
        if (prev != null) {
            ft.remove(prev);
        }

        // Create and show the dialog.
        GameVerificationDialog newFragment = GameVerificationDialog.newInstance(m_game, m_terminal);
        // The target fragment lets the dialog call gameVerificationOK on this fragment.
        newFragment.setTargetFragment(this, 0); //gets package back;
        ft.add(newFragment, "gameverification");
        ft.addToBackStack(null);

        ft.commit();
    }

    @Override
    public void gameVerificationOK() {
        sendGame();
    }

    private void sendGame() {
        // A fresh toast is made for every send, so a retry from the failure dialog shows the
        // message again.
        m_toast = Toast.makeText(getActivity(), "Sending game to Rinkstat...", Toast.LENGTH_SHORT);
        // STATUS_DELETE_GAME is set by quitGame(). The same upload then deletes the game instead
        // of submitting it.
        if(m_game.status==Game.STATUS_DELETE_GAME)
            m_toast.setText("Deleting game..");
        m_toast.setGravity(Gravity.CENTER, 0, 0);
        m_toast.show();
        // Passing this as the callback is what makes GameFile call gameFileSent when the upload
        // ends.
        GameFile gameFile = new GameFile(m_game, m_terminal, getActivity(), this);
        gameFile.saveGame(getActivity());//make absolute sure it is not lost while uploading
        gameFile.sendGame(getActivity(), false);
    }

    private void saveGame() {
        // No callback is given, so this local save never reaches gameFileSent.
        GameFile gameFile = new GameFile(m_game, m_terminal, getActivity().getApplicationContext(), null);
        gameFile.saveGame(getActivity());
    }

    @Override
    public void gameFileSent(String file, boolean bSent, boolean bDemo) {
        // Demo games skip the success toast, the live upload and the local storing, but still have
        // their references cleared and go back to the first tab.
        if (bSent) {
            if (!m_game.demo) {
                //no success message when the game was quit (deleted)
                if (m_game.status != Game.STATUS_DELETE_GAME) {
                    m_toast.setText("Game Sent Successfully");
                    m_toast.show();
                }

                // The live file is sent only when the ID has more than one character, so an ID of
                // "7" is skipped and "12" is sent.
                if (m_game.ID != null && m_game.ID.length() > 1) {
                    GameLiveFile liveFile = new GameLiveFile(m_game, m_terminal, null);
                    liveFile.saveGame(getActivity());
                    liveFile.sendGameLive(getActivity());
                }


                GameFile gameFile = new GameFile(m_game, m_terminal, getActivity().getApplicationContext(), null);
                // The sent game is stored before clearOldGame runs.
                gameFile.storeGame(getActivity());
                GameFile.clearOldGame(getActivity());
            }

            // This sets m_game to null, so every use of the game in this branch has to come before
            // it.
            clearAllGameReferences();

            //switch back to the first tab
            getActivity().getActionBar().setSelectedNavigationItem(0);
        } else {
            // A failed delete is queued without asking the user; any other failed send cancels the
            // sending toast and offers Retry, which calls sendGame again, Queue, or Cancel, which
            // leaves the game in place.
            if(m_game.status==Game.STATUS_DELETE_GAME){
                //if we are deleting, just queue it..
                queueGame();
            }else {

                if (m_toast != null)
                    m_toast.cancel();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Game was NOT sent to the server.  Would you like to Retry now or Queue for later upload?");
                builder.setTitle("Send Failed");
                builder.setNegativeButton("Cancel", null);
                builder.setNeutralButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sendGame();
                    }
                });
                builder.setPositiveButton("Queue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        queueGame();
                    }
                });
                m_alertDialog = builder.create();
                m_alertDialog.show();
            }
        }
    }

    @Override
    public void gameLoaded(Game _game) {
        //not used in this case
    }

    /**
     * This does the same cleanup as a successful send, except the game is queued for a later
     * upload instead of stored as sent.
     */
    private void queueGame() {
        GameFile gameFile = new GameFile(m_game, m_terminal, getActivity().getApplicationContext(), null);
        gameFile.queueGame(getActivity());
        GameFile.clearOldGame(getActivity());
        clearAllGameReferences();

        //switch back to the first tab
        getActivity().getActionBar().setSelectedNavigationItem(0);
    }


    private void quitGame() {
        // The deleted game is still sent so the server records the deletion.
        m_game.status = Game.STATUS_DELETE_GAME;
        m_game.dirty = true;
        sendGame();
    }

    private void showPostponeEvent() {
        // The postpone dialog returns the chosen period and time through periodClockEvent, which
        // then asks for confirmation.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("Game Event");
        // The null third argument is passed to GameEventDialog.newInstance as given.
        DialogFragment newFragment = GameEventDialog.newInstance(GameEventDialog.EVENT_TYPE.EVENT_POSTPONE, m_game, null);
        newFragment.setTargetFragment(this, 0); //gets package back;
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        newFragment.show(ft, "Game Event");
    }

    /**
     * This is reached only from periodClockEvent, after the postpone period and seconds have been
     * written to the game.
     */
    private void handlePostponePrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure you want to Postpone this game?");
        builder.setTitle("Confirm Postpone Game");
        builder.setNegativeButton("No", null);
        builder.setPositiveButton("Yes (Send Game)", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                m_game.status = Game.STATUS_POSTPONED;
                m_game.dirty = true;
                sendGame();
            }
        });
        m_alertDialog = builder.create();
        m_alertDialog.show();
    }

    /**
     * forfeitingTeam: 1 = home, 2 = away, 3 = both. Any other value, including 0 from Cancel,
     * returns with no dialog.
     */
    private void handleForfeitPrompt(final int forfeitingTeam) {

        if (forfeitingTeam < 1 || forfeitingTeam > 3)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String message;
        if (forfeitingTeam == 1)
            message = "Home team " + m_game.homeTeam.name + " forfeited the game?";
        else if (forfeitingTeam == 2)
            message = "Away team " + m_game.awayTeam.name + " forfeited the game?";
        else
            message = "Both teams forfeit the game?";

        builder.setMessage(message);
        builder.setTitle("Confirm Forfeit Game");
        builder.setNegativeButton("No", null);
        builder.setPositiveButton("Yes (Send Game)", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                forfeitGame(forfeitingTeam);
            }
        });
        m_alertDialog = builder.create();
        m_alertDialog.show();
    }

    /**
     * Values are expected to come from handleForfeitPrompt, which only lets 1, 2 and 3 through.
     */
    private void forfeitGame(int forfeitingTeam) {
        // 1 is the home team, 2 the away team, anything else both.
        if (forfeitingTeam == 1)
            m_game.status = Game.STATUS_HOME_FORFEIT;
        else if (forfeitingTeam == 2)
            m_game.status = Game.STATUS_AWAY_FORFEIT;
        else
            m_game.status = Game.STATUS_BOTH_FORFEIT;
        // Marking the game dirty with the new status before sendGame makes that status part of the
        // saved and uploaded game.
        m_game.dirty = true;
        sendGame();
    }

    /**
     * The empty event callbacks exist only to satisfy GameEventDialogCallback.
     */
    @Override
    public void goalAdded(GoalEvent _goal, Boolean bEdit) {

    }

    @Override
    public void penaltyAdded(PenaltyEvent _penalty) {

    }

    @Override
    public void periodClockEvent(GameEvent _clockEvent) {
        // The chained assignment gives the postpone fields and the last-stop fields the same
        // values; for example, period 2 at 345 seconds sets all four fields to 2 and 345.
        m_game.postPonePeriod = m_game.lastStopPeriod = _clockEvent.period;
        m_game.postPoneSeconds = m_game.lastStopSeconds = _clockEvent.seconds;
        handlePostponePrompt();
    }

    @Override
    public void shotAdded(GameEvent _shot) {

    }

    @Override
    public void penaltyShotAdded(PenaltyShotEvent _penaltyShot) {

    }

    @Override
    public void penaltyShotEdited(PenaltyShotEvent _penaltyShot) {

    }

    @Override
    public void timeOutAdded(GameEvent _timeout) {

    }

    @Override
    public void faceoffAdded(FaceoffEvent _faceoff) {

    }

    @Override
    public void substitutionAdded(SubstitutionEvent _unused) {

    }

    @Override
    public void eventEditDone() {

    }

    @Override
    public void gameLoadingStatus(String notUsed) {
        //not used here
    }

    /**
     * The event lists are set to null on the Game object itself before the references are dropped,
     * so any other holder of that same object also sees them as null.
     */
    private void clearAllGameReferences() {
        m_game.goals = null;
        m_game.penalties = null;
        m_game.timeOuts = null;
        m_game.awayShootoutAttempts = null;
        m_game.homeShootoutAttempts = null;
        m_game.faceoffs = null;
        m_game.penaltyShots = null;

        m_game = null;

        // The activity's game reference is cleared too, so it no longer points at the finished
        // game.
        MainActivity main = (MainActivity) getActivity();
        main.m_game = null;

        // The scoring fragment is looked up by the tag MainActivity.makeFragmentName builds from
        // the pager's id and position 1; it may not exist yet, hence the null check.
        ProductScoreGameFragment scoreGameFragment =
                (ProductScoreGameFragment)getFragmentManager().findFragmentByTag(MainActivity.makeFragmentName(main.mViewPager.getId(), 1));
        if(scoreGameFragment!=null)
            scoreGameFragment.m_game = null;
    }

    /**
     * Same remove-then-show pattern as showGameVerification, but DialogFragment.show(ft, tag) adds
     * and commits the transaction itself.
     */
    private void showRefereeSignoff() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("refereesignoff");
        DialogFragment newFragment = RefereeSignoffDialog.newInstance(m_game, m_terminal);
        newFragment.setTargetFragment(this, 0); //gets package back;
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        newFragment.show(ft, "refereesignoff");
    }

    @Override
    public void refereeSignoffOK() {
        //same handling as game verification
        gameVerificationOK();
    }
}
