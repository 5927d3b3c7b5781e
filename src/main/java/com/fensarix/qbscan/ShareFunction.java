/*
 * Keeps app-wide settings in static fields and fills them from the activity's private preferences,
 * writing defaults when they are missing. MainActivity calls getSystemSettings first, which reads
 * or seeds the "systemLang" and "beepEnable" keys and sets systemLocale, scanBeep and firstRun;
 * setLanguage then pushes systemLocale into the default locale and the context's resources.
 * checkCamera opens the camera once to test for a back-facing lens, autofocus and usable flash,
 * stores flash support in cameraHasFlash and returns a status for the caller to act on. The fields
 * are shared by every screen, so they must be filled before anything reads them.
 */
package com.fensarix.qbscan;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Environment;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class ShareFunction {
	
	/**
	 * Changes only when checkCamera reaches the autofocus branch; otherwise it keeps this default
	 * of true.
	 */
	public static Boolean cameraHasFlash = true;
	public static Boolean scanBeep = true;
	public static Boolean firstRun = false;
	/**
	 * Used here only to find and delete an old settings.dat file.
	 */
	public static String systemDir = Environment.getExternalStorageDirectory().getPath() + "/android/data/com.fensarix.qbscan";
	/**
	 * Null until getSystemSettings or setLanguage runs. In this code it only ever holds
	 * Locale.CHINESE or Locale.ENGLISH, which is what lets SystemSettingFragment compare it by
	 * reference.
	 */
	public static Locale systemLocale;
	
	public static void setLanguage(Context currentContext, Locale targetLocale)
	{
		systemLocale = targetLocale;
		
		Locale.setDefault(systemLocale);
	    // The new Configuration carries only the locale; updateConfiguration applies it, so later
	    // string lookups on this context use the new language.
	    Configuration currentConfiguration = new Configuration();
	    currentConfiguration.locale = systemLocale;
	    currentContext.getResources().updateConfiguration(currentConfiguration, currentContext.getResources().getDisplayMetrics());
	}
	
	public static void getSystemSettings(Context context)
	{
			// The context must be an Activity, or the cast throws. getPreferences is that
			// activity's own file, so SystemSettingFragment.saveSettings must write through the
			// same activity for these keys to be found.
			SharedPreferences sharedPreferences = ((Activity)context).getPreferences(Context.MODE_PRIVATE);
			// Both keys must be present. If either one is missing, for example after a partial
			// write, every setting is reset to its default and firstRun becomes true.
			if ((sharedPreferences.contains("systemLang"))&&(sharedPreferences.contains("beepEnable")))
			{
				firstRun = false;
												
				// Get beep settings
				scanBeep = sharedPreferences.getBoolean("beepEnable", true);
				
				// Get language setups
				int localeIndicator = sharedPreferences.getInt("systemLang", -1);
								
				// Only SystemLocaleCode.zh means Chinese. Any other value, including the -1 default,
				// falls back to English.
				if (localeIndicator == SystemLocaleCode.zh)
				{
					systemLocale = Locale.CHINESE;
				}
				
				else
				{
					systemLocale = Locale.ENGLISH;
				}
												
			}
			else
			{
				// Delete an existing settings file
				if (new File(systemDir+"/settings.dat").exists())
				{
					new File(systemDir+"/settings.dat").delete();
				}
										
				SharedPreferences.Editor spEditor = sharedPreferences.edit();
				
				// Detect current device language and set the default settings
				Locale firstLaunchLocale = getCurrentSytemLocale();
				
				// Save default settings
				spEditor.putInt("systemLang", (firstLaunchLocale.equals(Locale.CHINESE))?SystemLocaleCode.zh:SystemLocaleCode.en_US);
				spEditor.putBoolean("beepEnable", true);
				// commit writes synchronously, so the defaults are on disk before this method
				// returns.
				spEditor.commit();
				
				// Set runtime variables
				firstRun = true;
				systemLocale = firstLaunchLocale;
				scanBeep = true;
			}
	}
	
	
	/**
	 * Locale.equals compares language, country and variant, so only zh, zh_TW and zh_CN map to
	 * Chinese. Another Chinese variant such as zh_HK falls through to English.
	 */
	private static Locale getCurrentSytemLocale()
	{
		Locale currentLocale = Locale.getDefault();
		
		if ((currentLocale.equals(Locale.CHINESE))||(currentLocale.equals(Locale.TAIWAN))||(currentLocale.equals(Locale.CHINA)))
		{
			return Locale.CHINESE;
		}
		else
		{
			return Locale.ENGLISH;
		}
	}

	
	/*
	 * **************************************************************************
	 * =============== Camera checking ==========================================
	 * **************************************************************************
	 */
	
	@SuppressWarnings("deprecation")
	public static CameraReturnStatus checkCamera(Context context)
	{
		// Starts as OK and is replaced by the status of the first check that fails.
		CameraReturnStatus isOK = CameraReturnStatus.isOK;
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
		{
			try{
				// Camera.open() opens the first back-facing camera. If the open fails, the
				// exception goes to the catch below, which reports cameraOpenFail.
				Camera camera = Camera.open();
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				// Camera.open() takes the first back-facing camera, so the info is filled from that
				// one. With none, the last camera's info stays, and it does not face back.
				for (int cameraId = 0; cameraId < Camera.getNumberOfCameras(); cameraId++)
				{
					Camera.getCameraInfo(cameraId, cameraInfo);
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
					{
						break;
					}
				}
				
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
				{
					if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS))
					{
						// Check for flash support
						if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
						{
							Camera.Parameters cameraParms = camera.getParameters();
							List<String> supportedFlashModes = cameraParms.getSupportedFlashModes();
							
							// Flash counts as absent when the mode list is null, empty, or only
							// "off". For example, ["off"] gives false and ["off", "torch"] gives
							// true.
							if ((supportedFlashModes == null)||(supportedFlashModes.isEmpty())||((supportedFlashModes.size() == 1)&&(supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))))
							{
								cameraHasFlash = false;
							}
							else
							{
								cameraHasFlash = true;
							}
						}
						else
						{
							cameraHasFlash = false;
						}
					}
					else
					{
						isOK = CameraReturnStatus.noAutoFocus;
					}
				}
				else
				{
					isOK = CameraReturnStatus.noRearCamera;
				}
				
				if (camera != null)
				{
					// The camera is released so that the scanner can open it again later.
					camera.release();
				}
			}catch(Exception e){
				isOK = CameraReturnStatus.cameraOpenFail;
			}
		}
		else
		{
			isOK = CameraReturnStatus.noCamera;
		}
				
		return isOK;
	}
}
