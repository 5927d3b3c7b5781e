/*
 * Drives MainActivity through Robolectric to check what a user sees and does: screen text, error
 * dialogs, the hold-to-scan camera cycle, decoding, the light, web and clipboard buttons, settings
 * and pausing. Every test calls launch first, then reaches the app only through its views, the
 * camera shadow and system services. pressScan opens a camera by pressing the scan button and
 * fakes surface creation, and scan then feeds that camera one drawn frame. setUp resets
 * TestCamera, calls StartApp.setUpPhone and listens for MediaPlayers, so each test starts on a
 * camera-equipped phone with no players.
 */
package com.fensarix.qbscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each thing the app does, run through MainActivity on Robolectric's phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestCamera.class)
public class MainActivityTest
{
	/**
	 * Every MediaPlayer the app creates, gathered by the listener set in setUp. An empty list
	 * means no beep was started.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	/**
	 * These are replaced on each launch, so after a second launch they point at the newest
	 * activity, and an earlier one must be kept in a local.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp()
	{
		// TestCamera's state is static and would otherwise carry a failing open, a flash list or a
		// front camera over from the previous test.
		TestCamera.reset();
		StartApp.setUpPhone();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private void launch(Intent intent)
	{
		// setup() runs create, start and resume and makes the activity visible, so views and
		// start-up dialogs exist when this returns.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
	}

	private static void idle()
	{
		// Runs the main-looper tasks due within the next second, such as posted fragment
		// transactions and dialog work, before the test looks at the result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void setFeature(String feature, boolean present)
	{
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(feature, present);
	}

	private static void touch(View view, int action)
	{
		// The event is sent through dispatchTouchEvent, so a touch listener on the view sees it,
		// which performClick would skip.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	private static void tap(View view)
	{
		touch(view, MotionEvent.ACTION_DOWN);
		touch(view, MotionEvent.ACTION_UP);
	}

	private String text(int id)
	{
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	private int visibility(int id)
	{
		return activity.findViewById(id).getVisibility();
	}

	private int imageOf(int id)
	{
		// Returns the resource id the button's current drawable was loaded from, compared with
		// R.drawable ids to tell the light states apart.
		return shadowOf(((ImageButton)activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private ViewGroup previewArea()
	{
		return (ViewGroup)activity.findViewById(R.id.cameraPreviewArea);
	}

	/** Holds the scan button down; the phone then creates the preview's surface. */
	private Camera pressScan()
	{
		touch(activity.findViewById(R.id.scanButton), MotionEvent.ACTION_DOWN);
		// Robolectric does not create surfaces by itself, so the callbacks of the CameraPreview
		// just added as the area's first child are called by hand.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView)previewArea().getChildAt(0)).getFakeSurfaceHolder();
		// The loop runs over a copy, so a callback that adds or removes callbacks cannot disturb
		// it.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
		{
			callback.surfaceCreated(holder);
		}
		// The camera that the down press opened through TestCamera.open. It is still null if
		// opening failed.
		return TestCamera.lastOpened;
	}

	/** A 640x480 preview frame, white, with the code drawn black in it (none for null text). */
	private static byte[] frame(String text, BarcodeFormat format) throws WriterException
	{
		// 640*480*3/2 = 460800 bytes is the size of a 640x480 YUV 4:2:0 frame: a full luminance
		// plane of 307200 bytes plus half as much chroma. Filling every byte with 255 makes the
		// luminance plane white.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte)255);
		if (text != null)
		{
			BitMatrix matrix = new MultiFormatWriter().encode(text, format, 400, 300);
			for (int y = 0; y < matrix.getHeight(); y++)
			{
				for (int x = 0; x < matrix.getWidth(); x++)
				{
					if (matrix.get(x, y))
					{
						// The 400x300 code is centred, with (640-400)/2 = 120 columns and
						// (480-300)/2 = 90 rows of margin. The last index written is 389*640+519 =
						// 249479, inside the luminance plane, so the chroma bytes stay 255.
						frame[(y + 90) * 640 + x + 120] = 0;
					}
				}
			}
		}
		return frame;
	}

	private Camera scan(String text) throws WriterException
	{
		Camera camera = pressScan();
		// Sends the frame once to the callback CameraPreview installed, as if the camera had
		// produced it.
		shadowOf(camera).invokePreviewCallback(frame(text, BarcodeFormat.QR_CODE));
		return camera;
	}

	private void openSettings()
	{
		// idle lets the posted fragment transaction run before the settings views are looked up.
		activity.findViewById(R.id.scannerSettings).performClick();
		idle();
	}

	private Vibrator vibrator()
	{
		return (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Test
	public void startShowsScanScreen()
	{
		launch(null);

		Spanned title = (Spanned)activity.getSupportActionBar().getTitle();
		assertEquals("QB Scan", title.toString());
		TypefaceSpan[] spans = title.getSpans(0, title.length(), TypefaceSpan.class);
		assertEquals(1, spans.length);
		TextPaint paint = new TextPaint();
		spans[0].updateDrawState(paint);
		// The typefaces are not compared directly. Both are reduced through Robolectric's shadow
		// to the family name of their font, so the span must have painted the bold condensed
		// asset.
		assertEquals(shadowOf(Typeface.createFromAsset(activity.getAssets(), "RobotoCondensed-Bold.ttf")).getFontDescription().getFamilyName(),
				shadowOf(paint.getTypeface()).getFontDescription().getFamilyName());

		assertEquals("No data yet", text(R.id.barcodeContent));
		assertEquals("No data yet", text(R.id.barcodeType));
		assertEquals("No data yet", text(R.id.barcodeLength));
		assertFalse(activity.findViewById(R.id.goToWebButton).isEnabled());
		assertFalse(activity.findViewById(R.id.copyToClipBoardButton).isEnabled());
		assertTrue(activity.findViewById(R.id.lightControl).isEnabled());
		assertEquals(R.drawable.light_disable_button, imageOf(R.id.lightControl));

		// After recreation, exactly one child must sit in mainContainer, so a restored fragment
		// and a newly added one do not pile up.
		controller.recreate();
		assertEquals(1, ((ViewGroup)controller.get().findViewById(R.id.mainContainer)).getChildCount());
	}

	@Test
	public void missingCameraShowsErrorDialogWhoseCloseFinishes()
	{
		setFeature(PackageManager.FEATURE_CAMERA, false);
		launch(null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Camera error", shadowOf(dialog).getTitle().toString());
		assertEquals("This device has no camera.", shadowOf(dialog).getMessage().toString());
		// The dialog must come back after recreation, not only on the first launch.
		controller.recreate();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This device has no camera.", shadowOf(dialog).getMessage().toString());
		// The positive button must finish the recreated activity once idle has let the click's
		// posted work run.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void cameraThatFailsToOpenCannotFocusOrFacesFrontShowsItsMessage()
	{
		// Each of the three launches adds one more fault on a fresh activity. failToOpen is
		// cleared before the second launch, so only the later faults apply.
		TestCamera.failToOpen = true;
		launch(null);
		assertEquals("The camera could not be opened.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		TestCamera.failToOpen = false;
		setFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, false);
		launch(null);
		assertEquals("The rear camera has no autofocus.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		Camera.CameraInfo frontCamera = new Camera.CameraInfo();
		frontCamera.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Autofocus is still switched off from the previous launch, so this message shows that a
		// missing rear camera is reported ahead of missing autofocus.
		ShadowCamera.addCameraInfo(0, frontCamera);
		launch(null);
		assertEquals("This device has no rear camera.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void firstRunHintShowsOnFirstLaunchOnlyAndFirstTouchHidesIt()
	{
		launch(null);
		View hint = activity.findViewById(R.id.operationHintLayer);
		assertEquals(View.VISIBLE, hint.getVisibility());

		// The second launch runs in the same process and reads the preferences the first launch
		// saved, so its hint stays hidden.
		MainActivity firstActivity = activity;
		launch(null);
		assertEquals(View.INVISIBLE, visibility(R.id.operationHintLayer));

		// The first activity's hint, still shown, must hide on its first down touch.
		touch(hint, MotionEvent.ACTION_DOWN);
		assertEquals(View.INVISIBLE, firstActivity.findViewById(R.id.operationHintLayer).getVisibility());
	}

	@Test
	public void holdingScanButtonPreviewsAndFocusesUntilReleased()
	{
		launch(null);
		Camera camera = pressScan();
		ShadowCamera shadowCamera = shadowOf(camera);

		// The down press alone must add the preview and hide the controls. The preview's
		// surfaceCreated has already started the camera and the first focus request.
		assertTrue(previewArea().getChildAt(0) instanceof CameraPreview);
		assertTrue(shadowCamera.isPreviewing());
		assertNotNull(shadowCamera.getPreviewDisplay());
		assertTrue(shadowCamera.hasRequestedAutoFocus());
		assertEquals(View.INVISIBLE, visibility(R.id.lightControl));
		assertEquals(View.INVISIBLE, visibility(R.id.scannerSettings));
		assertEquals(View.INVISIBLE, visibility(R.id.dataDisplayArea));

		// After one focus result and an idle second, a focus request must still be outstanding:
		// this is the loop that CameraPreview's first request starts.
		shadowCamera.invokeAutoFocusCallback(true, camera);
		idle();
		assertTrue(shadowCamera.hasRequestedAutoFocus());

		// Releasing the button must release the camera, drop the preview and bring the controls
		// back.
		touch(activity.findViewById(R.id.scanButton), MotionEvent.ACTION_UP);
		assertTrue(shadowCamera.isReleased());
		assertEquals(0, previewArea().getChildCount());
		assertEquals(View.VISIBLE, visibility(R.id.lightControl));
		assertEquals(View.VISIBLE, visibility(R.id.scannerSettings));
		assertEquals(View.VISIBLE, visibility(R.id.dataDisplayArea));
	}

	@Test
	public void decodedFrameShowsResultStopsCameraAndBeeps() throws Exception
	{
		launch(null);
		// scan holds the button down and feeds one frame. The result must appear without the
		// button being released.
		Camera camera = scan("QB Scan 123");

		assertEquals("QB Scan 123", text(R.id.barcodeContent));
		assertEquals("QR-Code", text(R.id.barcodeType));
		// "QB Scan 123" has 11 characters.
		assertEquals("11", text(R.id.barcodeLength));
		assertTrue(activity.findViewById(R.id.goToWebButton).isEnabled());
		assertTrue(activity.findViewById(R.id.copyToClipBoardButton).isEnabled());
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(0, previewArea().getChildCount());
		assertEquals(View.VISIBLE, visibility(R.id.dataDisplayArea));
		// The beep is on by default, so exactly one player starts and the phone does not vibrate.
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
		assertFalse(shadowOf(vibrator()).isVibrating());
	}

	@Test
	public void blankFrameKeepsScanningAndSymbolTypesAreNamed() throws Exception
	{
		launch(null);
		Camera camera = pressScan();
		// An all-white frame decodes to nothing, so the camera keeps previewing and the result
		// texts stay as they were.
		shadowOf(camera).invokePreviewCallback(frame(null, null));
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals("No data yet", text(R.id.barcodeContent));

		// The stub ImageScanner reports EAN-13 as type 13, which BarcodeScan must name "EAN-13".
		shadowOf(camera).invokePreviewCallback(frame("5901234123457", BarcodeFormat.EAN_13));
		assertEquals("EAN-13", text(R.id.barcodeType));

		// Type 93 is not among the stub scanner's numbers, so no scan can produce it. The private
		// static getBarcodeType is called by reflection to cover the fallback name.
		Method getBarcodeType = BarcodeScan.class.getDeclaredMethod("getBarcodeType", int.class);
		getBarcodeType.setAccessible(true);
		assertEquals("Unknown Symbology", getBarcodeType.invoke(null, 93));
	}

	@Test
	public void lightButtonTogglesAndReachesCameraAtScanStart()
	{
		launch(null);
		View light = activity.findViewById(R.id.lightControl);

		light.performClick();
		assertEquals(R.drawable.light_enable_button, imageOf(R.id.lightControl));
		// The flash mode is read from the camera opened by the next press, so the toggle must
		// reach a camera opened after it was clicked.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, pressScan().getParameters().getFlashMode());
		// Releasing first closes this camera, so the next pressScan opens a new one.
		touch(activity.findViewById(R.id.scanButton), MotionEvent.ACTION_UP);

		light.performClick();
		assertEquals(R.drawable.light_disable_button, imageOf(R.id.lightControl));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, pressScan().getParameters().getFlashMode());
	}

	@Test
	public void lightButtonWithoutFlashIsNotAvailable()
	{
		setFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		launch(null);

		// Without the flash feature, the button must be disabled and show the not-available image
		// rather than the off image.
		assertFalse(activity.findViewById(R.id.lightControl).isEnabled());
		assertEquals(R.drawable.light_na_button, imageOf(R.id.lightControl));
	}

	@Test
	public void webButtonOpensContentAddingHttpOnlyWithoutScheme() throws Exception
	{
		launch(null);
		scan("example.com");
		tap(activity.findViewById(R.id.goToWebButton));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com", intent.getDataString());

		// A second scan works on the same activity because the first scan released its camera.
		scan("https://example.com/a");
		tap(activity.findViewById(R.id.goToWebButton));
		assertEquals("https://example.com/a", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void clipboardButtonCopiesContent() throws Exception
	{
		launch(null);
		scan("QB-42");
		tap(activity.findViewById(R.id.copyToClipBoardButton));

		ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The first clip item must hold the scanned text, and a toast must confirm the copy.
		assertEquals("QB-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsButtonOpensSettingsAndUpReturnsToScanning()
	{
		launch(null);
		openSettings();

		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		assertTrue(fragmentManager.findFragmentById(R.id.mainContainer) instanceof SystemSettingFragment);
		// Settings sit one entry deep on the back stack, and the action bar shows the up arrow.
		assertEquals(1, fragmentManager.getBackStackEntryCount());
		assertEquals("English", text(R.id.languageSelectionText));
		assertTrue(((Switch)activity.findViewById(R.id.beepEnable)).isChecked());
		assertEquals("1.0", text(R.id.appVersionText));
		assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		assertEquals("Save", text(R.id.saveSettingsButton));

		// Up in the action bar must pop that entry and bring the scan fragment back.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		idle();
		assertTrue(fragmentManager.findFragmentById(R.id.mainContainer) instanceof BarcodeScanFragment);
		assertEquals(0, fragmentManager.getBackStackEntryCount());
	}

	@Test
	public void pickedLanguageIsSavedAndRestartsTheAppInIt()
	{
		launch(null);
		openSettings();
		// The language row opens its picker on a down touch, and idle lets the dialog appear.
		touch(activity.findViewById(R.id.languageSelection), MotionEvent.ACTION_DOWN);
		idle();

		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Choose a language", shadowOf(picker).getTitle().toString());
		// Item 1 is Chinese, the same number that is saved as systemLang below and that
		// ShareFunctionTest maps to Locale.CHINESE.
		shadowOf(picker).clickOnItem(1);
		assertEquals("中文", text(R.id.languageSelectionText));

		activity.findViewById(R.id.saveSettingsButton).performClick();
		assertEquals(1, activity.getPreferences(Context.MODE_PRIVATE).getInt("systemLang", -1));
		// A language change finishes the activity and starts a new one. Its intent is launched
		// next, so the title and texts show the new language.
		assertTrue(activity.isFinishing());

		launch(shadowOf(activity).getNextStartedActivity());
		assertEquals("QB 扫描", activity.getSupportActionBar().getTitle().toString());
		assertEquals("暂无数据", text(R.id.barcodeContent));
	}

	@Test
	public void beepSwitchIsSavedAppliedAndLastsAcrossLaunches() throws Exception
	{
		launch(null);
		openSettings();
		((Switch)activity.findViewById(R.id.beepEnable)).setChecked(false);
		activity.findViewById(R.id.saveSettingsButton).performClick();
		idle();

		// Unlike a language change, turning the beep off saves without finishing and returns to
		// the scan fragment.
		assertFalse(activity.isFinishing());
		assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("beepEnable", true));
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof BarcodeScanFragment);
		scan("silent");
		// With the beep off, no MediaPlayer is created and the phone vibrates for 300 ms instead.
		assertTrue(players.isEmpty());
		assertEquals(300, shadowOf(vibrator()).getMilliseconds());

		// A fresh launch must read the saved off state back into the switch.
		launch(null);
		openSettings();
		assertFalse(((Switch)activity.findViewById(R.id.beepEnable)).isChecked());
	}

	@Test
	public void pausingWhileScanningStopsCamera()
	{
		launch(null);
		Camera camera = pressScan();
		// Pausing while the button is still held must release the camera and remove the preview,
		// as releasing the button does.
		controller.pause();

		assertTrue(shadowOf(camera).isReleased());
		assertEquals(0, previewArea().getChildCount());
	}
}
