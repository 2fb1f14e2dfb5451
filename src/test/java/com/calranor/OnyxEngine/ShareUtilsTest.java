/*
 * Tests ShareUtils.doPlayerDataShare, which starts a chooser around a SEND intent with a fixed
 * subject and the given text and writes a JPEG screenshot under Pictures/Screenshots in external
 * storage. Setup builds OnyxActivity so its static application context is set before any share. It
 * also registers one activity that accepts only text/plain sends. A share passes only if its SEND
 * intent resolves to that activity, and it must still pass when the screenshot can't be saved.
 */
package com.calranor.OnyxEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest
{
	/** A messaging app that takes only text/plain shares. */
	private static final ComponentName TEXT_TARGET = new ComponentName("org.example.messages", "org.example.messages.ShareActivity");
	
	private Application m_application;
	
	@Before
	public void createGame() throws Exception
	{
		// onCreate stores the application context that getAppContext returns.
		Robolectric.buildActivity(OnyxActivity.class).setup();
		m_application = RuntimeEnvironment.getApplication();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(m_application.getPackageManager()).addActivityIfNotPresent(TEXT_TARGET);
		shadowOf(m_application.getPackageManager()).addIntentFilterForActivity(TEXT_TARGET, filter);
	}
	
	/** Shares, then checks that the chooser's SEND intent carries the subject and text and reaches the text target. */
	private void shareReachesTextTarget(String text, int width, int height)
	{
		// The pixel array has exactly width × height entries, one per pixel.
		ShareUtils.doPlayerDataShare(text, new int[width * height], width, height, "https://example.org/game");
		// Read from the application's shadow, where starts made through the application context
		// are recorded.
		Intent chooser = shadowOf(m_application).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("RCRPixtel", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
		List<ResolveInfo> targets = m_application.getPackageManager().queryIntentActivities(send, 0);
		assertEquals(1, targets.size());
		assertEquals(TEXT_TARGET.getClassName(), targets.get(0).activityInfo.name);
	}
	
	@Test
	public void shareWritesTheScreenshotAndSharesTheText() throws Exception
	{
		File jpeg = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots/RabbidsCrazyRush.jpg");
		shareReachesTextTarget("I scored 1200 points!", 64, 48);
		byte[] first = Files.readAllBytes(jpeg.toPath());
		// Every JPEG file starts with the bytes FF D8.
		assertEquals((byte) 0xFF, first[0]);
		assertEquals((byte) 0xD8, first[1]);
		
		// The second share writes to the same path, so a decoded width of 32 rather than 64 shows
		// the file was replaced.
		shareReachesTextTarget("I scored 3400 points!", 32, 16);
		assertEquals(32, BitmapFactory.decodeFile(jpeg.getPath()).getWidth());
	}
	
	@Test
	public void shareWithoutScreenshotStillSharesTheText() throws Exception
	{
		// A file where the Pictures folder should be: the screenshot can't be saved.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures").createNewFile());
		// No exception may escape, and the chooser must still carry the text.
		shareReachesTextTarget("I scored 1200 points!", 64, 48);
	}
}
