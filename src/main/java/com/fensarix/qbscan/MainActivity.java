package com.fensarix.qbscan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.LinearLayout;

/**
 * Hosts the barcode scan fragment in mainContainer. On a fresh launch it first checks the camera
 * and loads the saved settings.
 */
public class MainActivity extends ActionBarActivity {
	
	private LinearLayout mainContainer;
	private FragmentManager primaryFragmentManager;
	private BarcodeScanFragment barcodeScanFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		
		mainContainer = (LinearLayout)findViewById(R.id.mainContainer);
		
		// This runs only when there is no saved state, so the camera check, the settings load and
		// the scan fragment happen once per fresh launch. The static values in ShareFunction keep
		// their state across recreation, and the fragment manager restores the fragments.
		if (savedInstanceState == null)
		{
			getCameraStatus();
			// Settings must be loaded before the next line, because loading fills
			// ShareFunction.systemLocale, which setLanguage then applies.
			ShareFunction.getSystemSettings(MainActivity.this);
			ShareFunction.setLanguage(getApplicationContext(),ShareFunction.systemLocale);

			attachBarcodeScanFragment();
		}
		else
		{
			// A restored error dialog has lost its listener, so its close button gets it again.
			StandardErrorDialog standardErrorDialog = (StandardErrorDialog)getSupportFragmentManager().findFragmentByTag("standardErrorDialog");
			if (standardErrorDialog != null)
			{
				standardErrorDialog.setOnStandardErrorDialogButtonClickReturn(new StandardErrorDialog.OnStandardErrorDialogButtonClickReturn() {
					
					@Override
					public void onStandardErrorDialogButtonClick(DialogInterface dialog) {
						// Finish off the current activity
						MainActivity.this.finish();
					}
				});
			}
		}

	}

	/**
	 * Any status other than isOK shows a non-cancelable error dialog, and its only button finishes
	 * the activity. The check itself opens and releases the camera.
	 */
	private void getCameraStatus()
	{
		final CameraReturnStatus checkCameraResult = ShareFunction.checkCamera(getApplicationContext());
		// If camera not ready
		if (checkCameraResult != CameraReturnStatus.isOK)
		{
			// If device have no camera, show dialog and exit application
			if (checkCameraResult == CameraReturnStatus.noCamera)
			{
				StandardErrorDialog standardErrorDialog = StandardErrorDialog.newInstance(getResources().getString(R.string.dialogCameraErrorTitle), getResources().getString(R.string.dialogCameraNotFoundMessage));
				
				standardErrorDialog.setOnStandardErrorDialogButtonClickReturn(new StandardErrorDialog.OnStandardErrorDialogButtonClickReturn() {
					
					@Override
					public void onStandardErrorDialogButtonClick(DialogInterface dialog) {
						// Finish off the current activity
						MainActivity.this.finish();
					}
				});
		        
				// The dialog is shown under a tag, so a recreated activity can find it again.
				standardErrorDialog.show(getSupportFragmentManager(), "standardErrorDialog");
			}
			// If camera is not on the rear side, show dialog and exit application
			else if (checkCameraResult == CameraReturnStatus.noRearCamera)
			{
				StandardErrorDialog standardErrorDialog = StandardErrorDialog.newInstance(getResources().getString(R.string.dialogCameraErrorTitle), getResources().getString(R.string.dialogCameraNoRearMessage));
				
				standardErrorDialog.setOnStandardErrorDialogButtonClickReturn(new StandardErrorDialog.OnStandardErrorDialogButtonClickReturn() {
					
					@Override
					public void onStandardErrorDialogButtonClick(DialogInterface dialog) {
						// Finish off the current activity
						MainActivity.this.finish();
					}
				});
		        
				standardErrorDialog.show(getSupportFragmentManager(), "standardErrorDialog");
			}
			// If rear camera don't support auto focus, show warning dialog and exit application
			else if (checkCameraResult == CameraReturnStatus.noAutoFocus)
			{	
				StandardErrorDialog standardErrorDialog = StandardErrorDialog.newInstance(getResources().getString(R.string.dialogCameraErrorTitle), getResources().getString(R.string.dialogCameraNoFocusMessage));
				
				standardErrorDialog.setOnStandardErrorDialogButtonClickReturn(new StandardErrorDialog.OnStandardErrorDialogButtonClickReturn() {
					
					@Override
					public void onStandardErrorDialogButtonClick(DialogInterface dialog) {
						// Finish off the current activity
						MainActivity.this.finish();
					}
				});
		        
				standardErrorDialog.show(getSupportFragmentManager(), "standardErrorDialog");
			}
			
			// If we have problem open camera
			else if (checkCameraResult == CameraReturnStatus.cameraOpenFail)
			{
				StandardErrorDialog standardErrorDialog = StandardErrorDialog.newInstance(getResources().getString(R.string.dialogCameraErrorTitle), getResources().getString(R.string.dialogCameraNoAccessMessage));
				
				
				standardErrorDialog.setOnStandardErrorDialogButtonClickReturn(new StandardErrorDialog.OnStandardErrorDialogButtonClickReturn() {
					
					@Override
					public void onStandardErrorDialogButtonClick(DialogInterface dialog) {
						// Finish off the current activity
						MainActivity.this.finish();
					}
				});
		        
				standardErrorDialog.show(getSupportFragmentManager(), "standardErrorDialog");
			}
			
		}
	}
	
	private void setupActionBar ()
	{
		ActionBar actionBar = getSupportActionBar();
		
		SpannableString spanString = new SpannableString(getText(R.string.app_name));
		spanString.setSpan(new TypefaceSpan(this, "RobotoCondensed-Bold.ttf"), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(spanString);
		
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
	}

	/**
	 * A new BarcodeScanFragment is added to mainContainer without a back stack entry, so Back does
	 * not remove it on its own.
	 */
	private void attachBarcodeScanFragment ()
	{
	    primaryFragmentManager = getSupportFragmentManager();
	    
	    barcodeScanFragment = new BarcodeScanFragment();
	    
	    FragmentTransaction ft = primaryFragmentManager.beginTransaction();
	    ft.add(mainContainer.getId(), barcodeScanFragment).commit();
	}
}
