/*
 * Runs a full-screen camera preview and sorts every decoded value that reaches onBarcodeDetected:
 * the app's own QR links open an embedded web view, other web links ask before opening a browser,
 * and anything else is taken as a tracking number and added to a session list. Two shared flags
 * gate detection: displayingAlert blocks it while a dialog is open, and isSleeping pauses it for a
 * set time after an accepted scan or a closed duplicate alert. Tracking numbers already saved in
 * the database are loaded in onCreate so that scanning one of them again is refused. The session
 * list survives recreation through the saved-instance bundle. When Done is pressed, the list
 * either goes back to the caller through Globals or is sent on to a tracking web view.
 */
package com.dravenix.app.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dravenix.app.R;
import com.dravenix.app.mobile.database.savedObjectDB.SavedObjectDbHelper;
import com.dravenix.app.mobile.database.savedObjectDB.TrackDbObject;
import com.dravenix.app.mobile.mlkit.BarcodeScanningProcessor;
import com.dravenix.app.mobile.mlkit.CameraSource;
import com.dravenix.app.mobile.mlkit.CameraSourcePreview;
import com.dravenix.app.mobile.mlkit.Globals;
import com.dravenix.app.mobile.mlkit.GraphicOverlay;
import com.dravenix.app.mobile.util.EnvironmentManager;
import com.dravenix.app.mobile.webhooks.resultObjects.TrackingList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Live camera preview that scans barcodes and QR codes. */
public class ScanActivity extends AppCompatActivity
        implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

  private static final String TAG = "LivePreviewActivity";

  private FirebaseAnalytics mFirebaseAnalytics;
  /**
   * Created in createCameraSource, started from onResume and released in onDestroy; it is set back
   * to null when starting fails, so later starts and the release are skipped.
   */
  private CameraSource cameraSource = null;
  private CameraSourcePreview preview;
  private GraphicOverlay graphicOverlay;

  /**
   * Set true just before any dialog is shown and cleared by that dialog's buttons; while it is
   * true, onBarcodeDetected returns at once for every value.
   */
  public boolean displayingAlert = false;
  /**
   * Set by beginSleep and cleared by its delayed callback; while it is true, detected values are
   * dropped.
   */
  public boolean isSleeping = false;

  private BarcodeScanningProcessor barcodeScanningProcessor;
  private List<String> myDetectedBarcodes;
  TextView countView;
  ImageView scan_success_image_view;
  ImageView scan_error_image_view;
  TextView lastScannedBarcodeValue;
  TextView scanviewtitle;

  /**
   * Trimmed tracking numbers already stored in the database; a scan equal to one of them gets the
   * duplicate alert instead of being added.
   */
  private Set<String> uniqueTrackList = new HashSet<String>();

  /**
   * Tracking numbers accepted in this session, in scan order and without repeats; it is saved
   * under SCAN_LIST and handed on when Done is pressed.
   */
  ArrayList<String> resultList = new ArrayList<String>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    Log.d(TAG, "onCreate");

    // Requesting the no-title feature has to happen before setContentView, so this runs before the
    // layout is inflated.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getSupportActionBar().hide();
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);


    setContentView(R.layout.activity_live_preview);

    countView = (TextView) findViewById(R.id.capturescancount);
    lastScannedBarcodeValue = (TextView) findViewById(R.id.capturescannum);
    scanviewtitle = (TextView) findViewById(R.id.capturescancounttitle0);
    scan_success_image_view = (ImageView) findViewById(R.id.scan_success_image_view);
    scan_error_image_view = (ImageView) findViewById(R.id.scan_error_image_view);

    myDetectedBarcodes = new ArrayList<String>();

    preview = (CameraSourcePreview) findViewById(R.id.firePreview);

    if (preview == null) {
      Log.d(TAG, "Preview is null");
    }
    graphicOverlay = (GraphicOverlay) findViewById(R.id.fireFaceOverlay);
    if (graphicOverlay == null) {
      Log.d(TAG, "graphicOverlay is null");
    }

    // Stored tracks are read once per creation; trimming each one lets a stored value with stray
    // whitespace still match a scanned number.
    SavedObjectDbHelper db = new SavedObjectDbHelper(this, this);

    List<TrackDbObject> savedTrackingNumbers = db.getAllTracks();

    for (int i = 0; i < savedTrackingNumbers.size(); i++) {
      TrackDbObject trackingNumber = savedTrackingNumbers.get(i);
      uniqueTrackList.add(trackingNumber.trackingNumber.trim());

    }

    // Runs after graphicOverlay is looked up, because the camera source is built with it; the
    // camera itself is only started later, in onResume.
    createCameraSource();


    final Button capturebtndone = (Button) findViewById(R.id.capturebtndone);
    capturebtndone.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        capturebtndone.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // The old shared list is emptied before the reference is swapped, and Globals.scanlist
        // then points at resultList itself rather than at a copy.
        Globals.scanlist.clear();
        Globals.scanlist = resultList;

        // When the scanner was not opened from the home page, the result goes back to the caller
        // through Globals.scanDone and RESULT_OK. Otherwise each number is wrapped in a
        // TrackDbObject with an empty second field and the whole list is passed to a web view with
        // JavaScript on.
        if(Globals.fromHomePage == false) {
          Globals.scanDone = true;
          Intent returnIntent = new Intent();
          setResult(Activity.RESULT_OK, returnIntent);
          onPause();
          finish();
        } else {
          TrackingList trackingNumberList = new TrackingList();
          for (int i = 0; i < resultList.size(); i++) {
            String trackingNumber = resultList.get(i);
            TrackDbObject barcode = new TrackDbObject(trackingNumber,"");
            trackingNumberList.add(barcode);
          }

          Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);

          String trackUrl = getResources().getString(R.string.webview_links_track_url);

          // Rewrites the track URL for the environment reported by EnvironmentManager.
          trackUrl = getTargetUrl(trackUrl);
          intent.putExtra(getResources().getString(R.string.webview_extra_url),trackUrl);
          intent.putExtra(getResources().getString(R.string.webview_allow_js),true);
          intent.putExtra(getResources().getString(R.string.webview_hook_handler_class),getResources().getString(R.string.webview_hook_track_handler));
          intent.putExtra(getResources().getString(R.string.webview_handle_results),true);
          intent.putExtra(getResources().getString(R.string.webview_handle_results_object),trackingNumberList);

          startActivity(intent);
          onPause();
          finish();

        }
        // finish() only schedules teardown, so this event is still sent on both branches.
        sendGTMTag("GAeventInteraction", "interaction", "scan.done");
      }
    });
    sendGTMTag("GAscreenview", "name", "scanner");

  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    // A restored activity starts with no dialog showing, so the flag is cleared before the saved
    // numbers are replayed.
    displayingAlert = false;
    if (savedInstanceState != null) {
      ArrayList<String> barcodesList = savedInstanceState.getStringArrayList("SCAN_LIST");
      for (int i = 0; i < barcodesList.size(); i++) {
        String currentBarcode = barcodesList.get(i);
        // Each replayed number is appended and adds one to the on-screen counter; for example,
        // three saved numbers raise the counter by three.
        addBarcodeFromPreviousSave(currentBarcode);
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // The live list itself is stored, and onRestoreInstanceState rebuilds resultList from it.
    savedInstanceState.putStringArrayList("SCAN_LIST", resultList);
    super.onSaveInstanceState(savedInstanceState);
  }

  /**
   * These three callbacks only satisfy the implemented listener interfaces; selection and check
   * changes have no effect here.
   */
  @Override
  public synchronized void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {

  }



  /** Stops the camera. */
  @Override
  protected void onPause() {
    super.onPause();
    // The camera is stopped whenever the screen leaves the foreground, and onResume starts it
    // again.
    preview.stop();
  }

  @Override
  public void onResume() {
    super.onResume();

    Log.d(TAG, "onResume");

    startCameraSource();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // cameraSource is null here if starting it failed, because startCameraSource already released
    // it.
    if (cameraSource != null) {
      cameraSource.release();
    }
  }

  private void createCameraSource() {
    // If there's no existing cameraSource, create one.
    if (cameraSource == null) {
       // An existing source is reused, but a fresh BarcodeScanningProcessor is always attached; it
       // is built with this activity.
       cameraSource = new CameraSource(this, graphicOverlay);
    }
    Log.i(TAG, "Using Barcode Detector Processor");
    barcodeScanningProcessor = new BarcodeScanningProcessor(this);
    cameraSource.setMachineLearningFrameProcessor(barcodeScanningProcessor);

    cameraSource.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
  }

  /** Starts or restarts the camera source, if it exists. */
  private void startCameraSource() {
    if (cameraSource != null) {
      try {
        // Both views come from the layout; if either is missing, the start is skipped and only
        // logged.
        if(preview != null && graphicOverlay != null) {
          preview.start(cameraSource, graphicOverlay);
        } else {
          Log.d(TAG, "resume: graphOverlay or Preview is null");
        }
      } catch (IOException e) {
        // On failure the source is released and dropped, so later resumes and onDestroy leave it
        // alone.
        Log.e(TAG, "Unable to start camera source.", e);
        cameraSource.release();
        cameraSource = null;
      }
    }
  }

  /**
   * Checks one decoded value in a fixed order: location, pickup and return-label QR links on the
   * app's QR host open an embedded web view; the survey link and then any other http or https link
   * ask before opening a browser; everything else is handled as a tracking number.
   */
  public void onBarcodeDetected(String currentBarcode) {

    // Nothing is processed while a dialog is open or during a sleep window, and raw values of 8
    // characters or fewer are ignored.
    if (displayingAlert || isSleeping || currentBarcode.length() <=8) {
      return;
    }

    // some legacy USPS label barcodes come through with a "group separator" character, indicated by 0x1d
    // strip a leading "]c1" symbology identifier
    String sanitizedBarcode = currentBarcode.replaceAll("\\x1D", "");
    if((sanitizedBarcode.substring(0,3)).equalsIgnoreCase("]c1")){
      sanitizedBarcode = sanitizedBarcode.substring(3);
    }

    // For a track QR link, the text after the first '=' (up to any second '=') becomes the
    // tracking number; for example, a link ending in '?id=ABC123' yields 'ABC123'. If nothing
    // follows the '=', the whole link is kept and goes through the checks below.
    Boolean isTrackQRUrl = sanitizedBarcode.toLowerCase().contains("qr.dravenix.com/track");
    if(isTrackQRUrl){
      String[] bothUrlParts = sanitizedBarcode.split("=");
      if(bothUrlParts.length > 1  && bothUrlParts[1] != null && !bothUrlParts[1].isEmpty()){
        sanitizedBarcode = bothUrlParts[1];
      }
    }

    // The environment name is a serializable extra on the launching intent, and a missing one
    // becomes an empty string, which leaves the URL unchanged. CLEAR_TOP closes any activities
    // above an existing web view instance in the task.
    if (isUspsQrUrl(sanitizedBarcode, "/loc")) {
      Intent i = getIntent();
      String currentEnv = (i.getSerializableExtra(getResources().getString(R.string.myCurrentEnvironment)) == null ? "" : (String)i.getSerializableExtra(getResources().getString(R.string.myCurrentEnvironment)));
      Intent webviewIntent = createEmbeddedWebViewIntent(sanitizedBarcode, getResources().getString(R.string.webview_hook_locations_handler), currentEnv);
      webviewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      sendGTMTag("GAeventInteraction", "interaction", "nativeappqrscan.mobile_location_launch");
      startActivity(webviewIntent);

    } else if (isUspsQrUrl(sanitizedBarcode, "/epsspu")) {
      Intent i = getIntent();
      String currentEnv = (i.getSerializableExtra(getResources().getString(R.string.myCurrentEnvironment)) == null ? "" : (String)i.getSerializableExtra(getResources().getString(R.string.myCurrentEnvironment)));
      // Pickup links use the same embedded web view as locations, with the pickup hook handler.
      Intent webviewIntent = createEmbeddedWebViewIntent(sanitizedBarcode, getResources().getString(R.string.webview_hook_sap_handler), currentEnv);
      webviewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      sendGTMTag("GAeventInteraction", "interaction", "nativeappqrscan.mobile_schedulepickup_launch");
      startActivity(webviewIntent);
    } else if (isUspsQrUrl(sanitizedBarcode, "/rl")) {
      // Host and path match in any case; a link already on "/rlm" is left as it is.
      String rlmCode = sanitizedBarcode.replaceAll("(?i)qr\\.dravenix\\.com/rl(?!m)", "qr.dravenix.com/rlm");
      Intent i = getIntent();
      String currentEnv = (i.getSerializableExtra(getResources().getString(R.string.myCurrentEnvironment)) == null ? "" : (String)i.getSerializableExtra(getResources().getString(R.string.myCurrentEnvironment)));
      Intent webviewIntent = createEmbeddedWebViewIntent(rlmCode, getResources().getString(R.string.webview_hook_sap_handler), currentEnv);
      webviewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(webviewIntent);

    } else if (sanitizedBarcode.toLowerCase().contains("http://postalexperience.com/pos?mt=")){
      // The flag goes up before the dialog is built, so frames that arrive while it shows are
      // ignored until a button clears it.
      displayingAlert = true;
      vibrate(500);

      final String barcodeForClick = sanitizedBarcode;
      new AlertDialog.Builder(ScanActivity.this,R.style.generalModal)
              .setMessage("This QR code takes you to the Customer Experience Survey on USPS.com. Do you want to continue?")
              .setTitle("Alert")
              .setCancelable(false)
              .setPositiveButton("OK",
                      new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                          displayingAlert=false;
                          dialog.dismiss();
                          sendGTMTag("GAeventInteraction", "interaction", "track.leaveapp_yes_Optional(\"" + barcodeForClick + "\"");
                          // The uppercase scheme spellings are lowercased before parsing, so the
                          // browser intent gets 'http' or 'https'.
                          Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(barcodeForClick.replace("HTTPS","https").replace("HTTP","http")));
                          startActivity(launchBrowser);
                        }
                      })
              .setNegativeButton("Cancel",
                      new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                          displayingAlert=false;
                          dialog.cancel();
                          sendGTMTag("GAeventInteraction", "interaction", "track.leaveapp_yno_Optional(\"" + barcodeForClick + "\"");
                        }
                      }).show();

    } else if (isURL(sanitizedBarcode)) {
      String alertMessage = "";
      String clickedText = sanitizedBarcode;
      // Links on the app's own domains get a short confirmation; every other link gets the longer
      // leaving-the-app notice.
      if (sanitizedBarcode.toLowerCase().contains("dravenix.com") || sanitizedBarcode.toLowerCase().contains("usps.gov")) {
        alertMessage = "Are you sure you want to leave the USPS application?";
      } else {
        alertMessage = "You are now leaving the USPS Mobile app.  Once you leave, you will fall under the policies and procedures of the web site you have chosen to visit.  Thanks for using our app; please come again soon";
      }
      displayingAlert=true;
      vibrate(500);

       new AlertDialog.Builder(ScanActivity.this,R.style.generalModal)
               .setMessage(alertMessage)
               .setTitle("Alert")
               .setCancelable(false)
               .setPositiveButton("OK",
                       new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int whichButton) {
                           displayingAlert=false;
                           dialog.dismiss();
                           Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(clickedText.replace("HTTPS","https").replace("HTTP","http")));
                           startActivity(launchBrowser);
                         }
                       })
               .setNegativeButton("Cancel",
                       new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int whichButton) {
                           displayingAlert=false;
                           dialog.cancel();
                         }
                       }).show();

    } else {


      String trackingNum = sanitizedBarcode;
      // Anything that is not a link is treated as a tracking number. A value of up to 34
      // characters goes on, while a 35-character value shows the 'not valid' alert and nothing is
      // added.
      Boolean isValid = trackingNum.length() <= 34;


      if(!isValid){
        displayingAlert = true;
        vibrate(500);
        new AlertDialog.Builder(ScanActivity.this,R.style.generalModal)
              .setMessage("The tracking number you entered is not valid. Please double-check it and try again.")
              .setTitle("Sorry!")
              .setCancelable(false)
              .setPositiveButton("OK",
              new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
                    displayingAlert = false;
                    dialog.cancel();
                  }
              })
              .show();
        return;
      }

      // Check against the saved tracking numbers loaded in onCreate
      if (uniqueTrackList.contains(trackingNum)) {
        sendGTMTag("GAeventInteraction", "interaction", "track.duplicatescan" + trackingNum);
        displayingAlert = true;
        vibrate(500);
        new AlertDialog.Builder(ScanActivity.this,R.style.generalModal)
                  .setMessage("You have scanned a duplicate tracking number. Please try scanning a different barcode")
                  .setTitle("Sorry!")
                  .setCancelable(false)
                  .setPositiveButton("OK",
                  new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                        // Closing the duplicate alert starts a 3-second pause, so the same label
                        // still in view does not reopen the alert straight away.
                        beginSleep(3000);
                        displayingAlert = false;
                        dialog.cancel();
                     }
                    })
                .show();
           return;
      } else {
        // Repeats within the session are found by a linear pass over resultList; a repeat only
        // logs an analytics event, with no alert and no vibration.
        boolean alreadyExists = false;
        for (int i = 0; i < resultList.size(); i++) {
          if (resultList.get(i).equals(trackingNum)) {
            alreadyExists = true;
          }
        }
        if (alreadyExists == false) {
          vibrate(500);
          // A 1-second pause follows each accepted number before detection resumes.
          beginSleep(1000);
          resultList.add(trackingNum);
          TextView tvCount = (TextView) findViewById(R.id.capturescancount);
          TextView tvTitle = (TextView) findViewById(R.id.capturescancounttitle0);
          TextView tvLastScannedValue = (TextView) findViewById(R.id.capturescannum);
          ImageView scanSuccessImageView = (ImageView) findViewById(R.id.scan_success_image_view);
          ImageView scanErrorImageView = (ImageView) findViewById(R.id.scan_error_image_view);
          // The count is read back from the text view and incremented, so that text has to stay a
          // plain integer; for example, '2' becomes '3'.
          int oldCount = Integer.parseInt(tvCount.getText().toString());
          tvCount.setText(String.valueOf(oldCount + 1));
          scanErrorImageView.setVisibility(View.INVISIBLE);
          scanSuccessImageView.setVisibility(View.VISIBLE);
          tvTitle.setText("Added: ");
          tvTitle.setVisibility(View.VISIBLE);
          tvLastScannedValue.setVisibility(View.VISIBLE);
          tvLastScannedValue.setText(trackingNum);
        } else {
          sendGTMTag("GAeventInteraction", "interaction", "track.duplicatescan" + trackingNum);
        }
      }
    }
  }

   /**
    * Makes the same display update as an accepted scan, but skips the length and duplicate checks,
    * the vibration and the sleep; it is used to replay numbers saved with the instance state.
    */
   public void addBarcodeFromPreviousSave(String value) {
    resultList.add(value);
    TextView tvCount = (TextView) findViewById(R.id.capturescancount);
    TextView tvTitle = (TextView) findViewById(R.id.capturescancounttitle0);
    TextView tvLastScannedValue = (TextView) findViewById(R.id.capturescannum);
    ImageView scanSuccessImageView = (ImageView) findViewById(R.id.scan_success_image_view);
    ImageView scanErrorImageView = (ImageView) findViewById(R.id.scan_error_image_view);
    int oldCount = Integer.parseInt(tvCount.getText().toString());
    tvCount.setText(String.valueOf(oldCount + 1));
    scanErrorImageView.setVisibility(View.INVISIBLE);
    scanSuccessImageView.setVisibility(View.VISIBLE);
    tvTitle.setText("Added: ");
    tvTitle.setVisibility(View.VISIBLE);
    tvLastScannedValue.setVisibility(View.VISIBLE);
    tvLastScannedValue.setText(value);
   }

    private Intent createEmbeddedWebViewIntent(String url, String webViewHookHandlerClass, String currentEnv){
        if(currentEnv.equals("Dev")){
            url = url.replaceAll("://", "://" + getString(R.string.dev_url_prepend));
        } else if(currentEnv.equals("Sit")){
            url = url.replaceAll("://", "://" + getString(R.string.sit_url_prepend));
        }
        else if(currentEnv.equals("Cat")){
            url = url.replaceAll("://", "://" + getString(R.string.cat_url_prepend));
        }

        Intent intent = new Intent(ScanActivity.this, WebviewActivity.class);
        intent.putExtra(getResources().getString(R.string.webview_extra_url),url);
        intent.putExtra(getResources().getString(R.string.webview_allow_js),true);
        intent.putExtra(getResources().getString(R.string.webview_append_ua_string),true);
        intent.putExtra(getResources().getString(R.string.webview_hook_handler_class), webViewHookHandlerClass);
        return intent;
    }


  /**
   * Every event carries the given key and value plus a fixed 'section' of 'track', and is logged
   * through Firebase Analytics.
   */
  public void sendGTMTag(String event, String key, String value) {
    Bundle bundle = new Bundle();
    bundle.putString(key, value);
    bundle.putString("section", "track");

    mFirebaseAnalytics.logEvent(event, bundle);
  }


  private boolean isURL(String value) {
    // Only the scheme prefix is checked, case-insensitively; the rest of the value is not
    // validated.
    if (value.toLowerCase().startsWith("http://") ||
              value.toLowerCase().startsWith("https://")) {
      return true;
    }
    return false;
  }

  /**
   * Parses the value with Uri and requires an http or https scheme, the app's QR host and a path
   * that starts with the given prefix, all compared case-insensitively. Because the path test is a
   * prefix test, '/rl' also matches '/rlm…'.
   */
  private boolean isUspsQrUrl(String value, String pathPrefix) {
    Uri uri = Uri.parse(value);
    String scheme = uri.getScheme();
    String host = uri.getHost();
    String path = uri.getPath();
    return scheme != null
            && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
            && host != null && host.equalsIgnoreCase("qr.dravenix.com")
            && path != null && path.toLowerCase().startsWith(pathPrefix);
  }

  public void vibrate(int milliseconds) {
    Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
    // One-shot vibration effects exist only from API 26; older devices use the millisecond
    // overload.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      v.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
    } else {
      //deprecated in API 26
      v.vibrate(milliseconds);
    }
  }

  private String getTargetUrl(String currentUrl) {
    // Here the environment comes from EnvironmentManager and is matched in uppercase ('DEV',
    // 'SIT', 'CAT'); any other value leaves the URL as it is.
    String currentEnv = EnvironmentManager.getMyCurrentEnvironment();
    String url = currentUrl;

    switch (currentEnv) {
      case "DEV":
        url = url.replaceAll("://", "://" + getString(R.string.dev_url_prepend));
        break;
      case "SIT":
        url = url.replaceAll("://", "://" + getString(R.string.sit_url_prepend));
        break;
      case "CAT":
        url = url.replaceAll("://", "://" + getString(R.string.cat_url_prepend));
        break;
      default:
        break;
    }
    return url;
  }

  private void beginSleep(int milliseconds) {
     isSleeping = true;
    // new Handler() binds to the looper of the calling thread, so this has to be called on a
    // thread with a looper; the reset then runs on that thread after the delay.
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      public void run() {
        isSleeping = false;
      }
    }, milliseconds);

  }

}
