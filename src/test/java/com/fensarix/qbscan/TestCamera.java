/*
 * Replaces Robolectric's camera shadow for the test classes that name it in @Config. Static
 * switches set by a test decide whether open throws and what flash-mode list getParameters
 * reports. These fields outlive each test, so reset must run in every setUp.
 */
package com.fensarix.qbscan;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The phone's camera for the tests: Robolectric's, which also keeps the last camera opened, can
 * refuse to open, and can list other flash modes ("" lists none).
 */
@Implements(Camera.class)
public class TestCamera extends ShadowCamera
{
	static Camera lastOpened;
	static boolean failToOpen;
	static String flashModes;

	static void reset()
	{
		lastOpened = null;
		failToOpen = false;
		flashModes = null;
		clearCameraInfo();
	}

	@Implementation
	protected static Camera open()
	{
		if (failToOpen)
		{
			// The app sees this as the camera failing to open, and lastOpened is left unchanged.
			throw new RuntimeException("Fail to connect to camera service");
		}
		lastOpened = ShadowCamera.open();
		return lastOpened;
	}

	@Implementation
	@Override
	protected Camera.Parameters getParameters()
	{
		Camera.Parameters parameters = super.getParameters();
		// null keeps the shadow's own list, and "" removes the key so no flash modes are listed.
		// Any other value replaces the list, for example "auto,on,off".
		if ((flashModes != null) && flashModes.isEmpty())
		{
			parameters.remove("flash-mode-values");
		}
		else if (flashModes != null)
		{
			parameters.set("flash-mode-values", flashModes);
		}
		return parameters;
	}
}
