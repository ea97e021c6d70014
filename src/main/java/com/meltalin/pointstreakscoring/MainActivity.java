/*
 * Hosts three pages in a SwipeViewPager, moved both by action-bar tabs and by swipes, with each
 * side mirroring the other's selection. The activity holds the current Game and Terminal and,
 * through MainMenuCallback, pushes them into whichever page fragments already exist, found by
 * their pager tag. Tab selection keeps pages 1 and 2 out of reach while no game is set.
 */
package com.meltalin.pointstreakscoring;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * The app's start: an action bar with three tabs over a pager holding the main menu, the scoring
 * page and the complete-game page. Games made or restored in the main menu are handed on to the
 * other two pages.
 */
public class MainActivity extends Activity implements ActionBar.TabListener, MainMenuCallback {

    /**
     * Set to the application context in every onCreate, so getAppContext returns null until the
     * first activity has been created.
     */
    private static Context m_appContext;

    /**
     * Null before any game is made or restored and after logout; both the tab guard and page
     * construction read it.
     */
    Game m_game;
    SwipeViewPager mViewPager;
    private Terminal m_terminal;

    public static Context getAppContext() {
        return m_appContext;
    }

    /**
     * The tag under which the pager adds page index, as FragmentPagerAdapter names them.
     */
    public static String makeFragmentName(int viewId, int index) {
        // Must match the tag instantiateItem adds, because findPage and the tests look pages up by
        // it; with a pager id of 7, page 2 is "android:switcher:7:2".
        return "android:switcher:" + viewId + ":" + index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_appContext = getApplicationContext();
        setContentView(R.layout.activity_main);

        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
        mViewPager = (SwipeViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(sectionsPagerAdapter);
        // A swipe selects the matching tab, which runs onTabSelected again; the guard there can
        // send the pager back to the menu.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });
        for (int i = 0; i < sectionsPagerAdapter.getCount(); i++) {
            // Adding the first tab selects it, so onTabSelected runs for position 0 during
            // onCreate, before any game exists.
            actionBar.addTab(actionBar.newTab().setText(sectionsPagerAdapter.getPageTitle(i)).setTabListener(this));
        }

        if (PrefUtils.isPreventExit(this))
            startService(new Intent(this, KioskService.class));
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // The scoring and complete-game pages need a game; without one the main menu stays.
        if (m_game == null && tab.getPosition() > 0) {
            // Posted so the reselection runs after this callback returns, outside the tab change
            // still under way.
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    getActionBar().setSelectedNavigationItem(0);
                }
            });
            return;
        }
        // The main menu's buttons follow the current game, whose file may have been saved since.
        if (tab.getPosition() == 0 && findPage(0) != null)
            ((MainMenuFragment) findPage(0)).setGame(m_game);
        mViewPager.setCurrentItem(tab.getPosition(), false);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    /**
     * Returns null for a page the pager has not built yet, so every caller checks for null before
     * casting.
     */
    private Fragment findPage(int index) {
        return getFragmentManager().findFragmentByTag(makeFragmentName(mViewPager.getId(), index));
    }

    @Override
    public void mainMenuGameCreated(Game game, Terminal terminal) {
        m_game = game;
        m_terminal = terminal;
        // Pages not built yet are skipped here; when the pager first builds page 2, getItem hands
        // it m_game and m_terminal.
        ScoreGameFragment scoreGameFragment = (ScoreGameFragment) findPage(1);
        if (scoreGameFragment != null)
            scoreGameFragment.setGame(game, terminal);
        CompleteGameFragment completeGameFragment = (CompleteGameFragment) findPage(2);
        if (completeGameFragment != null) {
            completeGameFragment.setGame(game);
            completeGameFragment.setTerminal(terminal);
        }
        // m_game is set before this, so the guard in onTabSelected lets tab 1 through.
        getActionBar().setSelectedNavigationItem(1);
    }

    @Override
    public void mainMenuGameRestored(Game game, Terminal terminal) {
        mainMenuGameCreated(game, terminal);
    }

    @Override
    public void mainMenuLogin(Terminal terminal) {
        // Only the terminal changes; the game and the selected page stay as they are.
        m_terminal = terminal;
        ScoreGameFragment scoreGameFragment = (ScoreGameFragment) findPage(1);
        if (scoreGameFragment != null)
            scoreGameFragment.setTerminal(terminal);
        CompleteGameFragment completeGameFragment = (CompleteGameFragment) findPage(2);
        if (completeGameFragment != null)
            completeGameFragment.setTerminal(terminal);
    }

    @Override
    public void mainMenuLogout() {
        // The game is cleared before tab 0 is selected, so any later tap on tab 1 or 2 is sent
        // back; the terminal is kept.
        m_game = null;
        ScoreGameFragment scoreGameFragment = (ScoreGameFragment) findPage(1);
        if (scoreGameFragment != null)
            scoreGameFragment.stopGame();
        CompleteGameFragment completeGameFragment = (CompleteGameFragment) findPage(2);
        if (completeGameFragment != null)
            completeGameFragment.setGame(null);
        getActionBar().setSelectedNavigationItem(0);
    }

    /**
     * Pager adapter for android.app.Fragment pages: each page is added once under
     * makeFragmentName, then detached and attached as the pager moves.
     */
    private class SectionsPagerAdapter extends PagerAdapter {
        private final FragmentManager m_fragmentManager;
        /**
         * One transaction spans a pager update: instantiateItem and destroyItem open it when
         * needed and finishUpdate commits it, so all page changes of one update land together.
         */
        private FragmentTransaction m_transaction;

        SectionsPagerAdapter(FragmentManager fragmentManager) {
            m_fragmentManager = fragmentManager;
        }

        private Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Runs only when no fragment with the page's tag exists; a detached or
                    // restored page is attached again instead, so its constructor arguments are
                    // not rebuilt.
                    return MainMenuFragment.newInstance(1, new MeltalinPSI(MainActivity.this));
                case 1:
                    return ProductScoreGameFragment.newInstance(2);
                default:
                    return CompleteGameFragment.newInstance(3, m_game, m_terminal);
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.title_section1);
                case 1:
                    return getString(R.string.title_section2);
                default:
                    return getString(R.string.title_section3);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (m_transaction == null)
                m_transaction = m_fragmentManager.beginTransaction();
            String name = makeFragmentName(container.getId(), position);
            Fragment fragment = m_fragmentManager.findFragmentByTag(name);
            if (fragment != null) {
                m_transaction.attach(fragment);
            } else {
                fragment = getItem(position);
                m_transaction.add(container.getId(), fragment, name);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (m_transaction == null)
                m_transaction = m_fragmentManager.beginTransaction();
            m_transaction.detach((Fragment) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (m_transaction != null) {
                // commitAllowingStateLoss lets the pager update after state is saved, at the cost
                // of that change being lost if the activity is restored.
                // executePendingTransactions makes the fragments' views exist before the pager
                // calls isViewFromObject.
                m_transaction.commitAllowingStateLoss();
                m_transaction = null;
                m_fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches only after the transaction has run and the fragment has made its view;
            // before that getView is null.
            return ((Fragment) object).getView() == view;
        }
    }
}
