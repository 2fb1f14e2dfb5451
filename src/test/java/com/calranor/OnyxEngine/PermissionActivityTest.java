/*
 * Drives PermissionActivity under Robolectric through each path of its two permission sets: the
 * optional set under request code 1, then the essential set under code 0. Each test grants
 * permissions or sets rationale flags first, then launches, because the checks run as soon as
 * setup() brings the activity up. Each step after that clicks a dialog button by its title or
 * answers the one pending request. answer and interrupt consume that request and feed a result
 * back as Android would, idling the main looper so the activity's reaction runs before the next
 * step. gameStarted decides the outcome by looking for a started OnyxActivity.
 */
package com.calranor.OnyxEngine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Launches PermissionActivity from the manifest's launcher entry and answers its permission
 * requests as Android does.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest
{
	/**
	 * Same sets, in the same order, as in AppPermission; answer compares the requested names with
	 * assertArrayEquals, so the order matters.
	 */
	private static final String[] ESSENTIAL = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS };
	private static final String[] ADDITIONAL = { Manifest.permission.READ_PHONE_STATE };
	
	private ActivityController<PermissionActivity> m_controller;
	private PermissionActivity m_activity;
	
	private void launch()
	{
		// The intent is limited to the app's own package, and the two asserts require exactly one
		// launcher entry, which must be PermissionActivity. setup() runs create, start and resume,
		// so anything granted before launch is already seen.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		assertEquals(1, launchers.size());
		assertEquals(PermissionActivity.class.getName(), launchers.get(0).activityInfo.name);
		m_controller = Robolectric.buildActivity(PermissionActivity.class, main).setup();
		m_activity = m_controller.get();
	}
	
	private void grant(String... permissions)
	{
		// A grant on the shadow application makes later checkSelfPermission calls report the
		// permission as granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
	}
	
	/** Marks each permission as denied with a rationale to show, that is, not refused for good. */
	private void rationale(String... permissions)
	{
		for(String permission : permissions)
		{
			// Without this flag a denial counts as refused for good, which is the case
			// optionalSetRefusedForGoodOnlyContinues tests by leaving it unset.
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
		}
	}
	
	private AlertDialog dialog()
	{
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}
	
	private void click(String title, int button)
	{
		AlertDialog dialog = dialog();
		// Matching the button text catches a dialog of the wrong kind. Idling afterwards runs the
		// work the click posts, such as the next permission request.
		assertEquals(title, dialog.getButton(button).getText().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/** Answers the open request, which must be for exactly the given permissions under the given code. */
	private void answer(int requestCode, String[] permissions, int... results)
	{
		// Robolectric records requestPermissions as a started activity for result; taking it here
		// consumes it, so each request is answered once and assertNoRequest can see that none is
		// left.
		ShadowActivity.IntentForResult request = shadowOf(m_activity).getNextStartedActivityForResult();
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.intent.getAction());
		assertEquals(requestCode, shadowOf(m_activity).getLastRequestedPermission().requestCode);
		assertArrayEquals(permissions, request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
		for(int i = 0; i < permissions.length; ++i)
		{
			if( results[i] == PackageManager.PERMISSION_GRANTED )
			{
				grant(permissions[i]);
			}
		}
		Intent data = new Intent()
			.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
			.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		shadowOf(m_activity).receiveResult(request.intent, Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/** Ends the open request as an interrupted one: Android then delivers empty arrays. */
	private void interrupt(int requestCode)
	{
		assertEquals(requestCode, shadowOf(m_activity).getLastRequestedPermission().requestCode);
		// A cancelled result with no data reaches the activity as empty name and result arrays.
		shadowOf(m_activity).receiveResult(shadowOf(m_activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	private void answerAll(int requestCode, String[] permissions, int result)
	{
		int[] results = new int[permissions.length];
		Arrays.fill(results, result);
		answer(requestCode, permissions, results);
	}
	
	private void assertNoRequest()
	{
		assertNull(shadowOf(m_activity).getNextStartedActivityForResult());
	}
	
	/** Lets the launch delay pass, then gives the waiting thread time to start the game. */
	private boolean gameStarted() throws InterruptedException
	{
		// Two seconds on the main looper cover the launch delay. Polling then allows up to 20 ×
		// 100 ms for the waiting thread, which runs off the looper. Draining the started
		// activities means a later call sees only newer starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		for(int i = 0; i < 20 && !m_activity.isFinishing(); ++i)
		{
			Thread.sleep(100);
		}
		Intent started;
		while( (started = shadowOf(m_activity).getNextStartedActivity()) != null )
		{
			if( started.getComponent() != null && OnyxActivity.class.getName().equals(started.getComponent().getClassName()) )
			{
				assertTrue(m_activity.isFinishing());
				return true;
			}
		}
		return false;
	}
	
	/**
	 * With the essential set granted, neither the dialog nor any request appears, so the optional
	 * set is not asked for either.
	 */
	@Test
	public void launchWithEssentialPermissionsGrantedStartsTheGame() throws InterruptedException
	{
		grant(ESSENTIAL);
		launch();
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertNoRequest();
		assertTrue(gameStarted());
	}
	
	/**
	 * With nothing granted, Continue leads to the optional request first and the essential one
	 * second.
	 */
	@Test
	public void firstLaunchAsksOptionalThenEssentialSet() throws InterruptedException
	{
		launch();
		click("Continue", AlertDialog.BUTTON_POSITIVE);
		answerAll(1, ADDITIONAL, PackageManager.PERMISSION_GRANTED);
		answerAll(0, ESSENTIAL, PackageManager.PERMISSION_GRANTED);
		assertTrue(gameStarted());
	}
	
	/**
	 * An optional set that is already granted is skipped, and a denial of the essential set with
	 * no rationale ends on the Settings dialog.
	 */
	@Test
	public void continueWithOptionalSetGrantedAsksEssentialSetAtOnce()
	{
		grant(ADDITIONAL);
		launch();
		click("Continue", AlertDialog.BUTTON_POSITIVE);
		answerAll(0, ESSENTIAL, PackageManager.PERMISSION_DENIED);
		assertEquals("Settings", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}
	
	/**
	 * With a rationale, Retry asks for the optional set again, while the neutral button moves on
	 * to the essential set.
	 */
	@Test
	public void optionalSetDeniedRetriesOrGoesOnToEssentialSet()
	{
		rationale(ADDITIONAL);
		launch();
		click("Continue", AlertDialog.BUTTON_POSITIVE);
		answerAll(1, ADDITIONAL, PackageManager.PERMISSION_DENIED);
		click("Retry", AlertDialog.BUTTON_POSITIVE);
		answerAll(1, ADDITIONAL, PackageManager.PERMISSION_DENIED);
		click("Deny anyway", AlertDialog.BUTTON_NEUTRAL);
		answerAll(0, ESSENTIAL, PackageManager.PERMISSION_GRANTED);
	}
	
	/**
	 * A refusal for good hides the neutral button; the positive one goes on to the essential set.
	 */
	@Test
	public void optionalSetRefusedForGoodOnlyContinues()
	{
		launch();
		click("Continue", AlertDialog.BUTTON_POSITIVE);
		answerAll(1, ADDITIONAL, PackageManager.PERMISSION_DENIED);
		assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		click("Countinue", AlertDialog.BUTTON_POSITIVE);
		answerAll(0, ESSENTIAL, PackageManager.PERMISSION_GRANTED);
	}
	
	/**
	 * Partly denied: Retry asks only for what is missing, and Exit finishes without starting the
	 * game.
	 */
	@Test
	public void essentialSetDeniedRetriesOnlyWhatIsMissingOrExits() throws InterruptedException
	{
		grant(ADDITIONAL);
		rationale(ESSENTIAL);
		launch();
		click("Continue", AlertDialog.BUTTON_POSITIVE);
		answer(0, ESSENTIAL, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
		click("Retry", AlertDialog.BUTTON_POSITIVE);
		answerAll(0, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, PackageManager.PERMISSION_DENIED);
		click("Exit", AlertDialog.BUTTON_NEUTRAL);
		assertTrue(m_activity.isFinishing());
		assertFalse(gameStarted());
	}
	
	/**
	 * Each interrupted request is handled as denied. After the essential request is interrupted
	 * the game stays stopped until Retry and a full grant.
	 */
	@Test
	public void interruptedRequestIsDeniedNotGranted() throws InterruptedException
	{
		launch();
		click("Continue", AlertDialog.BUTTON_POSITIVE);
		interrupt(1);
		click("Deny anyway", AlertDialog.BUTTON_NEUTRAL);
		interrupt(0);
		assertFalse(gameStarted());
		click("Retry", AlertDialog.BUTTON_POSITIVE);
		answerAll(0, ESSENTIAL, PackageManager.PERMISSION_GRANTED);
		assertTrue(gameStarted());
	}
	
	/**
	 * Settings opens the app details screen and closes the dialog. Returning while permissions are
	 * still missing shows a new Settings dialog. After the grant, returning starts the game with
	 * no further request.
	 */
	@Test
	public void essentialSetRefusedForGoodOpensSettingsAndAsksAgainOnReturn() throws InterruptedException
	{
		grant(ADDITIONAL);
		launch();
		click("Continue", AlertDialog.BUTTON_POSITIVE);
		answerAll(0, ESSENTIAL, PackageManager.PERMISSION_DENIED);
		AlertDialog end = dialog();
		click("Settings", AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(m_activity).getNextStartedActivity().getAction());
		assertFalse(end.isShowing());
		
		// This lifecycle cycle is what coming back from the settings screen looks like.
		m_controller.pause().stop().restart().start().resume();
		assertTrue(dialog() != end);
		assertEquals("Settings", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		
		click("Settings", AlertDialog.BUTTON_POSITIVE);
		grant(ESSENTIAL);
		m_controller.pause().stop().restart().start().resume();
		assertTrue(gameStarted());
	}
}
