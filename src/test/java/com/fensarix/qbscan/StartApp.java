/*
 * Prepares Robolectric's phone for the app and launches the app once as a smoke run. setUpPhone
 * must be called before an activity is built, because the app checks the camera features as it
 * starts; MainActivityTest and ShareFunctionTest call it from their setUp. start then builds
 * MainActivity through its full start-up and prints the title, the three result texts and which
 * buttons are enabled.
 */
package com.fensarix.qbscan;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The start. Robolectric is the phone: this gives it a rear camera with autofocus and flash and
 * lets it play sound, then starts MainActivity and prints what the scan screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	public static void setUpPhone()
	{
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Camera, autofocus and flash are all declared present. A test that needs one of them
		// missing turns it off after this call.
		packageManager.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		packageManager.setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
		packageManager.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// Every media source gets a 150 ms length and no preparation delay, so the beep can be
		// prepared and played without a real sound file.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(150, 0));
	}

	@Test
	public void start()
	{
		setUpPhone();
		// setup runs the whole start-up, so the printed views hold their first-screen values.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		System.out.println("Content: " + ((TextView)activity.findViewById(R.id.barcodeContent)).getText());
		System.out.println("Type: " + ((TextView)activity.findViewById(R.id.barcodeType)).getText());
		System.out.println("Length: " + ((TextView)activity.findViewById(R.id.barcodeLength)).getText());
		System.out.println("Open in browser enabled: " + activity.findViewById(R.id.goToWebButton).isEnabled());
		System.out.println("Copy enabled: " + activity.findViewById(R.id.copyToClipBoardButton).isEnabled());
		System.out.println("Light enabled: " + activity.findViewById(R.id.lightControl).isEnabled());
		System.out.println("Scan enabled: " + activity.findViewById(R.id.scanButton).isEnabled());
		System.out.println("Settings enabled: " + activity.findViewById(R.id.scannerSettings).isEnabled());
	}
}
