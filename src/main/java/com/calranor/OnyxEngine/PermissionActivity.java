/*
 * Runs the permission screen that comes before OnyxActivity. It asks first for an additional set
 * of permissions and then for the essential set, each held in its own AppPermission, and routes
 * the system results back by request code. onResume shows an explanatory dialog once, and that
 * dialog's button starts the additional request. HandleAdditionalPermissionResult moves on to the
 * essential request once the additional one is granted or passed by through a dialog.
 * HandleEssentialPermissionResult sets the essential confirmation flag or offers a retry or the
 * settings page, and a background thread started two seconds after onCreate polls that flag to
 * launch OnyxActivity.
 */
package com.calranor.OnyxEngine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.calranor.RCRPixtel.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class PermissionActivity extends Activity
{
	/**
	 * Request code given to startActivityForResult when the app settings page is opened; this
	 * class has no onActivityResult override, so the return from settings is handled in onResume
	 * through m_openedSetting.
	 */
	private static final int SETTINGS_CODE = -14662103;
	private static int PERMISSION_TIME_OUT = 1000*2;	//delay before waiting for the permissions to be confirmed and launching the onyx main activity
	/**
	 * Set once the explanatory dialog has been shown, so later resumes of this instance, such as a
	 * return from a system permission dialog, do not show it again.
	 */
	private boolean m_requestedPermission;
	/**
	 * Set after the settings page is launched from showEnd; while it is true and the essential
	 * permissions are still not all granted, each resume shows showEnd again.
	 */
	private boolean m_openedSetting;
	
	/**
	 * Every text list is read by position: 0 title, 1 message, 2 positive button and 3 neutral
	 * button where the dialog has one. A list shorter than the positions a dialog reads makes
	 * get() throw.
	 */
	private ArrayList<String> m_defaultInfo = new ArrayList<String>();
	/**
	 * Keyed by the language code returned by Locale.getLanguage(); a lookup with a code that has
	 * no entry returns null.
	 */
	private Map<String, ArrayList<String>> m_infoContent = new TreeMap<String, ArrayList<String>>();
	
	private ArrayList<String> m_defaultEnd = new ArrayList<String>();
	private Map<String, ArrayList<String>> m_endContent = new TreeMap<String, ArrayList<String>>();
	
	private ArrayList<String> m_defaultRefuse = new ArrayList<String>();
	private Map<String, ArrayList<String>> m_refuseContent = new TreeMap<String, ArrayList<String>>();	
	
	/**
	 * Texts for the dialog shown when additional permissions were denied but can still be asked
	 * for again.
	 */
	private ArrayList<String> m_additionalDefaultDeny = new ArrayList<String>();
	private Map<String, ArrayList<String>> m_additionalDenyContent = new TreeMap<String, ArrayList<String>>();
	
	/**
	 * Texts for the dialog shown when additional permissions were refused for good; it needs only
	 * three entries because that dialog has no neutral button.
	 */
	private ArrayList<String> m_additionalDefaultRefuse = new ArrayList<String>();
	private Map<String, ArrayList<String>> m_additionalRefuseContent = new TreeMap<String, ArrayList<String>>();

	
	/**
	 * Essential permissions, with request code 0; OnyxActivity starts only after its confirmation
	 * flag becomes true.
	 */
	public AppPermission m_appPermission = new AppPermission();
	/**
	 * Permissions asked for before the essential ones, with request code 1; the flow can continue
	 * to m_appPermission even when these end up denied.
	 */
	public AppPermission m_additionalPermission = new AppPermission();
	
	/**
	 * Sets the permission_screen layout behind the dialogs and hides the navigation bar through
	 * the decor view's system UI flags.
	 */
	protected void showImage()
	{
        setContentView(R.layout.permission_screen);
        View decorView = getWindow().getDecorView();
 
        // hide navigation bar
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
	}
	
	/**
	 * Shows the first dialog, which cannot be cancelled; its only button starts the additional
	 * permission request.
	 */
	protected void showInfomation()
	{
		String currentLanguage = Locale.getDefault().getLanguage();
		ArrayList<String> localizedPermissionData = m_infoContent.get(currentLanguage);
		String localizedLanguage = "fr";
		Log.w("onyx permissions" , "showInfomation current Language  : " + currentLanguage );
		// Only for French is the map entry kept; every other language, including those that have
		// entries, falls back to m_defaultInfo. For "fr" only the title differs, because the
		// message and button reuse the default strings.
		if( !currentLanguage.equals(localizedLanguage) )
		{
			localizedPermissionData = m_defaultInfo;			
		}
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setTitle(localizedPermissionData.get(0));
        dialog.setMessage(localizedPermissionData.get(1));
        dialog.setPositiveButton(localizedPermissionData.get(2), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	long threadId = Thread.currentThread().getId();
            	Log.w("onyx permissions", String.format("Permissions Request send [%d] itd \n", threadId));
            	try
            	{
            		dialog.dismiss();
            		// When GetPermissionConfirmed is already true right after
            		// RequestPermissionProcess returns, the additional process is ended here and
            		// the essential request starts at once; otherwise nothing more happens in this
            		// click and the flow continues from the next permission result.
            		m_additionalPermission.RequestPermissionProcess();
            		if(m_additionalPermission.GetPermissionConfirmed())
            		{
                    	m_additionalPermission.EndPermissionProcess();	
                    	m_appPermission.RequestPermissionProcess();
            		}
            	}
            	catch(java.lang.NoSuchMethodError e)
            	{
            		e.printStackTrace();
            	}
            }
        });
        try 
        {
			// An exception from show() is only logged; no dialog appears then and the flow stays
			// where it is.
			dialog.show();
		} 
        catch (Exception e) 
        {
        	Log.w("onyx permissions" , " Caught Java exception : " + e.getMessage() );
		}        
	}
    
    /**
     * Shown when every denied essential permission is refused for good, and again on resumes after
     * the settings page was opened. Settings opens this app's details page, and Exit closes the
     * activity.
     */
    protected void showEnd()
    {
		String currentLanguage = Locale.getDefault().getLanguage();
		ArrayList<String> localizedPermissionData = m_endContent.get(currentLanguage);
		String localizedLanguage = "ja";
		Log.w("onyx permissions" , "showEnd current Language  : " + currentLanguage );
		// initMultiLanguageInfo only clears m_endContent, so the lookup is null for every language
		// and m_defaultEnd, with four entries, supplies the texts.
		if( !currentLanguage.equals(localizedLanguage) || localizedPermissionData == null )
		{
			localizedPermissionData = m_defaultEnd;			
		}
    	
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setTitle(localizedPermissionData.get(0));
        dialog.setMessage(localizedPermissionData.get(1));
        dialog.setPositiveButton(localizedPermissionData.get(2), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	try
           	 	{
					Log.w("onyx permissions" , " Show End confirm \n" );
					dialog.dismiss();
    				startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)), SETTINGS_CODE);
    				// Set after launching, so that the resume on return from settings calls
    				// showEnd again if permissions are still missing instead of showing the first
    				// dialog.
    				m_openedSetting = true;            		
           	 	}
            	catch(java.lang.NoSuchMethodError e)
            	{
            		e.printStackTrace();
            	}					
			}
        });
        // Exit only finishes this activity. OnyxActivity is not started: the polling loop ends once
        // the activity is destroyed.
        dialog.setNeutralButton(localizedPermissionData.get(3), new DialogInterface.OnClickListener() {
   			public void onClick(DialogInterface dialog, int which) {
   				try
   				{
	                dialog.dismiss();
	                finish();
   				}
   				catch(java.lang.NoSuchMethodError e)
   				{
   					e.printStackTrace();
   				}
			}
        });
        
        try 
        {
			dialog.show();
		} 
        catch (Exception e) 
        {
        	Log.w("onyx permissions" , " Caught Java exception : " + e.getMessage() );        	
		}        	 
    }
    
    /**
     * Shown when an essential permission was denied but can still be asked for; Retry starts the
     * essential request again and Exit finishes the activity.
     */
    protected void showFailed()
    {
		String currentLanguage = Locale.getDefault().getLanguage();
		ArrayList<String> localizedPermissionData = m_endContent.get(currentLanguage);
		String localizedLanguage = "ja";
		Log.w("onyx permissions" , "showFailed current Language  : " + currentLanguage );
		// The m_endContent lookup is null after initMultiLanguageInfo, so the texts come from
		// m_defaultRefuse, whose Retry and Exit fill positions 2 and 3.
		if( !currentLanguage.equals(localizedLanguage) || localizedPermissionData == null )
		{
			localizedPermissionData = m_defaultRefuse;			
		}
    	
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setTitle(localizedPermissionData.get(0));
        dialog.setMessage(localizedPermissionData.get(1));
        dialog.setPositiveButton(localizedPermissionData.get(2), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	try
           	 	{
					Log.w("onyx permissions" , " Show Failed confirm \n" );
					// The new request starts before the dialog is dismissed; its result arrives
					// again through HandleEssentialPermissionResult.
					m_appPermission.RequestPermissionProcess();
	                dialog.dismiss();
           	 	}
            	catch(java.lang.NoSuchMethodError e)
            	{
            		e.printStackTrace();
            	}					
			}
        });
        dialog.setNeutralButton(localizedPermissionData.get(3), new DialogInterface.OnClickListener() {
   			public void onClick(DialogInterface dialog, int which) {
   				try
   				{
	                dialog.dismiss();
	                finish();
   				}
   				catch(java.lang.NoSuchMethodError e)
   				{
   					e.printStackTrace();
   				}
			}
        });
        
        try 
        {
			dialog.show();
		} 
        catch (Exception e) 
        {
        	Log.w("onyx permissions" , " Caught Java exception : " + e.getMessage() );        	
		}        	 
    }    
	
	/**
	 * Shown when an additional permission was denied but can be asked for again. Retry repeats the
	 * additional request, while "Deny anyway" gives it up and goes on to the essential request.
	 */
	protected void showAdditionalPermissionDeny()
	{
		String currentLanguage = Locale.getDefault().getLanguage();
		ArrayList<String> localizedPermissionData = m_additionalDenyContent.get(currentLanguage);
		String localizedLanguage = "ja";
		Log.w("onyx permissions" , "showAdditionalPermissionDeny current Language  : " + currentLanguage );
		if( !currentLanguage.equals(localizedLanguage) || localizedPermissionData == null )
		{
			localizedPermissionData = m_additionalDefaultDeny;			
		}
    	
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setTitle(localizedPermissionData.get(0));
        dialog.setMessage(localizedPermissionData.get(1));
        dialog.setPositiveButton(localizedPermissionData.get(2), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	try
           	 	{
					Log.w("onyx permissions" , " Show showAdditionalPermissionDeny confirm \n" );
	                dialog.dismiss();
					m_additionalPermission.RequestPermissionProcess();
           	 	}
            	catch(java.lang.NoSuchMethodError e)
            	{
            		e.printStackTrace();
            	}					
			}
        });
        dialog.setNeutralButton(localizedPermissionData.get(3), new DialogInterface.OnClickListener() {
   			public void onClick(DialogInterface dialog, int which) {
   				try
   				{
	                dialog.dismiss();	                
					// The additional process is ended before the essential request starts, the
					// same order as the granted path in HandleAdditionalPermissionResult.
					m_additionalPermission.EndPermissionProcess();	
					m_appPermission.RequestPermissionProcess();
   				}
   				catch(java.lang.NoSuchMethodError e)
   				{
   					e.printStackTrace();
   				}
			}
        });
        
        try 
        {
			dialog.show();
		} 
        catch (Exception e) 
        {
        	Log.w("onyx permissions" , " Caught Java exception : " + e.getMessage() );        	
		}  		
	}
	
	/**
	 * Shown when the additional permissions are refused for good; its single button ends the
	 * additional process and moves on to the essential request, so OnyxActivity can still start
	 * without them.
	 */
	protected void showAdditionalPermissionRefuse()
	{
		String currentLanguage = Locale.getDefault().getLanguage();
		ArrayList<String> localizedPermissionData = m_additionalRefuseContent.get(currentLanguage);
		String localizedLanguage = "ja";
		Log.w("onyx permissions" , "showAdditionalPermissionRefuse current Language  : " + currentLanguage );
		if( !currentLanguage.equals(localizedLanguage) || localizedPermissionData == null )
		{
			localizedPermissionData = m_additionalDefaultRefuse;			
		}
    	
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setTitle(localizedPermissionData.get(0));
        dialog.setMessage(localizedPermissionData.get(1));
        dialog.setPositiveButton(localizedPermissionData.get(2), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	try
           	 	{
					Log.w("onyx permissions" , " PermissionRefuse confirm \n" );
	                dialog.dismiss();	                
					m_additionalPermission.EndPermissionProcess();	
					m_appPermission.RequestPermissionProcess();
           	 	}
            	catch(java.lang.NoSuchMethodError e)
            	{
            		e.printStackTrace();
            	}					
			}
        });
        
        try 
        {
			dialog.show();
		} 
        catch (Exception e) 
        {
        	Log.w("onyx permissions" , " Caught Java exception : " + e.getMessage() );        	
		}  		
	}
	
	/**
	 * Refills all text lists. Each list is cleared first, so a second call keeps every default
	 * list at three or four entries rather than appending to them.
	 */
	protected void initMultiLanguageInfo()
	{
		m_defaultInfo.clear();
		m_infoContent.clear();
		String DefaultTitle = "Rabbids Crazy Rush";
		String DefaultMessage = "In order to play, some permissions are required such as enabling save functionality. Please enable these permissions to start playing!";			
		String DefaultConfirm = "Continue";
		m_defaultInfo.add(DefaultTitle);
		m_defaultInfo.add(DefaultMessage);		
		m_defaultInfo.add(DefaultConfirm);
		
		String inEnglish = "en";
		String enTitle = "Rabbids Crazy Rush";
		// The en, de, it, es, zh, ja and pt entries hold empty strings; showInfomation never
		// displays them because it keeps only the "fr" entry.
		String enMessage = "";
		String enConfirm = "";

		
		ArrayList<String> enInfo = new ArrayList<String>();
		enInfo.add(enTitle);
		enInfo.add(enMessage);	
		enInfo.add(enConfirm);
		
		String inGerman = "de";
		String gerTitle = "";
		String gerMessage = "";
		String gerConfirm = "";
		ArrayList<String> gerInfo = new ArrayList<String>();
		gerInfo.add(gerTitle);
		gerInfo.add(gerMessage);		
		gerInfo.add(gerConfirm);			
		
		String inFrench = "fr";
		String frTitle = "Lapins Crétins";
		String frMessage = DefaultMessage;
		String frConfirm = DefaultConfirm;
		ArrayList<String> frInfo = new ArrayList<String>();
		frInfo.add(frTitle);
		frInfo.add(frMessage);
		frInfo.add(frConfirm);
		
		String inItalian = "it";
		String itTitle = "";
		String itMessage = "";
		String itConfirm = "";
		ArrayList<String> itInfo = new ArrayList<String>();
		itInfo.add(itTitle);
		itInfo.add(itMessage);	
		itInfo.add(itConfirm);			
		
		String inSpanish = "es";
		String spTitle = "";
		String spMessage = "";
		String spConfirm = "";
		ArrayList<String> spInfo = new ArrayList<String>();
		spInfo.add(spTitle);
		spInfo.add(spMessage);		
		spInfo.add(spConfirm);                        
		
		String inChinese = "zh";
		String chTitle = "";
		String chMessage = "";
		String chConfirm = "";
		ArrayList<String> chInfo = new ArrayList<String>();
		chInfo.add(chTitle);
		chInfo.add(chMessage);		
		chInfo.add(chConfirm);              
		
		String inJanpanese = "ja";
		String jaTitle = "";
		String jaMessage = "";
		String jaConfirm = "";
		ArrayList<String> jaInfo = new ArrayList<String>();
		jaInfo.add(jaTitle);
		jaInfo.add(jaMessage);		
		jaInfo.add(jaConfirm);
		
		String inBrazilian = "pt";
		String brTitle = "";
		String brMessage = "";
		String brConfirm = "";
		ArrayList<String> brInfo = new ArrayList<String>();
		brInfo.add(brTitle);
		brInfo.add(brMessage);		
		brInfo.add(brConfirm);
		
		
		m_infoContent.put(inEnglish, enInfo);
		m_infoContent.put(inGerman, gerInfo);
		m_infoContent.put(inFrench, frInfo);
		m_infoContent.put(inItalian, itInfo);
		m_infoContent.put(inSpanish, spInfo);
		m_infoContent.put(inChinese, chInfo);
		m_infoContent.put(inJanpanese, jaInfo);
		m_infoContent.put(inBrazilian, brInfo);			

		
		// Only the default end texts are filled here, and m_endContent stays empty, so showEnd and
		// showFailed always take their default lists.
		m_defaultEnd.clear();
		m_endContent.clear();
		String endDefaultTitle = "Rabbids Crazy Rush";
		String endDefaultMessage = "Without accessing the device's storage, contacts, the game cannot be played. You can always enable the permission in setting page.";
		String endDefaultSettings = "Settings";
		String endDefaultExit = "Exit";
		m_defaultEnd.add(endDefaultTitle);
		m_defaultEnd.add(endDefaultMessage);
		m_defaultEnd.add(endDefaultSettings);
		m_defaultEnd.add(endDefaultExit);
		
		
		m_defaultRefuse.clear();
		m_refuseContent.clear();
		String refuseTitle = "Rabbids Crazy Rush";
		String refuseMessage = "Without accessing the device's storage, contacts, the game cannot be played.";
		String refuseOk = "Retry";
		String refuseCancel = "Exit";
		m_defaultRefuse.add(refuseTitle);
		m_defaultRefuse.add(refuseMessage);
		m_defaultRefuse.add(refuseOk);
		m_defaultRefuse.add(refuseCancel);
		
		m_additionalDefaultDeny.clear();
		m_additionalDenyContent.clear();
		String denyTitle = "Rabbids Crazy Rush";
		String denyMessage = "Without the permission, your mobile video ads may fail to load and you will not be able to collect in-game rewards. Are you sure you want to deny this permission?";
		String denyOk = "Retry";
		String denyCancel = "Deny anyway";
		m_additionalDefaultDeny.add(denyTitle);
		m_additionalDefaultDeny.add(denyMessage);
		m_additionalDefaultDeny.add(denyOk);
		m_additionalDefaultDeny.add(denyCancel);
		
		
		m_additionalDefaultRefuse.clear();
		m_additionalRefuseContent.clear();
		String addRefuseTitle = "Rabbids Crazy Rush";
		String addRefuseMessage = "Without the permission, your mobile video ads may fail to load and you will not be able to collect in-game rewards. You can always enable the permission in setting page.";
		String addRefuseOk = "Countinue";
		m_additionalDefaultRefuse.add(addRefuseTitle);
		m_additionalDefaultRefuse.add(addRefuseMessage);
		m_additionalDefaultRefuse.add(addRefuseOk);
		
	}
	
	/**
	 * Builds the texts, configures both permission holders and schedules the polling thread; no
	 * permission is requested here, because the first request comes from the dialog shown in
	 * onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		Log.w("onyx permissions" , " onCreate" + " \n" );
		super.onCreate(savedInstanceState);
		initMultiLanguageInfo();

		int delteCode = 2;
		// Each holder gets its own request code so that onRequestPermissionsResult can tell the
		// two results apart: 0 for the essential set and 1 for the additional set. Both start
		// unconfirmed.
		m_appPermission.Init(this);
		m_appPermission.SetPermissionConfirmed(false);		
		m_appPermission.SetRequestCode(0);
		m_appPermission.SetDeltaCode(delteCode);
		
		m_additionalPermission.Init(this);
		m_additionalPermission.SetPermissionConfirmed(false);		
		m_additionalPermission.SetRequestCode(1);
		m_additionalPermission.SetDeltaCode(delteCode);
		
		
		
		// Both flags start false, so the first onResume that finds permissions missing shows the
		// explanatory dialog.
		m_openedSetting = false;
		m_requestedPermission = false;
			
		// after a delay, wait in the background for the permissions to be confirmed, then launch the main activity
		new Handler().postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				new Thread(){					
					public void run()
					{
						// Runs off the UI thread and polls every 200 ms. OnyxActivity is started
						// only once the essential permissions are confirmed. Until then the loop
						// keeps going; it ends without starting anything once the activity is
						// destroyed, by Exit or a recreation.
						while(!m_appPermission.GetPermissionConfirmed()) 
						{
							// isDestroyed is checked on each 200 ms pass, so the loop of a
							// destroyed instance stops within about one sleep period.
							if(isDestroyed())
							{
								return;
							}
							try
							{
								Thread.sleep(200);
							}
							catch (Exception e){	
							}								 
						}
						// Reached only once the essential flag is true; finishing after starting
						// OnyxActivity removes the permission screen, so going back does not
						// return to it.
						Intent i = new Intent(PermissionActivity.this, OnyxActivity.class);
						PermissionActivity.this.startActivity(i);
						PermissionActivity.this.finish();
					}
				}.start();				
			}
		}, PERMISSION_TIME_OUT);
	}
	
	/**
	 * Runs at the first start and on every return to the foreground, which is where a grant made
	 * on the settings page is noticed.
	 */
	@Override
	protected void onResume()
	{
		Log.w("onyx permissions" , " on Resume" + " \n" );		
		super.onResume();
		
		// When everything is already granted, for example from an earlier launch, the flag is set
		// here and the poller starts OnyxActivity without any dialog.
		if(m_appPermission.AllPermissionGranted())
		{
			Log.w("onyx permissions" , "PermissionConfirmed in on resume" + " \n" );
			m_appPermission.SetPermissionConfirmed(true);
		}
		else if( !m_requestedPermission )
		{
			// Sets the layout, pauses the UI thread for 200 ms and then shows the dialog;
			// m_requestedPermission is set afterwards, so this branch runs once per instance.
			showImage();
			try {
				Thread.sleep(200);
			} catch (Exception e) {}			
			showInfomation();
			m_requestedPermission = true;
		}
		else if(m_openedSetting)
		{
			// Reached after the settings page was opened while permissions are still missing, for
			// example when the user came back without enabling them.
			showEnd();
		}
	}
	
	/**
	 * Dispatches by request code, 1 to the additional handler and 0 to the essential one; any
	 * other code is ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
    	long threadId = Thread.currentThread().getId();
		Log.w("onyx permissions", String.format("Permissions Request result [%d] itd [%d] requestCode \n", threadId, requestCode));
		
		
		if ( requestCode == m_additionalPermission.GetRequestCode())
		{
			HandleAdditionalPermissionResult( permissions, grantResults );	
		}
		else if (requestCode == m_appPermission.GetRequestCode())
		{
			HandleEssentialPermissionResult(permissions, grantResults);			
		}
		
	}
	
	/**
	 * Turns the per-permission results into one of three outcomes: confirmation, the settings
	 * dialog or the retry dialog.
	 */
	private void HandleEssentialPermissionResult( String[] permissions, int[] grantResults)
	{
		// An empty grantResults array means the request was interrupted: nothing is confirmed.
		boolean granted = grantResults.length > 0;
		for(int i = 0 ;i < grantResults.length; ++i)
		{
			if( grantResults[i] == PackageManager.PERMISSION_GRANTED )
			{		
				m_appPermission.RemoveUngrantedPermission(permissions[i]);
			}
			else                                         
			{
				if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M )
				{
					// From Android M on, a denial for which the system would show no rationale is
					// treated as permanent, so the permission moves from the ungranted list to the
					// refused list. Below M nothing is moved, which leads to the retry dialog.
					boolean show = shouldShowRequestPermissionRationale(permissions[i]);
					if( !show )
					{							
						m_appPermission.AddRefusedPermission(permissions[i]);
						m_appPermission.RemoveUngrantedPermission(permissions[i]);
					}
				}
				granted = false;
			}
		}
		
		if( granted )
		{
			Log.w("onyx permissions" , "PermissionConfirmed in onRequestPermissionsResult" + " \n" );
        	m_appPermission.SetPermissionConfirmed(true);
		}
		else
		{
			// Worked case: the ungranted list holds A and B, A is granted and B is denied. If B
			// still allows a rationale it stays ungranted, the size is 1 and showFailed offers
			// Retry; if not, B becomes refused, the size is 0 and showEnd points to settings.
			if( m_appPermission.GetUngrantedPermission().size() == 0 && m_appPermission.AnyPermissionRefused() )
			{
				showEnd();
			}
			else
			{
				showFailed();
			}
		}		
	}
	
	/**
	 * Applies the same classification to m_additionalPermission. A grant goes straight on to the
	 * essential request, and the other outcomes go through the deny or refuse dialog.
	 */
	private void HandleAdditionalPermissionResult(String[] permissions, int[] grantResults)
	{
		boolean granted = grantResults.length > 0;
		for(int i = 0 ;i < grantResults.length; ++i)
		{
			if( grantResults[i] == PackageManager.PERMISSION_GRANTED )
			{		
				m_additionalPermission.RemoveUngrantedPermission(permissions[i]);
			}
			else                                         
			{
				if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M )
				{
					boolean show = shouldShowRequestPermissionRationale(permissions[i]);
					if( !show )
					{							
						m_additionalPermission.AddRefusedPermission(permissions[i]);
						m_additionalPermission.RemoveUngrantedPermission(permissions[i]);
					}
				}
				granted = false;
			}
		}
		
		// granted starts false for an empty grantResults array, so an interrupted request is never
		// taken as granted and ends in one of the two dialogs.
		if( granted )
		{
			Log.w("onyx permissions" , "PermissionConfirmed in HandleAdditionalPermissionResult" + " \n" );
        	m_additionalPermission.EndPermissionProcess();
        	m_appPermission.RequestPermissionProcess();
		}
		else 
		{
			if( m_additionalPermission.GetUngrantedPermission().size() == 0 && m_additionalPermission.AnyPermissionRefused() )
			{
				Log.w("onyx permissions" , "Permission Refused in HandleAdditionalPermissionResult" + " \n" );
        		showAdditionalPermissionRefuse();
			}
			else
			{
				Log.w("onyx permissions" , "Permission denied in HandleAdditionalPermissionResult" + " \n" );
        		showAdditionalPermissionDeny();
			}
		}
		
	}
}
