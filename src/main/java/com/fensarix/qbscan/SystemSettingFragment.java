/*
 * Shows and edits the language and beep settings. onCreateView inflates the layout and fills the
 * controls from the ShareFunction statics. Tapping the language row opens LanguageSelectionDialog,
 * which reports back through onActivityResult with request code 898, and that updates
 * currentLangSelectionCode and its label. Nothing is stored until the save menu item runs
 * saveSettings, which writes both values to the preferences and ShareFunction. If the language
 * changed, it applies the new locale and restarts the activity; otherwise it pops the back stack.
 */
package com.fensarix.qbscan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Locale;

public class SystemSettingFragment extends Fragment {
	
	private View systemSettingLayout;
	private TextView languageText;
	private Switch beepEnable;
	private TextView appVersionText;
	private View languageSetupView;
	
	/**
	 * Holds a SystemLocaleCode value that is pending until save. getCurrentSetting and
	 * onActivityResult set it, and saveSettings reads it.
	 */
	private Integer currentLangSelectionCode;
	
	/**
	 * Captured in onCreateView so that saveSettings can pop the back stack.
	 */
	private FragmentManager primaryFragmentManager;
	
	private ViewGroup mainContainer;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		//Setup view
		mainContainer = container;
		primaryFragmentManager = getFragmentManager();
		systemSettingLayout = inflater.inflate(R.layout.setup_layout, container, false);
		languageSetupView = systemSettingLayout.findViewById(R.id.languageSelection);
		languageText = (TextView)systemSettingLayout.findViewById(R.id.languageSelectionText);		
		beepEnable = (Switch)systemSettingLayout.findViewById(R.id.beepEnable);
		appVersionText = (TextView)systemSettingLayout.findViewById(R.id.appVersionText);
		
		//Set up event handler
		languageSetupView.setOnTouchListener(defaultOnTouchListener);	
		
		// setupActionBar turns on the up arrow and calls setHasOptionsMenu, without which the two
		// menu callbacks below would not be called.
		setupActionBar();
		
		getCurrentSetting();
		
		return systemSettingLayout;
	}	
	
	private void setupActionBar ()
	{
		ActionBar actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
		
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The incoming menu is cleared first, so that only the settings menu items appear while
		// this fragment is shown.
		super.onCreateOptionsMenu(menu, inflater);
		
		// Delete old menu
		menu.clear();
		
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.settings_fragment_menu, menu);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.saveSettingsButton:
				saveSettings ();
				return true;
			// Action bar home button goes back to the previous fragment
			case android.R.id.home:
				// The up arrow leaves without saving. Any language or beep change that was not
				// saved is dropped.
				getFragmentManager().popBackStack();
				return true;
			// Default call
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	private void languageSeletionDialogPopup() {
		
		
	    // Create an instance of the dialog fragment and show it
	    LanguageSelectionDialog languageSelectionDialog = LanguageSelectionDialog.newInstance();
	    // The target fragment and request code let the dialog call this fragment's
	    // onActivityResult directly; onActivityResult checks for the same 898.
	    languageSelectionDialog.setTargetFragment(this, 898);
	    languageSelectionDialog.show(getFragmentManager(), null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data must be non-null. A langSelected value that matches neither code leaves the current
		// selection and label unchanged.
		if (requestCode == 898) { // The language selection dialog

			if (data.getExtras().getInt("langSelected") == SystemLocaleCode.en_US) {
				currentLangSelectionCode = SystemLocaleCode.en_US;
				languageText.setText(getActivity().getResources().getString(R.string.engLang));
			}
			else if (data.getExtras().getInt("langSelected") == SystemLocaleCode.zh) {
				currentLangSelectionCode = SystemLocaleCode.zh;
				languageText.setText(getActivity().getResources().getString(R.string.chineseLang));
			}
		}
	}

	
	public static class LanguageSelectionDialog extends DialogFragment {
		
		public static LanguageSelectionDialog newInstance() {
			return new LanguageSelectionDialog();
		}
		
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			// The order of these items matters: onClick maps index 0 to en_US and index 1 to zh.
			final CharSequence[] items = {getActivity().getResources().getString(R.string.engLang), getActivity().getResources().getString(R.string.chineseLang)};
			
			// Creating and Building the Dialog 
	        AlertDialog.Builder languageSelectionDialogBuilder = new AlertDialog.Builder(getActivity());
	        languageSelectionDialogBuilder.setTitle(getActivity().getResources().getString(R.string.pickLangTitle));
	        languageSelectionDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {

	            @Override
				public void onClick(DialogInterface dialog, int item) {
	            	if (item == 0) {

	            		Intent fdResultIntent = new Intent();
	    	            fdResultIntent.putExtra("langSelected", SystemLocaleCode.en_US);
	    	            // This calls the target fragment directly rather than going through the
	    	            // activity. 898 is also passed as resultCode, but onActivityResult does
	    	            // not check it.
	    	            getTargetFragment().onActivityResult(getTargetRequestCode(), 898, fdResultIntent);
	            	}
	            	else if (item == 1) {

	            		Intent fdResultIntent = new Intent();
	    	            fdResultIntent.putExtra("langSelected", SystemLocaleCode.zh);
	    	            getTargetFragment().onActivityResult(getTargetRequestCode(), 898, fdResultIntent);
	            	}
	            }
	        });
	                        
	        return languageSelectionDialogBuilder.create();
	    }
	}

	
	/**
	 * The dialog opens on the finger's press-down, not on release. Only that event on the language
	 * row is consumed; all other events return false.
	 */
	private View.OnTouchListener defaultOnTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean OnTouchSelectionEventUsed = false;
			
			if ((v == languageSetupView)&&(event.getAction() == MotionEvent.ACTION_DOWN))
			{
				languageSeletionDialogPopup();
				OnTouchSelectionEventUsed = true;
			}
			
			return OnTouchSelectionEventUsed;
		}
	};
		
	private void getCurrentSetting()
	{
		// Get current language setting
		if (ShareFunction.systemLocale == Locale.CHINESE)
		{
			currentLangSelectionCode = SystemLocaleCode.zh;
			languageText.setText(getActivity().getResources().getString(R.string.chineseLang));
		}
		else if (ShareFunction.systemLocale == Locale.ENGLISH)
		{
			currentLangSelectionCode = SystemLocaleCode.en_US;
			languageText.setText(getActivity().getResources().getString(R.string.engLang));
		}
		
		// Get current beep setting
		if (ShareFunction.scanBeep)
		{
			beepEnable.setChecked(true);
		}
		else
		{
			beepEnable.setChecked(false);
		}
		
		// Get app version
		try {
			// If the package is not found, the trace is printed and the version text stays as the
			// layout set it.
			appVersionText.setText(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void saveSettings()
	{
		// This is the same activity-private file that ShareFunction.getSystemSettings reads, so
		// the key names must match.
		SharedPreferences sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor spEditor = sharedPreferences.edit();
		
		// Any selection other than zh is saved as English.
		Locale updatedLocale;
		
		// Save system settings
		
		if (currentLangSelectionCode == SystemLocaleCode.zh)
		{
			spEditor.putInt("systemLang", SystemLocaleCode.zh);
			updatedLocale = Locale.CHINESE;
		}
		else
		{
			spEditor.putInt("systemLang", SystemLocaleCode.en_US);
			updatedLocale = Locale.ENGLISH;
		}
		
		if (beepEnable.isChecked())
		{
			spEditor.putBoolean("beepEnable", true);
			ShareFunction.scanBeep = true;
		}
		else
		{
			spEditor.putBoolean("beepEnable", false);
			ShareFunction.scanBeep = false;
		}
		
		// commit writes synchronously, so the restarted activity reads the new values.
		spEditor.commit();
		
		// Restart the activity when the language changed
		if (!ShareFunction.systemLocale.equals(updatedLocale))
		{
			// setLanguage updates systemLocale and the resources before the restart. The
			// relaunched MainActivity has no saved state, so it reloads these saved settings.
			ShareFunction.setLanguage(getActivity(), updatedLocale);
			
			Intent intent = getActivity().getIntent();
			getActivity().finish();
			startActivity(intent);
		}
		else
		{
			// When the language is unchanged, no restart is needed; popping the back stack leaves
			// the settings screen.
			primaryFragmentManager.popBackStack();
		}

	}

	
}
