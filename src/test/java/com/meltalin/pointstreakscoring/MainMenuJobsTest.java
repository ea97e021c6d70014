/*
 * Drives the main menu jobs on a landscape tablet-sized screen: the first start, registration,
 * scorekeeper login and logout, the update check, the admin menu with its kiosk settings, and
 * start on boot. Each test first puts the terminal in a given state through AppRun, either
 * registered with a terminal ID or also logged in with a user name and password. It then clicks
 * the menu's buttons and reads the results from toasts, alert dialogs, button text and visibility,
 * saved preferences, and the activities and services Robolectric records as started or stopped.
 * The kiosk and boot tests also start KioskService and BootReceiver directly.
 */
package com.meltalin.pointstreakscoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 4 and 10 to 12: start, registration, login, logout, update, admin menu, boot. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MainMenuJobsTest {

    @Test
    public void startShowsTabsPagesAndLabels() {
        AppRun app = new AppRun();
        assertEquals(3, app.activity.getActionBar().getTabCount());
        assertEquals("Main Menu", app.activity.getActionBar().getTabAt(0).getText());
        assertTrue(app.text(R.id.lblVersion).contains("1.1Gb4"));
        assertTrue(app.text(R.id.lblDeviceInfo).contains("SDK"));
        assertNotNull(app.page(1));
        // Without a game the scoring tab keeps the main menu.
        app.activity.getActionBar().setSelectedNavigationItem(1);
        AppRun.idle();
        // The pager stays on page 0 even though tab 1 was selected.
        assertEquals(0, app.activity.mViewPager.getCurrentItem());
    }

    @Test
    public void registrationIsRefusedByTheLicenceServer() {
        AppRun app = new AppRun();
        // An unregistered terminal shows Register on the new game button instead of New Game.
        assertEquals("Register", app.buttonText(R.id.btnNewGame));
        ((EditText) app.dialogView("Login Screen", R.id.edtLoginUsername)).setText("rink");
        ((EditText) app.dialogView("Login Screen", R.id.edtLoginPassword)).setText("secret");
        app.click(app.dialogView("Login Screen", R.id.btnLoginDone));
        // The progress dialog shows first; the server's refusal replaces it.
        AppRun.waitFor(() -> "Initialization".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("not licensed"));
        // After the refusal isAppSetup is still false and the button still reads Register.
        assertFalse(new MeltalinPSI(app.activity).isAppSetup());
        assertEquals("Register", app.buttonText(R.id.btnNewGame));
    }

    @Test
    public void loginChecksFieldsAndPassword() {
        AppRun app = new AppRun();
        app.registered("1001");
        // A registered terminal with no one logged in opens the login dialog from the new game
        // button.
        app.click(R.id.btnNewGame);
        ((EditText) app.dialogView("Login Screen", R.id.edtLoginPassword)).setText("");
        app.click(app.dialogView("Login Screen", R.id.btnLoginDone));
        // An empty password gets a toast and a wrong one gets the Login Failed alert; after
        // either, no scorekeeper is logged in.
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        ((EditText) app.dialogView("Login Screen", R.id.edtLoginPassword)).setText("wrong");
        app.click(app.dialogView("Login Screen", R.id.btnLoginDone));
        assertEquals("Login Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(app.mainMenu().getTerminal().isScorekeeperLoggedIn());
    }

    @Test
    public void loginOpensWhenTheTerminalFileIsMissing() {
        AppRun app = new AppRun();
        // A MeltalinPSI holding a terminal ID and password is passed to loginAuthenticateSuccess
        // as if authentication had succeeded, with no terminal file saved for 1009.
        MeltalinPSI psi = new MeltalinPSI(app.activity);
        psi.terminalID = "1009";
        psi.terminalPassword = "terminal-password";
        app.dismissDialog("Login Screen");
        app.mainMenu().loginAuthenticateSuccess(psi);
        AppRun.settle();
        app.click(R.id.btnNewGame);
        // The login dialog still opens, with an empty user name field.
        assertEquals("", ((EditText) app.dialogView("Login Screen", R.id.edtLoginUsername)).getText().toString());
    }

    @Test
    public void scorekeeperLogsInAndOut() {
        AppRun app = new AppRun();
        app.registered("1002");
        app.login("keeper", "keeper1");
        // The welcome toast uses the user's title, and a scorekeeper sees logout and update but
        // not the admin menu.
        assertEquals("Welcome, Sam Keeper", ShadowToast.getTextOfLatestToast());
        assertEquals("New Game", app.buttonText(R.id.btnNewGame));
        assertTrue(app.visible(R.id.btnLogout));
        assertTrue(app.visible(R.id.btnUpdate));
        assertFalse(app.visible(R.id.btnAdminMenu));

        app.click(R.id.btnLogout);
        // The run's registration is in memory only, so the reloaded one asks to register again.
        assertFalse(app.buttonText(R.id.btnNewGame).equals("New Game"));
        assertFalse(app.visible(R.id.btnLogout));
        assertFalse(app.visible(R.id.btnMainMenuRestoreGame));
        // Logging out also drops the current game and hides the restore button.
        assertNull(app.activity.m_game);
    }

    @Test
    public void updateDownloadsTheNewerPackageAndStartsTheInstall() {
        AppRun app = new AppRun();
        app.registered("1001");
        // For terminal 1001 the update offer appears right after login; terminal 1002 in the next
        // test gets no offer.
        app.login("keeper", "keeper1");
        // After login the terminal's newer UpdateToVersion is offered.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Now?", shadowOf(offer).getTitle());
        AppRun.clickDialogButton(offer, DialogInterface.BUTTON_POSITIVE);
        // Accepting the offer downloads the package and then starts an install activity whose data
        // points to the file, which must be non-empty.
        AppRun.waitFor(() -> shadowOf(app.activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(app.activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void updateSaysTheVersionIsCurrent() {
        AppRun app = new AppRun();
        app.registered("1002");
        app.login("keeper", "keeper1");
        app.click(R.id.btnUpdate);
        // For terminal 1002 the update button only shows a toast.
        AppRun.waitFor(() -> "No update available at this time.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void adminMenuSavesKioskPrefsAndStartsTheService() {
        AppRun app = new AppRun();
        app.registered("1002");
        app.login("admin", "admin1");
        // Only the admin login shows the admin menu button here.
        assertTrue(app.visible(R.id.btnAdminMenu));
        app.click(R.id.btnAdminMenu);
        // Ticking both boxes turns on prevent exit and auto start.
        app.click(app.dialogView("admin_menu_dialog", R.id.checkAdminPreventExit));
        app.click(app.dialogView("admin_menu_dialog", R.id.checkAdminAutoStart));
        // The retained dialog's view is made again on rotation.
        app.recreate();
        // Done saves both preferences and, because prevent exit is on, starts KioskService.
        app.click(app.dialogView("admin_menu_dialog", R.id.btnAdminMenuDone));
        assertTrue(PrefUtils.isPreventExit(app.activity));
        assertTrue(PrefUtils.isForceStartup(app.activity));
        assertEquals(KioskService.class.getName(), shadowOf(app.activity).getNextStartedService().getComponent().getClassName());

        app.click(R.id.btnAdminMenu);
        // A second pass that unticks prevent exit saves it as false and stops the service.
        app.click(app.dialogView("admin_menu_dialog", R.id.checkAdminPreventExit));
        app.click(app.dialogView("admin_menu_dialog", R.id.btnAdminMenuDone));
        assertFalse(PrefUtils.isPreventExit(app.activity));
        assertEquals(KioskService.class.getName(), shadowOf(app.activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void kioskBringsTheAppBackOnHome() {
        Application context = RuntimeEnvironment.getApplication();
        // The preference is set before AppRun starts so that the activity sees it at start.
        PrefUtils.setPreventExit(true, context);
        // With prevent exit set, the app starts its kiosk service itself.
        AppRun app = new AppRun();
        assertEquals(KioskService.class.getName(), shadowOf(app.activity).getNextStartedService().getComponent().getClassName());

        // The service is built and started directly, apart from the one the activity asked for.
        KioskService service = Robolectric.buildService(KioskService.class).create().startCommand(0, 1).get();
        // Its polling thread finds no task of the app in front and starts it again.
        AppRun.waitFor(() -> shadowOf(service).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        // A close-system-dialogs broadcast with reason homekey brings MainActivity back again.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppRun.idle();
        assertEquals(MainActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        AppRun.idle();
        // At least three such broadcasts must be recorded, more than the two sent here.
        assertTrue(shadowOf(context).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(i.getAction())).count() >= 3);
        // Prevent exit is turned off and the service destroyed so that its polling does not run on
        // into later tests.
        PrefUtils.setPreventExit(false, context);
        service.onDestroy();
    }

    @Test
    public void bootStartsTheAppOnlyWithAutoStart() {
        Application context = RuntimeEnvironment.getApplication();
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Without the force-startup preference the boot broadcast starts nothing; once it is set,
        // the same broadcast starts MainActivity.
        assertNull(shadowOf(context).getNextStartedActivity());
        PrefUtils.setPrefForceStartup(true, context);
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(MainActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }
}
