/*
 * Shares a text message, optionally with a screenshot, through the system share chooser.
 * doPlayerDataShare turns a raw ARGB pixel array into a Bitmap and writes it as a JPEG to a fixed
 * path under Pictures/Screenshots on external storage. It then frees the bitmap and picks a sender
 * by API level. The file reference is set to null when saving fails, so the senders send plain
 * text instead. Each sender starts the chooser from the application context, so
 * FLAG_ACTIVITY_NEW_TASK is set on both intents.
 */
package com.calranor.OnyxEngine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.calranor.RCRPixtel.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareUtils 
{
	@SuppressWarnings({ "unused", "static-access" })
	private static final String TAG = "ShareUtils";
	public static void doPlayerDataShare(String shareText,int[] screenShotArry, int screenWidth, int screenHeight,String shareURL)
	{
		Log.w(TAG, "Enter java Onyx ShareUtils.doPlayerDataShare() text : " + shareText + ", url : " + shareURL);
		
        // getBitmap returns null on OutOfMemoryError, so savaBitmap then returns false and the
        // share goes on text-only.
        Bitmap screenshot_bitmap = getBitmap(screenShotArry,screenWidth,screenHeight);
        	
		File screenshotPhotoFile = getBitmapFile();
        if (!savaBitmap(screenshot_bitmap, screenshotPhotoFile))
        {
        	Log.e(TAG, "doPlayerDataShare sava bitmap error");
        	// With the reference set to null, the senders' null check takes the text-only branch.
        	screenshotPhotoFile = null;
        }   
        // The pixels are already compressed to disk by this point, so recycling frees the bitmap's
        // memory before the chooser opens.
        if(screenshot_bitmap != null && !screenshot_bitmap.isRecycled())
        {
    		screenshot_bitmap.recycle();  
    		screenshot_bitmap = null;    		
    		System.gc();
        }    
		
		if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
			shareMsgLow(OnyxActivity.getAppContext().getString(R.string.app_name), shareText, screenshotPhotoFile);
		}else{
			shareMsgHigh(OnyxActivity.getAppContext().getString(R.string.app_name), shareText, screenshotPhotoFile);
		}
		
		Log.w(TAG, "Leave java Onyx ShareUtils.doPlayerDataShare()");
	}

	private static File getBitmapFile()
	{
	    // Builds the path one level at a time with mkdir. If a directory cannot be created, this
	    // surfaces later as FileNotFoundException in savaBitmap.
	    String  path = Environment.getExternalStorageDirectory() + "/Pictures";      
	    File file_path = new File(path);      
	    if (!file_path.exists()) 
	    {        
	        file_path.mkdir();
	    }
	  
	    path = path + "/Screenshots";
        file_path = new File(path);
        if (!file_path.exists()) 
	    {        
	        file_path.mkdir();
	    }	  
	    
        // The file name is the same on every call, so each share overwrites the previous
        // screenshot.
        path = path + "/RabbidsCrazyRush.jpg";
        file_path = new File(path);     
        
        return file_path;
	}
	
	private static boolean savaBitmap(Bitmap bm, File screenshotPhotoFile) 
	{
		if(bm == null)
		{
			Log.e(TAG, "doPlayerDataShare bitmap == null");
			return false;
		}
		
		if(screenshotPhotoFile == null)
		{
			Log.e(TAG, "savaBitmap create bitmap file error");
			return false;
		}
		boolean bReturnValue = false;
		FileOutputStream fos = null;		
	    try 
	    {
		    fos = new FileOutputStream(screenshotPhotoFile);
		    // JPEG quality 100 is the maximum. The result of compress becomes the method's result,
		    // so false covers both a missing input and a failed compress.
		    bReturnValue = bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	    } 
	    catch (FileNotFoundException e) 
	    {
	    	e.printStackTrace();
	    	Log.e(TAG, "doPlayerDataShare FileNotFoundException");
	    }		
		finally
		{
		   // Closing in finally releases the stream whether the write succeeded or the open threw.
		   if(fos != null)
		   {
			   try
				{
				   fos.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
		   }
		 }
	    return bReturnValue;
	}

	
	private static Bitmap getBitmap(int[] screenShotArry, int screenWidth, int screenHeight)
	{
		Bitmap screenshot_bitmap = null;
		try
		{
			screenshot_bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
			// With offset 0 and stride screenWidth, setPixels reads the array row by row. It needs
			// at least screenWidth*screenHeight entries; for example, 1280x720 needs 921600 ints.
			screenshot_bitmap.setPixels(screenShotArry,0, screenWidth,0,0, screenWidth, screenHeight);
		}
		catch(OutOfMemoryError e)
		{
			e.printStackTrace();
		} 	
		
		return screenshot_bitmap;
	}
	
	private static void shareMsgLow(String activityTitle, String msgText, File screenshotPhotoFile) 
	{	
		 Intent intent = new Intent(Intent.ACTION_SEND);
		 
		 // The file is attached only when it exists as a regular file; otherwise the type falls
		 // back to text/plain with just the subject and text.
		 if (screenshotPhotoFile != null && screenshotPhotoFile.exists() && screenshotPhotoFile.isFile())  
		 {   
			 Log.w(TAG, "doPlayerDataShare share screenshot successfully");
			 intent.setType("image/jpg");
	   	     Uri fileToShare = Uri.fromFile(screenshotPhotoFile); 
	   	     intent.putExtra(Intent.EXTRA_STREAM, fileToShare);
		 }
		 else
		 {
			 Log.e(TAG,"shareMsg bitmap file error");
	    	 intent.setType("text/plain");     
		 }     
		 intent.putExtra(Intent.EXTRA_SUBJECT, activityTitle);
		 intent.putExtra(Intent.EXTRA_TEXT, msgText);
		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     
	     // The chooser is a separate intent, so the new-task flag must be set on it as well for
	     // the start from the application context.
	     Intent chooserIntent = Intent.createChooser(intent, "Share"); 
	     chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     OnyxActivity.getAppContext().startActivity(chooserIntent); 
	}
	
	private static void shareMsgHigh(String activityTitle, String msgText, File screenshotPhotoFile) 
	{	
		Intent intent = new Intent(Intent.ACTION_SEND);
		 
		 // The screenshot file is not attached here; only the text is shared.
		 if (screenshotPhotoFile != null && screenshotPhotoFile.exists() && screenshotPhotoFile.isFile())  
		 {   
			 Log.w(TAG, "doPlayerDataShare share screenshot successfully");
			 intent.setType("text/plain");
		 }
		 else
		 {
			 Log.e(TAG,"shareMsg bitmap file error");
	    	 intent.setType("text/plain");     
		 }     
		 // The subject is the app name string resource passed in by doPlayerDataShare.
		 intent.putExtra(Intent.EXTRA_SUBJECT, activityTitle);
		 intent.putExtra(Intent.EXTRA_TEXT, msgText);
		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     
	     Intent chooserIntent = Intent.createChooser(intent, "Share"); 
	     chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     OnyxActivity.getAppContext().startActivity(chooserIntent); 
	}
}
