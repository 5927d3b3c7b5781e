/*
 * Checks ShareFunction's settings and camera checks directly, without running the activity's
 * lifecycle. Each test calls getSystemSettings or checkCamera, then reads back the static fields
 * firstRun, scanBeep, systemLocale and cameraHasFlash and the activity's private preferences.
 * Config qualifiers set the device language.
 */
package com.fensarix.qbscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

/**
 * The settings and camera rules that the app rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestCamera.class)
public class ShareFunctionTest
{
	private MainActivity activity;
	private SharedPreferences preferences;

	@Before
	public void setUp()
	{
		TestCamera.reset();
		StartApp.setUpPhone();
		// The activity is built but not created, so the app's start-up has not yet read or written
		// these preferences.
		activity = Robolectric.buildActivity(MainActivity.class).get();
		preferences = activity.getPreferences(Context.MODE_PRIVATE);
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void firstRunSavesDefaultsInTheDevicesChinese()
	{
		// With nothing saved, this is a first run: a Chinese device gives systemLang 1 and the
		// beep on.
		ShareFunction.getSystemSettings(activity);

		assertTrue(ShareFunction.firstRun);
		assertEquals(Locale.CHINESE, ShareFunction.systemLocale);
		assertEquals(1, preferences.getInt("systemLang", -1));
		assertTrue(preferences.getBoolean("beepEnable", false));
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void firstRunTakesEnglishForAnyOtherLanguage()
	{
		// Any language other than Chinese falls back to English, saved as 0.
		ShareFunction.getSystemSettings(activity);

		assertEquals(Locale.ENGLISH, ShareFunction.systemLocale);
		assertEquals(0, preferences.getInt("systemLang", -1));
	}

	@Test
	public void savedSettingsAreReadAndPartlySavedOnesStartOver()
	{
		preferences.edit().putInt("systemLang", 1).putBoolean("beepEnable", false).commit();
		ShareFunction.getSystemSettings(activity);
		assertFalse(ShareFunction.firstRun);
		assertFalse(ShareFunction.scanBeep);
		assertEquals(Locale.CHINESE, ShareFunction.systemLocale);

		// Only systemLang is left. Without beepEnable the settings count as a first run again, so
		// the saved Chinese gives way to the device's English and beepEnable is written as true.
		preferences.edit().clear().putInt("systemLang", 1).commit();
		ShareFunction.getSystemSettings(activity);
		assertTrue(ShareFunction.firstRun);
		assertTrue(ShareFunction.scanBeep);
		assertEquals(Locale.ENGLISH, ShareFunction.systemLocale);
		assertTrue(preferences.getBoolean("beepEnable", false));
	}

	@Test
	public void flashCountsOnlyWithAModeOtherThanOff()
	{
		// An empty list removes flash-mode-values, so the camera reports no flash modes yet still
		// checks out as isOK.
		TestCamera.flashModes = "";
		assertEquals(CameraReturnStatus.isOK, ShareFunction.checkCamera(activity));
		assertFalse(ShareFunction.cameraHasFlash);

		// A list holding only off does not count as a flash.
		TestCamera.flashModes = "off";
		ShareFunction.checkCamera(activity);
		assertFalse(ShareFunction.cameraHasFlash);

		TestCamera.flashModes = "auto,on,off";
		ShareFunction.checkCamera(activity);
		assertTrue(ShareFunction.cameraHasFlash);
	}
}
