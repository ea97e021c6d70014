/*
 * Shows a game's home and away shootout attempts in two lists with per-side attempt and goal
 * counts, and lets the user add, edit and delete attempts and then close the shootout. The lists
 * are the game's own homeShootoutAttempts and awayShootoutAttempts, which the adapters wrap
 * directly, so every change is made on the game and then shown by rebuilding the adapter and
 * recounting. Adding and editing go through ShootoutAttemptDialog, which has this fragment as its
 * target and calls back through ShootoutAttemptDialogCallback. This fragment in turn reports to
 * its own target fragment through ShootoutDialogCallback, so a target must be set before onCreate
 * runs.
 */
package com.meltalin.pointstreakscoring;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ShootoutDialog#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShootoutDialog extends DialogFragment implements ShootoutAttemptDialogCallback
{
    /**
     * The game whose shootout attempt lists are shown and changed in place by every action in this
     * dialog.
     */
    private Game m_game;
    private Terminal m_terminal;

    /**
     * Taken from the target fragment in onCreate; it is told when an attempt is added or edited,
     * and when the dialog closes.
     */
    private ShootoutDialogCallback shootoutDialogCallback;

    private ListView m_homeListView;
    private ListView m_awayListView;

    /**
     * Each header list view shows one grey row built from m_headerListOfOne, above the matching
     * attempt list.
     */
    private ListView m_homeHeaderView;
    private ListView m_awayHeaderView;

    /**
     * Holds one blank attempt so that each header list has exactly one row, drawn with the same
     * row layout as the attempt rows.
     */
    private List<ShootoutAttempt> m_headerListOfOne;

    private TextView m_txtHomeAttempts, m_txtAwayAttempts;
    private TextView m_txtHomeGoals, m_txtAwayGoals;

    /**
     * Keeps the last alert shown, either the completion question or a delete confirmation, so
     * onDestroyView can dismiss it with the view.
     */
    private AlertDialog m_alertDialog;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ShootoutDialog.
     */
    static ShootoutDialog newInstance(Game _game, Terminal _terminal) {
        // Game and terminal are set as fields, not arguments; setRetainInstance in onCreate keeps
        // them when the view is rebuilt.
        ShootoutDialog fragment = new ShootoutDialog();
        fragment.setGame(_game);
        fragment.setTerminal(_terminal);
        return fragment;
    }

    public ShootoutDialog() {
        // Required empty public constructor
    }

    public void setGame(Game _game) { m_game = _game; }

    public void setTerminal(Terminal _terminal) { m_terminal = _terminal; }

    @Override
    public void onDestroyView() {
        // While the instance is retained, clearing the dismiss message stops the dialog from being
        // closed just because its view is destroyed.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        // See if we need to dismiss the alert dialog
        if (m_alertDialog != null)
            m_alertDialog.dismiss();

        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps m_game and the callback across configuration changes, since
        // they are never written to the fragment's arguments.
        setRetainInstance(true);

        try {
            // A null target passes this cast, so the exception is raised only when a target of the
            // wrong type was set.
            shootoutDialogCallback = (ShootoutDialogCallback) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement ShootoutDialogCallback interface");
        }

        setStyle(DialogFragment.STYLE_NO_TITLE, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_shootout_dialog, container, false);

        // Load List View from XML
        m_homeListView = (ListView) v.findViewById(R.id.listShootoutHome);
        m_homeHeaderView = (ListView) v.findViewById(R.id.listShootoutHomeHeader);
        // Runs after m_homeListView is found, because the adapter is set on that view.
        populateAttempts(true);
        m_homeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the game's list directly because the adapter wraps that
                // same list, so row order equals list order.
                showEditShootoutAttemptDialog(true, m_game.homeShootoutAttempts.get(position));
            }
        });

        m_homeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });

        m_awayListView = (ListView) v.findViewById(R.id.listShootoutAway);
        m_awayHeaderView = (ListView) v.findViewById(R.id.listShootoutAwayHeader);
        populateAttempts(false);
        // The one-item header list must exist before populateHeaders, because the header adapter's
        // constructor reads it.
        ShootoutAttempt headerAttempt = new ShootoutAttempt();
        m_headerListOfOne = new ArrayList<>();
        m_headerListOfOne.add(headerAttempt);
        populateHeaders();
        m_awayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showEditShootoutAttemptDialog(false, m_game.awayShootoutAttempts.get(position));
            }
        });

        m_awayListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });

        m_txtHomeAttempts = (TextView) v.findViewById(R.id.txtShootoutHomeAttempts);
        m_txtAwayAttempts = (TextView) v.findViewById(R.id.txtShootoutAwayAttempts);
        m_txtHomeGoals = (TextView) v.findViewById(R.id.txtShootoutHomeGoals);
        m_txtAwayGoals = (TextView) v.findViewById(R.id.txtShootoutAwayGoals);
        // The four count views must be found before this first update, which writes into them.
        updateShootoutStats();

        // Home section tap
        View homeView = v.findViewById(R.id.viewShootoutHome);
        homeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere in the home section opens a new home attempt, the same as the
                // add button.
                showAttemptDialog(true);
            }
        });

        // Away section tap
        View awayView = v.findViewById(R.id.viewShootoutAway);
        awayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttemptDialog(false);
            }
        });

        // Add home attempt
        Button btnAddHome = (Button) v.findViewById(R.id.btnShootoutAddHomeAttempt);
        btnAddHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttemptDialog(true);
            }
        });

        // Add away attempt
        Button btnAddAway = (Button) v.findViewById(R.id.btnShootoutAddAwayAttempt);
        btnAddAway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttemptDialog(false);
            }
        });

        Button btnDone = (Button) v.findViewById(R.id.btnShootoutDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With at least one attempt on either side the user is asked whether the shootout
                // is over; with none the No path runs at once.
                if (m_game.homeShootoutAttempts.size() > 0 || m_game.awayShootoutAttempts.size() > 0) {
                    // Check if the shootout is complete
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setMessage("Is the shootout complete?");
                    builder.setTitle("Shootout Complete?");

                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No calls removeShootoutGoal on the game, while Yes calls
                            // determineGameWinningShootoutGoal; both then close this dialog and
                            // notify the caller.
                            m_game.removeShootoutGoal();
                            dismiss();  // Close the fragment
                            shootoutDialogCallback.shootoutDone();
                        }
                    });

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            m_game.determineGameWinningShootoutGoal();
                            dismiss();  // Close the fragment
                            shootoutDialogCallback.shootoutDone();
                        }
                    });

                    // Stored so that onDestroyView can dismiss the question if the view goes away
                    // while it is open.
                    m_alertDialog = builder.create();
                    m_alertDialog.show();
                }
                else {
                    // No attempts recorded
                    m_game.removeShootoutGoal();
                    dismiss();  // Close the fragment
                    shootoutDialogCallback.shootoutDone();
                }
            }
        });
        return v;
    }

    /**
     * Attempt counts are list sizes, so three home attempts show "3"; goal counts come from the
     * game's own counting methods.
     */
    private void updateShootoutStats() {
        m_txtHomeAttempts.setText(Integer.toString(m_game.homeShootoutAttempts.size()));
        m_txtAwayAttempts.setText(Integer.toString(m_game.awayShootoutAttempts.size()));
        m_txtHomeGoals.setText(Integer.toString(m_game.countOfHomeShootoutGoals()));
        m_txtAwayGoals.setText(Integer.toString(m_game.countOfAwayShootoutGoals()));
    }

    /**
     * A new adapter is built on each call and bound to the list view, which redraws the rows from
     * the current contents of the game's list.
     */
    private void populateAttempts(boolean bHome) {
        ShootoutListAdapter adapter = new ShootoutListAdapter(bHome);
        if (bHome)
            m_homeListView.setAdapter(adapter);
        else
            m_awayListView.setAdapter(adapter);
    }

    private void populateHeaders() {
        // One adapter instance serves both header list views, so both show the same single grey
        // row.
        ShootoutHeaderListHeaderAdapter adapter = new ShootoutHeaderListHeaderAdapter();

        // Home
        m_homeHeaderView.setAdapter(adapter);

        // Away
        m_awayHeaderView.setAdapter(adapter);
    }

    /**
     * Rows are read from the game's list for their side by position, and each row gets its own
     * delete button and confirmation.
     */
    private class ShootoutListAdapter extends ArrayAdapter<ShootoutAttempt> {
        boolean m_bHome;

        ShootoutListAdapter(boolean bHome) {
            // ArrayAdapter keeps a reference to the list it is given, so the adapter and the game
            // share one list rather than a copy.
            super(getActivity(), R.layout.listview_shootout, bHome ? m_game.homeShootoutAttempts : m_game.awayShootoutAttempts);
            m_bHome = bHome;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // A recycled row is reused, and every field is set again below so it never shows an
            // earlier attempt's data.
            if (view == null)
                view = getActivity().getLayoutInflater().inflate(R.layout.listview_shootout, parent, false);

            // Current attempt
            ShootoutAttempt currentAttempt;
            if (m_bHome)
                currentAttempt = m_game.homeShootoutAttempts.get(position);
            else
                currentAttempt = m_game.awayShootoutAttempts.get(position);

            // Player
            Player currentPlayer;
            // The shooter is looked up on the side's own team, matching the team the attempt was
            // recorded for.
            if (m_bHome)
                currentPlayer = m_game.homeTeam.getAnyPlayerByID(currentAttempt.playerID);
            else
                currentPlayer = m_game.awayTeam.getAnyPlayerByID(currentAttempt.playerID);

            // Jersey Selector
            TextView jersey = (TextView) view.findViewById(R.id.listShootoutJersey);
            jersey.setText(currentPlayer.activeJersey);
            jersey.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });

            // Player Name
            TextView playerName = (TextView) view.findViewById(R.id.listShootoutPlayer);
            playerName.setText(currentPlayer.name);

            // Scored
            TextView textViewScored = (TextView) view.findViewById(R.id.listShootoutScored);
            // A scored value of 1 shows "Yes" and 0 shows "No"; any positive value counts as
            // scored.
            textViewScored.setText(currentAttempt.scored > 0 ? "Yes" : "No");

            // Delete Button
            Button buttonDelete = (Button) view.findViewById(R.id.listShootoutButtonDelete);
            // Final copies let the anonymous click listener capture this row's player and attempt.
            final Player player = currentPlayer;
            final ShootoutAttempt attempt = currentAttempt;
            buttonDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Show alert
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    String str = player.name + "'s attempt will be removed from the shootout.";
                    builder.setMessage(str);
                    builder.setTitle("Delete Attempt?");

                    builder.setNegativeButton("No", null);

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After the game removes the attempt, both sides are rebuilt and the
                            // counts refreshed, and the game is marked dirty.
                            m_game.deleteShootoutAttempt(attempt);
                            m_game.dirty = true;
                            populateAttempts(true);
                            populateAttempts(false);
                            updateShootoutStats();
                        }
                    });

                    m_alertDialog = builder.create();
                    m_alertDialog.show();
                }
            });

            return view;
        }
    }

    /**
     * Draws the header row: it inflates the attempt row layout, sets no text, hides the delete
     * button and paints the row light grey.
     */
    private class ShootoutHeaderListHeaderAdapter extends ArrayAdapter<ShootoutAttempt>
    {
        public ShootoutHeaderListHeaderAdapter() {
            super(getActivity(), R.layout.listview_shootout, m_headerListOfOne);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null)
                view = getActivity().getLayoutInflater().inflate(R.layout.listview_shootout, parent, false);

            // Hide out the delete button
            Button buttonDelete = (Button) view.findViewById(R.id.listShootoutButtonDelete);
            // INVISIBLE keeps the button's space, so the header row keeps the same column layout
            // as an attempt row.
            buttonDelete.setVisibility(View.INVISIBLE);

            // Update background color
            view.setBackgroundColor(Color.LTGRAY);

            return view;
        }
    }

    /**
     * Opens a blank attempt dialog for one side, removing any open "shootout_attempt" fragment in
     * the same transaction before showing the new one.
     */
    private void showAttemptDialog(boolean bHome) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("shootout_attempt");

        Team team = bHome ? m_game.homeTeam : m_game.awayTeam;

        // Create and show the dialog.
        ShootoutAttemptDialog newFragment = ShootoutAttemptDialog.newInstance(m_game, team);
        // The target must be set before show, because the attempt dialog casts its target to the
        // callback in onCreate.
        newFragment.setTargetFragment(this, 0);
        if (prev != null)
            ft.remove(prev);
        // Adding to the back stack lets the Back key undo this transaction and close the attempt
        // dialog.
        ft.addToBackStack(null);

        // Show the dialog.
        newFragment.show(ft, "shootout_attempt");
    }

    /**
     * Passes the existing attempt object, so the attempt dialog changes it in place and nothing is
     * added to the list on return.
     */
    private void showEditShootoutAttemptDialog(boolean bHome, ShootoutAttempt attempt) {
        Team team = bHome ? m_game.homeTeam : m_game.awayTeam;

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("shootout_attempt");

        ShootoutAttemptDialog newFragment = ShootoutAttemptDialog.newInstance(m_game, team, attempt);
        newFragment.setTargetFragment(this, 0);
        if (prev != null)
            ft.remove(prev);
        ft.addToBackStack(null);

        // Show the dialog.
        newFragment.show(ft, "shootout_attempt");
    }

    // ShootoutAttemptDialogCallback implementation
    @Override
    public void shootoutAttemptAdded(ShootoutAttempt attempt, Team team) {
        // The shooter's team is compared with the home team's ID to pick the list; any other team
        // goes to the away list.
        m_game.dirty = true;
        if (team.ID.contentEquals(m_game.homeTeam.ID)) {
            m_game.homeShootoutAttempts.add(attempt);
            populateAttempts(true);
        }
        else {
            m_game.awayShootoutAttempts.add(attempt);
            populateAttempts(false);
        }

        updateShootoutStats();
        saveGame();
    }

    @Override
    public void shootoutAttemptEdited(ShootoutAttempt attempt, Team team) {
        // The attempt is already in its list and was changed in place, so only that side's rows
        // and the counts need redrawing.
        m_game.dirty = true;
        if (team.ID.contentEquals(m_game.homeTeam.ID))
            populateAttempts(true);
        else
            populateAttempts(false);

        updateShootoutStats();
        saveGame();
    }

    /**
     * Saving only notifies the target fragment, through shootoutAttemptAdded, after both adds and
     * edits.
     */
    private void saveGame() {
        // Notify the calling fragment
        shootoutDialogCallback.shootoutAttemptAdded();
    }
}
