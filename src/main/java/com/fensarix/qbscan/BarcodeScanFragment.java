package com.fensarix.qbscan;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class BarcodeScanFragment extends Fragment {

    // Here I create a static class to hold the button id for
    // function button action.
    private static class FunctionButton {
        /**
         * Ids understood only by setButtonStatus; any other value makes it do nothing.
         */
        public static final int webButton = 0;
        public static final int clipboardButton = 1;
        public static final int lightControlButton = 2;
    }

    // The reason to use the variable to hold the string is to have a same
    // default text string on each reset action.
    // You make later change the message by editing the string resource.
    private static String notYetScanMessage;

    // FRAMELAYOUT & CONTAINER SECTION
    private ViewGroup mainContainer;
    private View barcodeScanLayout, dataDisplayArea, firstTimeHintLayer;
    private FrameLayout cameraPreviewArea;

    // BARCODE SCAN TEXTVIEW & CONTROL SECTION
    private TextView barcodeContentTextView, barcodeTypeTextView, barcodeLengthTextView;
    private ImageButton scanButton, lightControlButton, settingsButton;
    private Button copyToClipboardButton, goToWebButton;

    // SYSTEM SETTING FRAGMENT SECTION
    private FragmentManager primaryFragmentManager;
    private SystemSettingFragment systemSettingFragment;

    // FLASHLIGHT VARIABLES
    private Boolean lightEnabled;

    // CAMERA & ZBAR SCAN OBJECT SECTION
    private BarcodeScan barcodeScan;

    // The following is all the event handler.
    // Click event handler
    private View.OnClickListener defaultOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == lightControlButton) {
                // Toggle the flashlight status.
                if (lightEnabled == false) {
                    // setButtonStatus already sets lightEnabled and swaps the icon. The new state
                    // only reaches the camera at the next scan start.
                    setButtonStatus(FunctionButton.lightControlButton, true);
                    // Change to enabled flashlight
                    lightEnabled = true;
                } else if (lightEnabled == true) {
                    setButtonStatus(FunctionButton.lightControlButton, false);
                    // Change to disabled flashlight
                    lightEnabled = false;
                }
            } else if (v == settingsButton) {
                // This part is to start the setting fragment.
                systemSettingFragment = new SystemSettingFragment();
                // Replaces this fragment inside the same container and adds it to the back stack,
                // so Back returns here. This fragment's onPause stops any running scan.
                FragmentTransaction ft = primaryFragmentManager.beginTransaction();
                ft.setCustomAnimations(R.anim.exit, R.anim.enter, R.anim.exit, R.anim.enter);

                ft.replace(mainContainer.getId(), systemSettingFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        }
    };

    // Touch listener handler
    private View.OnTouchListener defaultOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Stays false for the hint layer, so that touch is reported as not consumed.
            Boolean handleStatus = false;

            // Dismiss the hint layer upon the user start touch the screen.
            if (v == firstTimeHintLayer) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The hint hides on the first touch, and the static flag stops it from being
                    // shown again when the view is recreated, for example after rotation.
                    firstTimeHintLayer.setVisibility(View.INVISIBLE);

                    // Disable the first running.
                    // It will reflect in the next rotation by getting
                    // the variable from ShareFunction.
                    ShareFunction.firstRun = false;
                }
            }

            // The scan button handler
            if (v == scanButton) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Hold to scan: pressing starts the camera and releasing stops it. A press
                    // while a scan is already running is ignored.
                    if (barcodeScan.isPreviewing() == false) {
                        // Since the camera will be enable on the layout,
                        // it need to hide the control button to avoid
                        // the user tap on it accidentally.
                        lightControlButton.setVisibility(View.INVISIBLE);
                        settingsButton.setVisibility(View.INVISIBLE);
                        dataDisplayArea.setVisibility(View.INVISIBLE);

                        // Start scan button is pressed.
                        if (lightEnabled == true) {
                            barcodeScan.setFlashLight(true);
                        } else {
                            barcodeScan.setFlashLight(false);
                        }

                        // Flash choice is stored before startScan because startScan reads it when
                        // it opens the camera.
                        barcodeScan.startScan();
                        handleStatus = true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // I put the "isPreviewing" here because I have set a
                    // feature that
                    // it would not stop scan image until the user release
                    // the scan button.
                    if (barcodeScan.isPreviewing()) {
                        dataDisplayArea.setVisibility(View.VISIBLE);

                        lightControlButton.setVisibility(View.VISIBLE);
                        settingsButton.setVisibility(View.VISIBLE);
                        // Stop scan button is pressed.
                        barcodeScan.stopScan();
                        handleStatus = true;
                    }
                }
            }
            // The goToWebButton handler
            else if (v == goToWebButton) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Down status
                    goToWebButton.setBackgroundColor(Color.parseColor("#DEDEDE"));
                    goToWebButton.setTextColor(Color.parseColor("#FFFFFF"));

                    handleStatus = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Up status
                    goToWebButton.setBackgroundColor(Color.parseColor("#FFA500"));
                    goToWebButton.setTextColor(Color.parseColor("#FFFFFF"));
                    // Add the following code to check if the text string
                    // contain http or https prefix, if it is not, insert http.
                    String tempURLText = barcodeContentTextView.getText().toString();
                    if (tempURLText.startsWith("http://") || tempURLText.startsWith("https://")) {
                        // The URL text is correct, do nothing.
                    } else {
                        // There do not have http string on the variable so I
                        // add it.
                        tempURLText = "http://" + tempURLText;
                    }

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tempURLText));
                    startActivity(browserIntent);

                    handleStatus = true;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Reset status
                    goToWebButton.setBackgroundColor(Color.parseColor("#FFA500"));
                    goToWebButton.setTextColor(Color.parseColor("#FFFFFF"));

                    handleStatus = true;
                }

            }

            // The copyToClipboardButton handler
            else if (v == copyToClipboardButton) {
                // Touch listeners are not called on disabled views, so this is reached only after
                // a scan result has enabled the button. Before that the text still holds
                // notYetScanMessage.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Down status
                    copyToClipboardButton.setBackgroundColor(Color.parseColor("#DEDEDE"));
                    copyToClipboardButton.setTextColor(Color.parseColor("#FFFFFF"));

                    handleStatus = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Up status
                    copyToClipboardButton.setBackgroundColor(Color.parseColor("#0084FF"));
                    copyToClipboardButton.setTextColor(Color.parseColor("#FFFFFF"));

                    ClipboardManager clipboard = (ClipboardManager) getActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("scanContent",
                            barcodeContentTextView.getText().toString());
                    clipboard.setPrimaryClip(clip);

                    String copyMssageText = getActivity().getResources().getString(
                            R.string.dialogCopyToClipboardMessage);

                    Toast.makeText(getActivity().getApplicationContext(), copyMssageText, Toast.LENGTH_SHORT).show();

                    handleStatus = true;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Reset status
                    copyToClipboardButton.setBackgroundColor(Color.parseColor("#0084FF"));
                    copyToClipboardButton.setTextColor(Color.parseColor("#FFFFFF"));

                    handleStatus = true;
                }
            }
            return handleStatus;
        }

    };

    // This is event when the barcode scan get result.
    // It also pack the barcod type as string and barcode length to integer
    // for other purpose use.
    private BarcodeScan.OnScanResultEvent onScanResultEvent = new BarcodeScan.OnScanResultEvent() {

        @Override
        public void onScanResult(String barcodeContent, String barcodeType, Integer barcodeLength) {
            // Restores what the scan button hid on press, because a successful scan stops the
            // camera before the button is released.
            dataDisplayArea.setVisibility(View.VISIBLE);
            // Since you tap the scan button again,
            // it needs to enable the button.
            lightControlButton.setVisibility(View.VISIBLE);
            settingsButton.setVisibility(View.VISIBLE);

            // Web and clipboard actions become usable only once real content is shown.
            setButtonStatus(FunctionButton.webButton, true);
            setButtonStatus(FunctionButton.clipboardButton, true);

            // With several symbols in one frame, each call overwrites these fields, so the last
            // symbol stays on screen.
            barcodeContentTextView.setText(barcodeContent);
            barcodeTypeTextView.setText(barcodeType);
            barcodeLengthTextView.setText(String.valueOf(barcodeLength));
        }

    };

    // First created
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Since it needs to be called upon the orientation changed,
        // the container variable will also need to change.
        mainContainer = container;
        primaryFragmentManager = getFragmentManager();
        barcodeScanLayout = inflater.inflate(R.layout.barcode_scan_layout, container, false);

        // Reading the content from layout
        cameraPreviewArea = (FrameLayout) barcodeScanLayout.findViewById(R.id.cameraPreviewArea);
        dataDisplayArea = barcodeScanLayout.findViewById(R.id.dataDisplayArea);
        barcodeContentTextView = (TextView) barcodeScanLayout.findViewById(R.id.barcodeContent);
        barcodeTypeTextView = (TextView) barcodeScanLayout.findViewById(R.id.barcodeType);
        barcodeLengthTextView = (TextView) barcodeScanLayout.findViewById(R.id.barcodeLength);

        goToWebButton = (Button) barcodeScanLayout.findViewById(R.id.goToWebButton);
        copyToClipboardButton = (Button) barcodeScanLayout.findViewById(R.id.copyToClipBoardButton);
        lightControlButton = (ImageButton) barcodeScanLayout.findViewById(R.id.lightControl);
        scanButton = (ImageButton) barcodeScanLayout.findViewById(R.id.scanButton);
        settingsButton = (ImageButton) barcodeScanLayout.findViewById(R.id.scannerSettings);
        firstTimeHintLayer = barcodeScanLayout.findViewById(R.id.operationHintLayer);

        // Add listener
        scanButton.setOnTouchListener(defaultOnTouchListener);
        lightControlButton.setOnClickListener(defaultOnClickListener);
        settingsButton.setOnClickListener(defaultOnClickListener);
        goToWebButton.setOnTouchListener(defaultOnTouchListener);
        copyToClipboardButton.setOnTouchListener(defaultOnTouchListener);

        if (ShareFunction.firstRun) {
            // If it is the first launch, show the hint to the user.
            firstTimeHintLayer.setVisibility(View.VISIBLE);
            firstTimeHintLayer.setOnTouchListener(defaultOnTouchListener);
        } else {
            // If it is not first launch or it start from userPrefereces
            // creation, just hide the layer.
            firstTimeHintLayer.setVisibility(View.INVISIBLE);

        }

        // Creating the notYetScanMessage from strings.xml
        notYetScanMessage = getActivity().getResources().getString(R.string.noDataText);

        // ------ RESTART THE BARCODE SCAN PART SECTION ------
        // Creating the barcodeScan object.
        barcodeScan = new BarcodeScan(getActivity().getApplicationContext(), cameraPreviewArea, R.raw.scanner_beep);
        barcodeScan.setBeepEnable(ShareFunction.scanBeep);
        barcodeScan.setOnScanResultEventHandler(onScanResultEvent);

        // Set the lightEnabled inital status to false.
        lightEnabled = false;

        setupActionBar();

        // This part resets the displayed data and the buttons, and disables
        // the light control button if the camera has no flash.
        initSetup();

        // ------ RESTART THE BARCODE SCAN PART SECTION ------
        return barcodeScanLayout;
    }

    @Override
    public void onResume() {

        super.onResume();
        // Runs on every resume as well as at creation, so returning from settings or the browser
        // clears the last result and turns the light choice off.
        initSetup();
    }

    // Stop the scan when the fragment is paused.
    @Override
    public void onPause() {
        super.onPause();

        // Guarded because stopScan fails when the camera is not open. Leaving scanning running
        // would keep the camera held while the fragment is hidden.
        if (barcodeScan.isPreviewing()) {
            dataDisplayArea.setVisibility(View.VISIBLE);
            lightControlButton.setVisibility(View.VISIBLE);
            settingsButton.setVisibility(View.VISIBLE);
            barcodeScan.stopScan();
        }
    }

    private void setupActionBar() {
        // Set the action bar and custom font for the title
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        SpannableString spanString = new SpannableString(this.getText(R.string.app_name));
        // The span covers the whole title, from 0 to its length.
        spanString.setSpan(new TypefaceSpan(getActivity(), "RobotoCondensed-Bold.ttf"), 0, spanString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionBar.setTitle(spanString);

        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

    }

    /**
     * Resets the result fields to the placeholder and disables the web and clipboard buttons. The
     * light control follows ShareFunction.cameraHasFlash.
     */
    private void initSetup() {
        // Set the each TextView
        barcodeContentTextView.setText(notYetScanMessage);
        barcodeTypeTextView.setText(notYetScanMessage);
        barcodeLengthTextView.setText(notYetScanMessage);

        setButtonStatus(FunctionButton.webButton, false);
        setButtonStatus(FunctionButton.clipboardButton, false);

        // The flash status is read from the ShareFunction class.
        if (ShareFunction.cameraHasFlash) {
            lightControlButton.setImageResource(R.drawable.light_disable_button);
            lightEnabled = false;
            lightControlButton.setEnabled(true);
        } else {
            // Turn off the lightControl button if do not have a feature.
            lightControlButton.setImageResource(R.drawable.light_na_button);
            // Disabled views get no clicks, so lightEnabled cannot be toggled on without a flash.
            lightControlButton.setEnabled(false);
        }

        setButtonStatus(FunctionButton.webButton, false);
        setButtonStatus(FunctionButton.clipboardButton, false);
    }

    /**
     * The colours here must match the reset colours in the touch handler, or a pressed button
     * shows a different look after release.
     */
    private void setButtonStatus(int targetButton, Boolean isEnabled) {
        // This part has a role of remaster the button image

        if (targetButton == FunctionButton.webButton) {
            if (isEnabled == true) {
                goToWebButton.setEnabled(true);
                goToWebButton.setBackgroundColor(Color.parseColor("#FFA500"));
                goToWebButton.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                goToWebButton.setEnabled(false);
                goToWebButton.setBackgroundColor(Color.parseColor("#DEDEDE"));
                goToWebButton.setTextColor(Color.parseColor("#FFFFFF"));

            }
        } else if (targetButton == FunctionButton.clipboardButton) {
            if (isEnabled == true) {
                copyToClipboardButton.setEnabled(true);
                copyToClipboardButton.setBackgroundColor(Color.parseColor("#0084FF"));
                copyToClipboardButton.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                copyToClipboardButton.setEnabled(false);
                copyToClipboardButton.setBackgroundColor(Color.parseColor("#DEDEDE"));
                copyToClipboardButton.setTextColor(Color.parseColor("#FFFFFF"));
            }
        } else if (targetButton == FunctionButton.lightControlButton) {
            if (isEnabled == true) {
                lightControlButton.setImageResource(R.drawable.light_enable_button);
                // The light branch also updates lightEnabled, so the icon and the stored flash
                // choice stay in step.
                lightEnabled = true;
            } else {
                lightControlButton.setImageResource(R.drawable.light_disable_button);
                lightEnabled = false;
            }
        }
    }

}
