package com.calranor.OnyxEngine;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

/**
 * One set of runtime permissions, told apart by its request code: 0 is the essential set
 * (storage and contacts), 1 the optional set for video ads.
 */
public class AppPermission
{
	private static final String[] ESSENTIAL_PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS };
	private static final String[] ADDITIONAL_PERMISSIONS = { Manifest.permission.READ_PHONE_STATE };
	
	private Activity m_activity;
	// Read by PermissionActivity's waiting thread.
	private volatile boolean m_permissionConfirmed;
	private int m_requestCode;
	private int m_deltaCode;
	private ArrayList<String> m_ungrantedPermission = new ArrayList<String>();
	private ArrayList<String> m_refusedPermission = new ArrayList<String>();
	
	public void Init(Activity activity)
	{
		m_activity = activity;
	}
	
	public void SetPermissionConfirmed(boolean confirmed)
	{
		m_permissionConfirmed = confirmed;
	}
	
	public boolean GetPermissionConfirmed()
	{
		return m_permissionConfirmed;
	}
	
	public void SetRequestCode(int requestCode)
	{
		m_requestCode = requestCode;
	}
	
	public int GetRequestCode()
	{
		return m_requestCode;
	}
	
	public void SetDeltaCode(int deltaCode)
	{
		m_deltaCode = deltaCode;
	}
	
	private String[] GetPermissions()
	{
		return m_requestCode == 1 ? ADDITIONAL_PERMISSIONS : ESSENTIAL_PERMISSIONS;
	}
	
	private boolean IsGranted(String permission)
	{
		// Below M the install grants every permission.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
			|| m_activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
	
	public boolean AllPermissionGranted()
	{
		for(String permission : GetPermissions())
		{
			if( !IsGranted(permission) )
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Asks for the permissions of the set that are not granted yet; when none is left, the set is
	 * confirmed and nothing is asked.
	 */
	public void RequestPermissionProcess()
	{
		m_ungrantedPermission.clear();
		m_refusedPermission.clear();
		for(String permission : GetPermissions())
		{
			if( !IsGranted(permission) )
			{
				m_ungrantedPermission.add(permission);
			}
		}
		if( m_ungrantedPermission.isEmpty() )
		{
			m_permissionConfirmed = true;
			return;
		}
		m_activity.requestPermissions(m_ungrantedPermission.toArray(new String[0]), m_requestCode);
	}
	
	public void EndPermissionProcess()
	{
		m_ungrantedPermission.clear();
		m_refusedPermission.clear();
	}
	
	public ArrayList<String> GetUngrantedPermission()
	{
		return m_ungrantedPermission;
	}
	
	public void RemoveUngrantedPermission(String permission)
	{
		m_ungrantedPermission.remove(permission);
	}
	
	public void AddRefusedPermission(String permission)
	{
		m_refusedPermission.add(permission);
	}
	
	public boolean AnyPermissionRefused()
	{
		return !m_refusedPermission.isEmpty();
	}
}
