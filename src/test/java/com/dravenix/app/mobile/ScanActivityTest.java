/*
 * Drives ScanActivity under Robolectric by painting barcodes straight into the camera's preview
 * frames, then checks what each scan leads to: counted tracking numbers, dialogs for rejected
 * numbers, web pages for recognised QR links, and the browser for other links. setUp gives each
 * test a back-facing camera, the camera permission, Globals.fromHomePage set and an empty shared
 * scan list, so every test starts from the same static state. show reads the camera the activity
 * opened during setup(), so it can only run after the activity is built. Results are read from the
 * count text views, from ShadowAlertDialog and from the intents the shadow activity recorded.
 */
package com.dravenix.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravenix.app.R;
import com.dravenix.app.mobile.database.savedObjectDB.SavedObjectDbHelper;
import com.dravenix.app.mobile.database.savedObjectDB.TrackDbObject;
import com.dravenix.app.mobile.mlkit.Globals;
import com.dravenix.app.mobile.util.SingletonWebhook;
import com.dravenix.app.mobile.webhooks.WebTrackInterface;
import com.dravenix.app.mobile.webhooks.resultObjects.TrackingList;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /**
     * Two distinct 22-digit numbers that the scanner accepts; LABEL also serves as the saved
     * number and as the repeated scan.
     */
    private static final String LABEL = "9405511899223197428490";
    private static final String LABEL2 = "9205590153708845408571";

    @Before
    public void setUp() {
        // Registering camera 0 as back-facing gives the activity a camera to open, which show()
        // later reads back through reflection.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The permission is granted before any activity is built, so setup() runs with CAMERA
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Both globals are static and outlive a test, so resetting them here keeps one test's
        // scans from leaking into the next; scansComeBackAfterRecreation overrides the flag
        // afterwards.
        Globals.fromHomePage = true;
        Globals.scanlist.clear();
    }

    /** Holds a label before the running camera: the barcode is drawn into the Y plane of one NV21 frame. */
    private static void show(ScanActivity activity, String text, BarcodeFormat format) throws Exception {
        // Reaches through the activity's private cameraSource field to the Camera it opened;
        // getField fails if either field name changes.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "cameraSource"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The symbol is 80 pixels narrower than the preview, and for CODE_128 only 160 rows tall,
        // leaving a 40-pixel white margin: a 640x480 preview would give a 560x160 linear code or a
        // 560x400 two-dimensional one.
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, size.width - 80,
                format == BarcodeFormat.CODE_128 ? 160 : size.height - 80);
        // An NV21 frame is width*height luma bytes followed by half as many chroma bytes, hence
        // the 3/2; filling with 255 makes the luma plane white.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    // Dark modules become 0 in the luma plane, shifted 40 pixels right and down
                    // into the margin; the row is multiplied by the frame width because the index
                    // addresses the whole frame, not the matrix.
                    nv21[(y + 40) * size.width + x + 40] = 0;
                }
            }
        }
        // Delivers the frame to the preview callback the activity registered, as the camera would.
        shadowOf(camera).invokePreviewCallback(nv21);
        // past the pause that follows an accepted scan
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static ScanActivity startScan() {
        return Robolectric.buildActivity(ScanActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The dialog runs its button listener from the main looper. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets the listener posted by the click run before the test reads its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeScansAreCountedAndDoneOpensTheTrackingPage() throws Exception {
        // Going through MainActivity's scan button gives ScanActivity the intent the home page
        // really sends, not an empty one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_scan_button).performClick();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // a GS1-128 label: the decoder gives "]C1" and a group separator
        show(scan, "\u00f142012345\u00f1" + LABEL2, BarcodeFormat.CODE_128);
        // The second LABEL scan repeats the first, so three scans leave the count at "2".
        show(scan, LABEL, BarcodeFormat.CODE_128);
        show(scan, LABEL, BarcodeFormat.CODE_128);
        assertEquals("2", text(scan, R.id.capturescancount));
        assertEquals("Added: ", text(scan, R.id.capturescancounttitle0));
        assertEquals(LABEL, text(scan, R.id.capturescannum));

        // From the home flow, Done opens the tracking page with the scanned list attached and
        // finishes the scanner.
        scan.findViewById(R.id.capturebtndone).performClick();
        Intent page = shadowOf(scan).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://tools.dravenix.com/track.htm", page.getStringExtra("webview_extra_url"));
        TrackingList list = (TrackingList) page.getSerializableExtra("webview_handle_results_object");
        // The decoder's prefix and separator are removed but the data around them stays, so the
        // first number is "42012345" followed by LABEL2; the list keeps scan order.
        assertEquals("42012345" + LABEL2, list.getList().get(0).trackingNumber);
        assertEquals(LABEL, list.getList().get(1).trackingNumber);
        assertEquals(2, list.getList().size());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void shortSavedAndOverlongNumbersAreNotCounted() throws Exception {
        // Saving LABEL under the nickname "mine" before the activity starts makes a later scan of
        // it a duplicate.
        new SavedObjectDbHelper(RuntimeEnvironment.getApplication(), null).addTrack(new TrackDbObject(LABEL, "mine"), null);
        ScanActivity scan = startScan();

        // An 8-digit number is ignored without any dialog.
        show(scan, "12345678", BarcodeFormat.CODE_128);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The duplicate check works on the decoded text: LABEL in a Data Matrix symbol still
        // matches the saved number.
        show(scan, LABEL, BarcodeFormat.DATA_MATRIX);
        AlertDialog duplicate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(duplicate).startsWith("You have scanned a duplicate tracking number"));
        click(duplicate, AlertDialog.BUTTON_POSITIVE);
        // Three seconds of idling after the dialog is dismissed moves past any pause before the
        // next frame is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // A 35-digit number gets the invalid-number dialog; across all three cases nothing was
        // counted, so the count stays "0".
        show(scan, "12345678901234567890123456789012345", BarcodeFormat.CODE_128);
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("The tracking number you entered is not valid"));
        assertEquals("0", text(scan, R.id.capturescancount));
    }

    @Test
    public void locationsQrOpensTheLocationsPage() throws Exception {
        ScanActivity scan = startScan();
        // A locations QR link opens the web page directly instead of being counted.
        show(scan, "https://qr.dravenix.com/loc?zip=20260", BarcodeFormat.QR_CODE);

        Intent page = shadowOf(scan).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://qr.dravenix.com/loc?zip=20260", page.getStringExtra("webview_extra_url"));
        // The handler class name uses the com.dravenix.mobile.webhooks package, not the app's
        // package; the assertion pins the exact string the activity sends.
        assertEquals("com.dravenix.mobile.webhooks.WebLocationsInterface", page.getStringExtra("webview_hook_handler_class"));
        // The flag is masked out because other flags may be set alongside CLEAR_TOP.
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void pickupQrsOpenThePickupPage() throws Exception {
        ScanActivity scan = startScan();
        show(scan, "https://qr.dravenix.com/epsspu?id=7", BarcodeFormat.QR_CODE);
        Intent epsspu = shadowOf(scan).getNextStartedActivity();
        show(scan, "https://qr.dravenix.com/rl?id=8", BarcodeFormat.QR_CODE);
        Intent rl = shadowOf(scan).getNextStartedActivity();

        assertEquals("https://qr.dravenix.com/epsspu?id=7", epsspu.getStringExtra("webview_extra_url"));
        // An "rl" link is rewritten to "rlm" while "epsspu" passes unchanged.
        assertEquals("https://qr.dravenix.com/rlm?id=8", rl.getStringExtra("webview_extra_url"));
        // A link already on "rlm" and one with an upper-case host both come out as the lower-case
        // "rlm" address, so the rewrite is not applied twice and the host match ignores case.
        for (String link : new String[]{"https://qr.dravenix.com/rlm?id=9", "https://QR.DRAVENIX.COM/rl?id=9"}) {
            show(scan, link, BarcodeFormat.QR_CODE);
            assertEquals("https://qr.dravenix.com/rlm?id=9", shadowOf(scan).getNextStartedActivity().getStringExtra("webview_extra_url"));
        }
        assertEquals("com.dravenix.mobile.webhooks.WebSAPInterface", rl.getStringExtra("webview_hook_handler_class"));
    }

    @Test
    public void trackQrGivesItsNumber() throws Exception {
        ScanActivity scan = startScan();
        // A tracking link's tLabels value is taken out and counted like a scanned label.
        show(scan, "https://qr.dravenix.com/track?tLabels=" + LABEL, BarcodeFormat.QR_CODE);

        assertEquals("1", text(scan, R.id.capturescancount));
        assertEquals(LABEL, text(scan, R.id.capturescannum));
    }

    @Test
    public void otherLinksAskBeforeLeavingForTheBrowser() throws Exception {
        ScanActivity scan = startScan();
        // The survey link asks first; the negative button opens nothing.
        show(scan, "http://postalexperience.com/pos?mt=12345", BarcodeFormat.QR_CODE);
        AlertDialog survey = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(survey).contains("Customer Experience Survey"));
        click(survey, AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(scan).getNextStartedActivity());

        // Any other link shows the leaving dialog, and only the positive button starts an
        // ACTION_VIEW for it.
        show(scan, "https://example.org/page", BarcodeFormat.QR_CODE);
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(leave).startsWith("You are now leaving the USPS Mobile app."));
        click(leave, AlertDialog.BUTTON_POSITIVE);
        Intent browser = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/page", browser.getDataString());

        // An all-caps link still reaches the browser, with its scheme coming back as lower-case
        // "https".
        show(scan, "HTTPS://EXAMPLE.ORG/RECALL5", BarcodeFormat.QR_CODE);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("https", shadowOf(scan).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void trackPageScanReturnsTheNumbersToThePage() throws Exception {
        // Opens the tracking page with JavaScript and the track bridge, as the app does, so the
        // bridge's scan call can ask for the scanner's result.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("webview_extra_url", "https://tools.dravenix.com/track.htm")
                .putExtra("webview_allow_js", true)
                .putExtra("webview_hook_handler_class", "com.dravenix.mobile.webhooks.WebTrackInterface");
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, open).setup().get();
        ((WebTrackInterface) SingletonWebhook.currentlyActiveWebInterface).scan(null, null, null);
        // ScanActivity is built from the requested intent so it sees the same extras the page
        // sent.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, request.intent).setup().get();

        show(scan, LABEL, BarcodeFormat.CODE_128);
        scan.findViewById(R.id.capturebtndone).performClick();
        assertTrue(scan.isFinishing());
        // Robolectric does not route results between separately built activities, so the scanner's
        // result code and intent are handed to the page by hand.
        shadowOf(page).receiveResult(request.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // The page gets a javascript: URL whose quoted argument is base64 JSON; dropping the
        // prefix and the closing "')" (2 characters) leaves the base64.
        String js = shadowOf((WebView) page.findViewById(R.id.webview_container)).getLastLoadedUrl();
        String prefix = "javascript:window.App.TrackingView.prototype.addScannedLabelsSuccess('";
        assertTrue(js.startsWith(prefix));
        String json = new String(Base64.decode(js.substring(prefix.length(), js.length() - 2), Base64.DEFAULT), "UTF-8");
        // Each number goes back with an empty nickname.
        assertEquals("{\"trackingNumbers\":[{\"trackingNumber\" : \"" + LABEL + "\",\"nickName\" : \"\"}]}", json);
    }

    @Test
    public void scansComeBackAfterRecreation() throws Exception {
        // With fromHomePage false, Done fills Globals.scanlist instead of opening the tracking
        // page, as the last assertion checks.
        Globals.fromHomePage = false;
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        show(controller.get(), LABEL, BarcodeFormat.CODE_128);
        show(controller.get(), LABEL2, BarcodeFormat.CODE_128);

        // recreate() destroys and rebuilds the activity; the count and last number survive, so the
        // scans are saved and restored.
        ScanActivity scan = controller.recreate().get();
        assertEquals("2", text(scan, R.id.capturescancount));
        assertEquals(LABEL2, text(scan, R.id.capturescannum));
        // Rescanning LABEL after recreation is still not added, so repeats are checked against the
        // restored list.
        show(scan, LABEL, BarcodeFormat.CODE_128);
        assertEquals("2", text(scan, R.id.capturescancount));

        scan.findViewById(R.id.capturebtndone).performClick();
        assertEquals(Arrays.asList(LABEL, LABEL2), Globals.scanlist);
    }
}
