/*
 * Keeps this app in front of the user while the prevent-exit preference is on. onStartCommand
 * registers a HomeWatcher, which relaunches MainActivity on Home and closes system dialogs on a
 * long press. It then starts a worker thread that disables the IgnoreThisLauncher component and
 * calls makeDefaultLauncher if another launcher is default. Every two seconds after that, the
 * thread checks whether another app's task is on top and then brings this app's task forward,
 * resets the launcher or relaunches the app. The loop ends when onDestroy clears running or the
 * preference is turned off, and the service then stops itself.
 */
package com.meltalin.pointstreakscoring;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class KioskService extends Service {

	private static final String TAG = KioskService.class.getSimpleName();
	private static final long INTERVAL = TimeUnit.SECONDS.toMillis(2); //2 second
	private static final long LONG_INTERVAL = TimeUnit.SECONDS.toMillis(20); //20 second
	/**
	 * ctx and theThread are set in onStartCommand, and the worker thread and home listener read
	 * ctx, so both rely on that call having run.
	 */
	private Thread theThread = null;
	private Context ctx = null;
	/**
	 * Cleared in onDestroy, so the polling loop exits after its current sleep.
	 */
	private boolean running = false;

	
	private HomeWatcher mHomeWatcher;
	/**
	 * Lets restoreApp reset the default launcher once per service instance; later calls go
	 * straight to the task search.
	 */
	private boolean bResetDefaultLauncherOnce = false;
	
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		
		Log.i(TAG, "Stopping service 'KioskService'");
		
		running = false;
		mHomeWatcher.stopWatch();
		super.onDestroy();
	}
	/**Makes this app the default launcher while exit is prevented, otherwise clears it as default.
	 * @param context
	 */
	public static boolean checkDefaultHomeLauncher(Context context) {
		// Returns true only right after calling makeDefaultLauncher. When exit is allowed, this
		// app's preferred-home entry is cleared instead and false is returned.
		if(PrefUtils.isPreventExit(context)) {
			if(isAnotherLauncherDefault(context)) {
				makeDefaultLauncher(context);

				return true;
			}	
		} else {
			if(isMyLauncherDefault(context))
				context.getPackageManager().clearPackagePreferredActivities(context.getPackageName());
		}
		return false;
	}

	public static boolean isMyLauncherDefault(Context context) {
		boolean bMyLauncher = false;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);

		List<IntentFilter> filters = new ArrayList<IntentFilter>();
		filters.add(filter);

		String myPackage = context.getPackageName();

		List<ComponentName> activities = new ArrayList<ComponentName>();
		PackageManager packageManager = context.getPackageManager();

		packageManager.getPreferredActivities(filters, activities, null);



		for (ComponentName activity : activities) {
			if (myPackage.equals(activity.getPackageName()) || myPackage.equals(IgnoreThisLauncher.class.getPackage().getName())) {
				bMyLauncher = true;
				break;
			}
		}
		
		return bMyLauncher;
	}


	public static boolean isAnotherLauncherDefault(Context context) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);

		List<IntentFilter> filters = new ArrayList<IntentFilter>();
		filters.add(filter);

		String myPackage = context.getPackageName();

		List<ComponentName> activities = new ArrayList<ComponentName>();
		PackageManager packageManager = context.getPackageManager();

		packageManager.getPreferredActivities(filters, activities, null);

		int nNumLaunchers = 0;
		// Returns false as soon as any preferred Home activity belongs to this package, and true
		// only if there is at least one and none is ours; with no preferred launcher at all it
		// returns false.
		for (ComponentName activity : activities) {

			nNumLaunchers++;
			
			if (myPackage.equals(activity.getPackageName())) {
				
				return false;
			}
		}

		return nNumLaunchers > 0;
	}
	public static void makeDefaultLauncher(Context context) {
		
			resetDefaultLauncher(context);
		}


	/**
	 * The Home intent is sent while IgnoreThisLauncher is enabled, between the two
	 * setComponentEnabledSetting calls. NEW_TASK is set because the context may be the service
	 * rather than an activity.
	 */
	private static void resetDefaultLauncher(Context mContext) {
			PackageManager pm = mContext.getPackageManager();
			ComponentName mockupComponent = new ComponentName(IgnoreThisLauncher.class.getPackage().getName(),
							IgnoreThisLauncher.class.getName());
			pm.setComponentEnabledSetting(mockupComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(startMain);
			pm.setComponentEnabledSetting(mockupComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		}
	/**Disables the fake launcher component.
	 * @param context
	 */
	public static void doubleHideFakeLauncher(Context context) {
	    PackageManager packageManager = context.getPackageManager();
	    ComponentName componentName = new ComponentName(context, IgnoreThisLauncher.class);

	    packageManager.setComponentEnabledSetting(componentName,
	            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
	            PackageManager.DONT_KILL_APP);
	}

	/**
	 * Pressing Home while exit is prevented relaunches MainActivity.
	 */
	private void stopHomeButton() {
		restartApp();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.i(TAG, "Starting service 'KioskService'");

		// Already running: its home watcher and polling thread carry on.
		if (running)
			return Service.START_NOT_STICKY;
		running = true;
		ctx = this;
		
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {

			@Override
			public void onHomePressed() {
				if(PrefUtils.isPreventExit(ctx)) {
					stopHomeButton();					
					}
			}

			@Override
			public void onHomeLongPressed() {
				if(PrefUtils.isPreventExit(ctx)) {
					// Closes the system dialogs opened by a long press of Home.
					Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
					sendBroadcast(closeDialog);
				}
			}
		});
		mHomeWatcher.startWatch();
		
		
		theThread = new Thread(new Runnable() {

			@Override
			public void run() {
							doubleHideFakeLauncher(ctx);
							
							// After switching the default launcher, waits LONG_INTERVAL (20
							// seconds) before polling; an interrupt only cuts the wait short and
							// is logged.
							if(checkDefaultHomeLauncher(ctx)) {
								try 
								{
									Thread.sleep(LONG_INTERVAL);
								} 
								catch (InterruptedException e) {
									Log.i(TAG, "Thread interrupted: 'KioskService'");
								}
							}
							
							// Both loop conditions are checked after each INTERVAL sleep, so
							// turning the preference off or destroying the service ends polling
							// within about two seconds.
							do {
							handleKioskMode();
							Log.v(TAG, "Thread running 'KioskService' ID: " + this.toString());
							try {
								Thread.sleep(INTERVAL);
							} catch (InterruptedException e) {
								Log.i(TAG, "Thread interrupted: 'KioskService'");
							}
							
							
							} while (running && PrefUtils.isPreventExit(ctx));
							
								// Runs whenever the loop exits, including when the preference was
								// turned off.
								KioskService.this.stopSelf();
	            }	
		});
		
		// With the preference off, no thread runs and only the home watcher stays registered.
		if(PrefUtils.isPreventExit(ctx))
			theThread.start();
		return Service.START_NOT_STICKY;
		}

	private void handleKioskMode() {
		//	check if app - if not, bring back or restart
		if(isInBackground()){
			//	RestoreApp if is in background
			if(!restoreApp()) { // Try to restore it
				// If it wasn't possible, restart the app
				restartApp();
			}
		}	
	}

	private boolean isInBackground() {
		ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the topmost task; an empty result counts as being in the background.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		if (taskInfo.isEmpty())
			return true;
		ComponentName componentInfo = taskInfo.get(0).topActivity;

		if(componentInfo.getPackageName().equals(ctx.getApplicationContext().getPackageName())){
			return false;
		};
		return true;
	}

	private boolean restoreApp() {
		
		// Reset the default launcher once if another launcher has taken over
		
		if(!isAnotherLauncherDefault(ctx) || bResetDefaultLauncherOnce) {
			ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

			// Searches every running task for one whose top activity is from this package and
			// brings it forward with the home screen; returning false leads handleKioskMode to
			// restartApp.
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
			for (ActivityManager.RunningTaskInfo task : taskInfo) {
				ComponentName componentInfo = task.topActivity;
				if(componentInfo.getPackageName().equals(ctx.getApplicationContext().getPackageName())) {
					am.moveTaskToFront(task.id, ActivityManager.MOVE_TASK_WITH_HOME);
					return true;
				}
			}

			return false;
		}
		else {
			// The first time another launcher is default, the launcher is reset instead, and true
			// is returned so the app is not also restarted.
			bResetDefaultLauncherOnce = true;
			makeDefaultLauncher(ctx);
			return true;
		}
	}
	
	private void restartApp() {
		Intent i = new Intent(ctx, MainActivity.class);
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(i);
	}

	
}
