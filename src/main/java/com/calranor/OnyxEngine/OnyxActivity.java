package com.calranor.OnyxEngine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the game's activity. The Onyx engine that draws the game is not rebuilt here:
 * this activity only keeps the application context, through which ShareUtils reaches Android.
 */
public class OnyxActivity extends Activity
{
	private static Context m_appContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_appContext = getApplicationContext();
	}
	
	public static Context getAppContext()
	{
		return m_appContext;
	}
}
