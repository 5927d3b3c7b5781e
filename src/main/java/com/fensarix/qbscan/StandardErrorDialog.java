/*
 * Shows a non-cancelable alert built from a title and a message kept in the fragment arguments,
 * and passes a tap on its single close button to a listener. The arguments survive recreation, but
 * the listener field does not, so the owner must set it again after a restore, as MainActivity
 * does.
 */
package com.fensarix.qbscan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A dialog fragment that shows an error title and message with a single close button.
 */
public final class StandardErrorDialog extends DialogFragment {
	
	public interface OnStandardErrorDialogButtonClickReturn
	{
		void onStandardErrorDialogButtonClick(DialogInterface dialog);
	}
	
	/**
	 * Must be set before the button is tapped, because onClick calls it directly.
	 */
	private OnStandardErrorDialogButtonClickReturn onStandardErrorDialogButtonClickReturn;
	
	public static StandardErrorDialog newInstance(String errorTitle, String errorContent)
	{
		StandardErrorDialog standardErrorDialogSelf = new StandardErrorDialog();

		Bundle standardErrorDialogBundle = new Bundle();
		
		// These keys must match the ones that onCreateDialog reads back.
		standardErrorDialogBundle.putString("errorTitle", errorTitle);
		standardErrorDialogBundle.putString("errorContent", errorContent);

		
		standardErrorDialogSelf.setArguments(standardErrorDialogBundle);
		
		return standardErrorDialogSelf;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
        AlertDialog.Builder standardErrorDialogBuilder = new AlertDialog.Builder(getActivity());
        standardErrorDialogBuilder.setCancelable(false);
        
        standardErrorDialogBuilder.setTitle(getArguments().getString("errorTitle"));
        standardErrorDialogBuilder.setMessage(getArguments().getString("errorContent"));
        
        standardErrorDialogBuilder.setPositiveButton(getResources().getString(R.string.dialogCloseButton), new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int whichButton) {
            	// The listener decides what closing means; MainActivity uses it to finish the
            	// activity.
            	onStandardErrorDialogButtonClickReturn.onStandardErrorDialogButtonClick(dialog);
            }
        });
                
        return standardErrorDialogBuilder.create();
    }

	

	public void setOnStandardErrorDialogButtonClickReturn(OnStandardErrorDialogButtonClickReturn HandleMethod)
	{
		onStandardErrorDialogButtonClickReturn = HandleMethod;
	}
	
	
}
