/*
 * Lets the user choose which of a team's skaters and goalies take part in a game, shown as a
 * retained dialog with one list for each. Checking an entry goes through putPlayerInGame, which
 * requires a jersey and warns about suspended or injured players. Goalie changes also keep the
 * goalie time-on event at period 1, second 0 pointing at the starter. Long presses and the new
 * buttons open PlayerDialog, whose result returns through playerDialogDone. Both lists edit the
 * Team object's own lists in place, and Next checks for a starting goalie before handing the team
 * to the target fragment through StartingRosterCallback.
 */
package com.meltalin.pointstreakscoring;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

public class StartingRosterDialog extends DialogFragment implements PlayerDialogCallback
{
    private Game m_game;
    private Team m_team;
    private ListView  m_playerListView;
    private ListView  m_goalieListView;
    private StartingRosterCallback startingRosterCallback;
    /**
     * Holds the most recently shown alert so onDestroyView can close it; each new alert overwrites
     * this reference.
     */
    private AlertDialog m_alertDialog;

    /**
     * Game and team go into plain fields rather than an arguments bundle, and setRetainInstance in
     * onCreate keeps them when the activity is recreated. The caller must also call
     * setTargetFragment before the dialog is created, since onCreate reads the callback from it.
     */
    static StartingRosterDialog newInstance(Game _game, Team _team) {
        StartingRosterDialog f = new StartingRosterDialog();
        f.setGame(_game);
        f.setTeam(_team);

        return f;
    }

    public void setGame(Game _game) {
        this.m_game = _game;
    }

    public void setTeam(Team _team) {this.m_team = _team;}

    public void onDestroyView() {
        // Keep the retained dialog from being dismissed when its view is destroyed
        if ((getDialog() != null) && getRetainInstance())
            getDialog().setDismissMessage(null);

        // Closes any warning or prompt still open so it does not outlive the dialog's view.
        if(m_alertDialog != null)
            m_alertDialog.dismiss();

        super.onDestroyView();
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Retaining the instance keeps m_game, m_team and the callback, none of which are saved to
        // the bundle.
        setRetainInstance(true);

        try {
            // A target of the wrong type fails here with the message below; a null target casts
            // without error and leaves the callback null.
            startingRosterCallback = (StartingRosterCallback ) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement StartingRosterCallback inteface");
        }

        setStyle(DialogFragment.STYLE_NO_TITLE, 1);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_starting_roster_dialog, container, false);

        TextView titleText = (TextView) v.findViewById(R.id.lblStartingRosterTitle);
        titleText.setText(m_team.name + " Starting Roster");


        Button b = (Button) v.findViewById(R.id.btnStartingRosterBack);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back closes the dialog without calling the callback; selections already made
                // stay on the team objects.
                dismiss();
            }
        });


        b = (Button) v.findViewById(R.id.btnStartingRosterNext);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed before the team is handed on. When validation shows its
                // prompt instead, that prompt's positive button does the same two steps itself.
                if(validateStartingRoster()){
                    dismiss();
                    startingRosterCallback.startingRosterDone(m_team);
                }
            }
        });


        b = (Button) v.findViewById(R.id.btnStartingRosterSelectAll);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Applies the same checks as putPlayerInGame but skips failing players silently:
                // no jersey, a jersey doesJerseyExist reports as a duplicate, or status 1 or 3,
                // which putPlayerInGame warns of as suspended and injured. Only skaters are
                // selected; goalies are left as they are.
                for (Player player : m_team.players){
                    if(player.activeJersey.length() > 0){
                        if(!m_team.doesJerseyExist(player)){
                            if((player.status != 1) && (player.status != 3)) {
                                player.inGame = true;
                                autoSetStarter(player);
                            }
                        }
                    }
                }

                // The adapter reads m_team.players directly, so redrawing the rows is enough to
                // show the new flags.
                m_playerListView.invalidateViews();

            }
        });

        b = (Button) v.findViewById(R.id.btnStartingRosterSelectNone);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears only the in-game flag; starter marks stay as they were, and goalies are
                // not touched.
                for (Player player : m_team.players){
                    player.inGame = false;
                }

                m_playerListView.invalidateViews();

            }
        });


        b = (Button) v.findViewById(R.id.btnStartingRosterNewPlayer);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null player with bGoalie false or true opens an empty skater or goalie form;
                // the result returns through playerDialogDone.
                showPlayerDialog(true, false, null);
            }
        });

        b = (Button) v.findViewById(R.id.btnStartingRosterNewGoalie);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPlayerDialog(true, true, null);
            }
        });



        m_goalieListView = (ListView)v.findViewById(R.id.listViewStartingGoalies);
        m_playerListView = (ListView)v.findViewById(R.id.listViewStartingPlayers);

        m_goalieListView.setClickable(true);
        m_playerListView.setClickable(false);

        m_playerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a row flips the player's current in-game state through the same path as
                // the row's checkbox.
                togglePlayerInGame(!m_team.players.get(i).inGame, m_team.players.get(i));
            }
        });

        m_goalieListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                toggleGoalieInGame(!m_team.goalies.get(i).inGame, m_team.goalies.get(i));
            }
        });

        m_playerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // Opens the editing form for that row's entry; returning true marks the long
                    // press as handled so it does not also count as a tap.
                    showPlayerDialog(false, false, m_team.players.get(i));
                return true;
            }
        });

        m_goalieListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                showPlayerDialog(false, true, m_team.goalies.get(i));
                return true;
            }
        });


        // Adapters are set last, once both list views exist; each wraps the team's own list.
        populateGoalies();
        populatePlayers();


        return v;

    }

    private void populateGoalies(){

        ArrayAdapter<Goalie> adapter = new GoalieListAdapter();
        m_goalieListView.setAdapter(adapter);

    }

    private void populatePlayers(){

        ArrayAdapter<Player> adapter = new PlayerListAdapter();
        m_playerListView.setAdapter(adapter);

    }

    /**
     * Puts a skater or goalie in the game only when it has a jersey that doesJerseyExist does not
     * report as a duplicate, and returns whether it did. Status 1 (suspended) and status 3
     * (injured) do not block the player; they only show a warning first.
     */
    private boolean putPlayerInGame(Player player){

        boolean bGood = false;


        // An empty jersey blocks the player; the alert points the user to the long-press form to
        // set one.
        if(player.activeJersey.length() < 1){

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Touch and hold player to assign a jersey number.")
                    .setTitle("No Jersey");
            builder.setPositiveButton("OK", null);

            m_alertDialog = builder.create();
            m_alertDialog.show();


        }else if(m_team.doesJerseyExist(player)){

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("A player already has this jersey.  Each player must have a unique jersey.")
                    .setTitle("Duplicate Jersey");
            builder.setPositiveButton("OK", null);
            m_alertDialog = builder.create();
            m_alertDialog.show();


        }else {

            if(player.status == 1){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Warning player " + player.name + " is suspended")
                       .setTitle("Suspended Player");
                builder.setPositiveButton("OK", null);
                m_alertDialog = builder.create();
                m_alertDialog.show();
            }
            if(player.status == 3){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Warning player " + player.name + " is injured")
                        .setTitle("Injured Player");
                builder.setPositiveButton("OK", null);
                m_alertDialog = builder.create();
                m_alertDialog.show();
            }

            player.inGame = true;
            bGood = true;

        }

        return bGood;
    }

    private void showPlayerDialog(boolean bNew, boolean bGoalie, Player player){


        // Any form already shown under the same tag is removed in the same transaction, so only
        // one player form is open at a time; the back stack entry lets the transaction be reversed
        // when the form is popped.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("Player Dialog");

        // Create and show the dialog.
        DialogFragment newFragment = PlayerDialog.newInstance(player, m_game, m_team, bGoalie);
        // This fragment implements PlayerDialogCallback and is set as the form's target.
        newFragment.setTargetFragment(this, 0);

        if(prev != null){
            ft.remove(prev);}

        ft.addToBackStack(null);
        newFragment.show(ft, "Player Dialog");

    }

    @Override
    public void playerDialogDone(Player _player, boolean bEdit) {

        // A null player changes nothing.
        if(_player != null){

            // Position G or K counts as a goalie, so the entry is wrapped in a new Goalie and goes
            // into the goalie list. An edit removes and then re-adds the entry instead of changing
            // it in place.
            if(_player.pos.contentEquals("G") || _player.pos.contentEquals("K")){
                //it's a goalie

                Goalie newGoalie = new Goalie(_player);

                if(bEdit)
                    m_team.removeGoalie(newGoalie);

                m_team.addGoalie(newGoalie);
                m_goalieListView.invalidateViews();

            }else{
                //it's a player

                if(bEdit)
                    m_team.removePlayer(_player);

                m_team.addPlayer(_player);
                m_playerListView.invalidateViews();

            }

        }

    }

    /**
     * The starting goalie is the goalie time-on event at period 1, second 0. A missing event or the
     * empty net counts as none. Returns false whenever the prompt is shown, even though its positive
     * button then completes the roster itself.
     */
    private boolean validateStartingRoster(){

        boolean bGood = true;

        TimeOnEvent starting = m_team.getGoalieTimeOnForPeriod(1,0);

        if(starting == null || starting.playerID.contentEquals(Constants.EMPTY_NET_ID)){

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("You have not selected a starting goalie.")
                    .setTitle("No Starting Goalie");
            builder.setPositiveButton("Empty Next", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // Records the empty net as the starter, then finishes the same way the Next
                    // button does.
                    createEmptyNetGoalie();

                    dismiss();
                    startingRosterCallback.startingRosterDone(m_team);
                }
            });

            // Back only closes the prompt; the roster dialog stays open with nothing changed.
            builder.setNegativeButton("Back", null);

            m_alertDialog = builder.create();
            m_alertDialog.show();

            bGood = false;
        }

        return bGood;
    }

    /**
     * Points the starting event at the empty net's ID, which validation treats as no goalie.
     */
    private void createEmptyNetGoalie(){

        m_team.getEmptyNetGoalie();
        setStartingGoalieID(Constants.EMPTY_NET_ID);

    }

    /**
     * Creates the goalie time-on event at period 1, second 0 on the team when
     * getGoalieTimeOnForPeriod finds none; otherwise only changes the player ID of the event it
     * finds.
     */
    private void setStartingGoalieID(String _ID){

        if(m_team.getGoalieTimeOnForPeriod(1, 0) == null){

            TimeOnEvent starting = new TimeOnEvent();
            starting.teamID = m_team.ID;
            starting.period = 1;
            starting.seconds = 0;
            starting.playerID = _ID;
            m_team.addTimeOn(starting);

        }else{

            TimeOnEvent starting = m_team.getGoalieTimeOnForPeriod(1, 0);
            starting.playerID = _ID;

        }

    }

    private void togglePlayerInGame(boolean bPutIn, Player player){

        if(bPutIn){

            // autoSetStarter runs only after the player actually went in, so a blocked player is
            // never marked a starter.
            if(putPlayerInGame(player)){
                autoSetStarter(player);
            }

        }else{
            // Taking a player out leaves its starting value unchanged.
            player.inGame = false;
        }

        m_playerListView.invalidateViews();
    }

    private void toggleGoalieInGame(boolean bPutIn, Goalie goalie){

        if(bPutIn){

            if(putPlayerInGame(goalie)){
                // A goalie put in while getStartingGoalie returns null becomes the starter and is
                // written into the period 1 event; goalies put in later go in as backups.
                if(m_team.getStartingGoalie() == null){
                    goalie.bStarting = true;
                    setStartingGoalieID(goalie.ID);
                }
            }

        }else{

            goalie.inGame = false;

            // When the starter is taken out, the first other goalie still in the game takes over.
            // The goalie being removed was already marked out above, so the loop cannot pick it
            // again.
            if(goalie.bStarting){

                goalie.bStarting = false;
                boolean bOtherGoalie = false;

                for (Goalie otherGoalie : m_team.goalies){
                    if(otherGoalie.inGame){

                        setStartingGoalieID(otherGoalie.ID);
                        otherGoalie.bStarting = true;
                        bOtherGoalie = true;

                        break;
                    }
                }

                // With no other goalie in the game, the first entry of goalieTimeOns is dropped,
                // and only when the list has entries.
                if(!bOtherGoalie && (m_team.goalieTimeOns.size() > 0)){

                    m_team.goalieTimeOns.remove(0);

                }
            }

        }

        m_goalieListView.invalidateViews();
    }

    private void autoSetStarter(Player player){

        // Only soccer uses starters here, and a player is marked while countOfStarters returns
        // less than 10. Example: with 9 starters the next player becomes the tenth; with 10 it
        // stays a substitute.
        if(m_game.league.sportType == League.SPORT_TYPE.SPORT_SOCCER){
            if(m_team.countOfStarters() < 10){
                player.starting = 1;
            }
        }
    }


    private class PlayerListAdapter extends ArrayAdapter<Player> {

        public PlayerListAdapter(){
            // Backed by the team's own players list, so changes made elsewhere in the dialog
            // appear after invalidateViews.
            super(getActivity(), R.layout.listview_starting_player, m_team.players);
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // Rows are recycled, so every field and listener below is reset for the current
            // player.
            if (view == null)
                view = getActivity().getLayoutInflater().inflate(R.layout.listview_starting_player, parent, false);

            final Player currentPlayer = m_team.players.get(position);

            TextView jersey = (TextView)view.findViewById(R.id.listStartingPlayerJersey);
            jersey.setText(currentPlayer.activeJersey);

            TextView lastName = (TextView)view.findViewById(R.id.listStartingPlayerLastName);
            lastName.setText(currentPlayer.getLastName());

            TextView firstName = (TextView)view.findViewById(R.id.listStartingPlayerFirstName);
            firstName.setText(currentPlayer.getFirstName());

            TextView pos = (TextView)view.findViewById(R.id.listStartingPlayerPos);
            pos.setText(currentPlayer.pos);


            TextView status = (TextView)view.findViewById(R.id.listStartingPlayerStatus);
            status.setText(currentPlayer.getTextStatus(getActivity()));

            final Button startingPlayerButton = (Button)view.findViewById(R.id.listStartingPlayerButton);

            // The starter toggle appears only for soccer and is enabled only while the player is
            // in the game.
            if(m_game.league.sportType == League.SPORT_TYPE.SPORT_SOCCER){
                startingPlayerButton.setVisibility(Button.VISIBLE);
            }else{
                startingPlayerButton.setVisibility(Button.GONE);
            }

            startingPlayerButton.setEnabled(currentPlayer.inGame);

            if(currentPlayer.starting > 0)
                startingPlayerButton.setText(getString(R.string.starter_text));
            else
                startingPlayerButton.setText(getString(R.string.sub_text));


            startingPlayerButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {


                    // The manual toggle switches between 0 and 1 without the ten-starter limit
                    // that autoSetStarter applies.
                    if(currentPlayer.starting > 0){
                        currentPlayer.starting = 0;
                        startingPlayerButton.setText(getString(R.string.sub_text));
                    }else{
                        currentPlayer.starting = 1;
                        startingPlayerButton.setText(getString(R.string.starter_text));
                    }


                }
            });


            CheckBox checkBox= (CheckBox)view.findViewById(R.id.listStartingPlayerCheck);
            // A non-focusable checkbox keeps the row itself able to receive the list's item
            // clicks.
            checkBox.setFocusable(false);

            //WARNING - this is important.  It keeps setChecked from firing the old listener.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(currentPlayer.inGame);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    togglePlayerInGame(b, currentPlayer);

                }
            });

            return view;

        }



    }

    private class GoalieListAdapter extends ArrayAdapter<Goalie> {

        public GoalieListAdapter(){
            // Backed by the team's goalies list; the row button picks the starter.
            super(getActivity(), R.layout.listview_starting_goalie, m_team.goalies);
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {


            if (view == null)
                view = getActivity().getLayoutInflater().inflate(R.layout.listview_starting_goalie, parent, false);


            final Goalie currentPlayer = m_team.goalies.get(position);


            TextView jersey = (TextView)view.findViewById(R.id.listStartingGoalieJersey);
            jersey.setText(currentPlayer.activeJersey);

            TextView lastName = (TextView)view.findViewById(R.id.listStartingGoalieLastName);
            lastName.setText(currentPlayer.getLastName());

            TextView firstName = (TextView)view.findViewById(R.id.listStartingGoalieFirstName);
            firstName.setText(currentPlayer.getFirstName());

            Button startingButton= (Button)view.findViewById(R.id.listStartingGoalieButton);

            // The label comes from the goalie's bStarting flag, not from the time-on event.
            if(currentPlayer.bStarting) {
                startingButton.setText("Starting");
            }else{
                startingButton.setText("backup");
            }

            startingButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Choosing a starter also puts the goalie in the game and passes the same
                    // checks. On success the team's old starter flag is cleared before this goalie
                    // is marked and written into the period 1, second 0 event.
                    if(putPlayerInGame(currentPlayer)){

                        m_team.removeStartingGoalieFlag();
                        currentPlayer.bStarting = true;

                        setStartingGoalieID(currentPlayer.ID);

                        m_goalieListView.invalidateViews();

                    }
                }
            });

            CheckBox checkBox= (CheckBox)view.findViewById(R.id.listStartingGoalieCheck);
            checkBox.setFocusable(false);

            //WARNING - this is important.  It keeps setChecked from firing the old listener.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(currentPlayer.inGame);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    toggleGoalieInGame(b, currentPlayer);

                }
            });

            return view;

        }



    }


}
