/*
 * Hosts one WebView whose start address, JavaScript bridge, user-agent handling and
 * result-handling flags all come from the launching Intent. onCreate sets up the view and picks a
 * WebInterfaceBase subclass through webHookMap and the Webhook enum. It stores that bridge in
 * SingletonWebhook.currentlyActiveWebInterface, which onPageFinished, onDestroy, onActivityResult
 * and onRequestPermissionsResult later read back. A WebViewClient sends tel, mailto, off-site, PDF
 * and listed links out of the view, loads every other link in place, and shows a progress dialog
 * during each page load. The back key and the up button share logic that skips runs of history
 * entries on pages whose address contains "Prices", while onPause and onResume call
 * CookieManipulator to push and pull data.
 */
package com.dravenix.app.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.dravenix.app.R;
import com.dravenix.app.mobile.util.CookieManipulator;
import com.dravenix.app.mobile.util.SingletonWebhook;
import com.dravenix.app.mobile.util.USPSWebView;
import com.dravenix.app.mobile.util.Updates;
import com.dravenix.app.mobile.webhooks.WebHoldMailInterface;
import com.dravenix.app.mobile.webhooks.WebInterfaceBase;
import com.dravenix.app.mobile.webhooks.WebLocationsInterface;
import com.dravenix.app.mobile.webhooks.WebPricesInterface;
import com.dravenix.app.mobile.webhooks.WebSAPInterface;
import com.dravenix.app.mobile.webhooks.WebTrackInterface;
import com.dravenix.app.mobile.webhooks.WebZipCodesInterface;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Generic Activity which hosts a Webview. The url is provided via the Intent. When JavaScript
 * is allowed, a JavaScript interface chosen by the Intent is attached to the page.
 */
public class WebviewActivity extends AppCompatActivity {
	
	// region private enums

	private enum Webhook
	{
		/**
		 * Each constant matches one bridge class of the same name; webHookMap turns the Intent's
		 * class-name string into a constant, and the switch in onCreate turns the constant into a
		 * fresh instance.
		 */
		WebHoldMailInterface,
		WebLocationsInterface,
		WebPricesInterface,
		WebSAPInterface,
		WebTrackInterface,
		WebZipCodesInterface				
	}

	// endregion

	// region private constants

	private static final String TAG = "WebviewActivity";

	// endregion

	// region private fields

	private USPSWebView webviewContainer;
	/**
	 * Progress dialog for the current page load; it is replaced on every onPageStarted and
	 * dismissed on finish, pause, destroy or the next start, so this field tracks at most one
	 * visible dialog.
	 */
	private ProgressDialog pd;
	/**
	 * Read from the Intent; when true, the active bridge's handleOnPageLoadFinished runs once, on
	 * the first page finish or else on destroy, guarded by the view's result-handled flag.
	 */
	private boolean handleResults = false;
	/**
	 * Serializable payload from the Intent, handed unchanged to handleOnPageLoadFinished; null
	 * when the extra is absent.
	 */
	private Object handleResultsObject = null;

	// endregion

	// region navigation-related overrides

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The history snapshot is taken for every key, not only back, because the address rewrite
		// below reads its first entry.
		WebBackForwardList history = webviewContainer.copyBackForwardList();

		// When the start address is on the QR host, the home address is replaced by the first
		// history entry's URL; since urlToLoad is a field, the rewrite persists for later back and
		// up presses.
		if(urlToLoad.contains("qr.dravenix.com")){
			urlToLoad = history.getItemAtIndex(0).getUrl();
		}

		// Back is consumed here only when the view has history; with none, the superclass handles
		// the key, which by default finishes the Activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webviewContainer.canGoBack()) {
			String currentURL = webviewContainer.getUrl();

			// With no current URL, or when already on the home address (compared
			// case-insensitively), the superclass handles back; otherwise the press is always
			// consumed here.
			if (currentURL !=null && !currentURL.equalsIgnoreCase(urlToLoad)) {
				if(currentURL.contains("Prices")){
					int position = history.getCurrentIndex();
					String stringwedontwant = "";
					// Steps backward while the previous entry has the same address before "?" and
					// the current URL has no "#", calling goBack once per matching entry; the
					// goBack after the loop leaves the run. Example: history A, P?x=1, P?x=2 at
					// index 2 gives one loop goBack (entry 1 matches), then entry 0 stops the
					// loop, and the final call makes two goBack calls toward A.
					while(position >= 1 && currentURL.split("\\?")[0].equals(history.getItemAtIndex(position-1).getOriginalUrl().split("\\?")[0]) && !currentURL.contains("#")) {
						stringwedontwant = history.getItemAtIndex(position-1).getOriginalUrl();
						position = position-1;
						currentURL = stringwedontwant;
						webviewContainer.goBack();
					}
					webviewContainer.goBack();
				}
				else {
					if(urlToLoad.contains("qr.dravenix.com") && !webviewContainer.canGoBack()) {
						finish();
						return true;
					}
					// Pages other than Prices do not step through history; they jump straight to
					// the home address by loading it, which adds a new history entry.
					webviewContainer.loadUrl(urlToLoad);
				}
				return true;
			}
			else {
				return super.onKeyDown(keyCode, event);
			}
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Same navigation rules as onKeyDown for the up button, except that no branch finishes the
		// Activity.
		WebBackForwardList history = webviewContainer.copyBackForwardList();

		switch (item.getItemId()) {
		case android.R.id.home:
			if(urlToLoad.contains("qr.dravenix.com")){
				urlToLoad = history.getItemAtIndex(0).getUrl();
			}

			String currentURL = webviewContainer.getUrl();
			if (currentURL !=null && !currentURL.equalsIgnoreCase(urlToLoad)) {
				if(currentURL.contains("Prices")){
					int position = history.getCurrentIndex();
					String stringwedontwant = "";
					while(position >= 1 && currentURL.split("\\?")[0].equals(history.getItemAtIndex(position-1).getOriginalUrl().split("\\?")[0]) && !currentURL.contains("#")) {
						stringwedontwant = history.getItemAtIndex(position-1).getOriginalUrl();
						position = position-1;
						currentURL = stringwedontwant;
						webviewContainer.goBack();
					}
					webviewContainer.goBack();
				}
				else {
					// As with back, non-Prices pages return home by loading urlToLoad rather than
					// by going back.
					webviewContainer.loadUrl(urlToLoad);
				}
				return true;
			}
			else {
				return super.onOptionsItemSelected(item);
			}	
		}

		// Any item other than home is reported as consumed without doing anything.
		return true;
	}

	// endregion
	
	// region Android Lifecycle-related overrides

	String urlToLoad = "";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
				
		// Use dark status bar icons on API 23 and above.
		final View mainView = findViewById(R.id.webview_container);
		// The light status bar flag, which switches to dark icons, only exists from API 23, so
		// older devices keep the default icons.
		if (Build.VERSION.SDK_INT >= 23 && mainView != null){
			mainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		// Update status bar color
		Window window = getWindow();
		window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.actionbar_gray));
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionbar.setCustomView(R.layout.actionbar_view);
			actionbar.setDisplayShowTitleEnabled(false);
			actionbar.setDisplayShowCustomEnabled(true);
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setDisplayShowHomeEnabled(false);
			actionbar.setDisplayUseLogoEnabled(false);
		}

		final TextView titleText = (TextView) findViewById(R.id.action_bar_text);
		if (mainView == null)
		{
			// Without the container view the Activity finishes, no page is loaded and
			// webviewContainer stays null.
			this.finish();
		}
		else
		{
			// The cast assumes the layout's webview_container view is a USPSWebView.
			this.webviewContainer = (USPSWebView) mainView;

			webviewContainer.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			webviewContainer.getSettings().setDatabaseEnabled(true);
			webviewContainer.getSettings().setDomStorageEnabled(true);
			webviewContainer.getSettings().setUseWideViewPort(true);

			// 150 means the page starts at 150 percent zoom.
			webviewContainer.setInitialScale(150);

			// retrieve url from intent
			final Intent intent = getIntent();
			// The start address also serves as the home address for the back key and up button.
			urlToLoad = intent.getStringExtra(getResources().getString(R.string.webview_extra_url));

			// retrieve boolean for handling page completion
			handleResults = intent.getBooleanExtra(getResources().getString(R.string.webview_handle_results), false);

			// retrieve data to be used following page completion
			handleResultsObject = intent.getSerializableExtra(getResources().getString(R.string.webview_handle_results_object));

			// Determine if we need to append special user agent string
			boolean appendUAString = intent.getBooleanExtra(getResources().getString(R.string.webview_append_ua_string),false);
			if (appendUAString)
			{
				// Get default user agent then append custom user agent and set it again.
				final String defaultUAString = webviewContainer.getSettings().getUserAgentString();
				// When the flag is set, the resource string is appended to the platform's default
				// agent; otherwise the agent is replaced entirely by that string.
				final String customUAString = defaultUAString + getResources().getString(R.string.webview_user_agent);
				webviewContainer.getSettings().setUserAgentString(customUAString);
			}
			else
			{
				// add a known-style user agent
				webviewContainer.getSettings().setUserAgentString(getResources().getString(R.string.webview_user_agent));
			}

			// Determine if we need to enable JS...
			final boolean addJSHooks = intent.getBooleanExtra(getResources().getString(R.string.webview_allow_js), false);
			if (addJSHooks) {
				// add a javascript enabler
				webviewContainer.getSettings().setJavaScriptEnabled(true);

				//GeoLocation usage.
				webviewContainer.getSettings().setGeolocationEnabled(true);

				// Retrieve the JS handler hook based on the class name passed in the intent
				String className = intent.getStringExtra(getResources().getString(R.string.webview_hook_handler_class));
				// A missing or unknown class name falls back to WebTrackInterface.
				Webhook webhook = webHookMap.containsKey(className) ? webHookMap.get(className) : Webhook.WebTrackInterface;

				//always ensure the different webviews don't re-use a javascript interface
				WebInterfaceBase webif;

				switch (webhook) {
					case WebHoldMailInterface:
						webif = new WebHoldMailInterface(this, webviewContainer);
						break;
					case WebLocationsInterface:
						webif = new WebLocationsInterface(this, webviewContainer);
						break;
					case  WebPricesInterface:
						webif = new WebPricesInterface(this, webviewContainer);
						break;
					case  WebSAPInterface:
						webif = new WebSAPInterface(this, webviewContainer);
						break;
					case  WebTrackInterface:
						webif = new WebTrackInterface(this, webviewContainer);
						break;
					case  WebZipCodesInterface:
						webif = new WebZipCodesInterface(this, webviewContainer);
						break;

					//just stick with a default.
					default:
						webif = new WebTrackInterface(this, webviewContainer);
						break;
				}

				// A new bridge instance is built on every onCreate and overwrites the shared
				// reference, so the callbacks below and other classes reach the bridge of the most
				// recently created WebviewActivity.
				SingletonWebhook.currentlyActiveWebInterface = webif;

				// Page script reaches the bridge as the global "Android" object, and only when the
				// Intent allowed JavaScript.
				webviewContainer.addJavascriptInterface(SingletonWebhook.currentlyActiveWebInterface, "Android");
				WebSettings settings = webviewContainer.getSettings();
				settings.setTextSize(WebSettings.TextSize.NORMAL);
				// API 21 and up blocks insecure subresources on secure pages and uses a hardware
				// layer; 19 and 20 get the hardware layer only; older versions render in software.
				if (Build.VERSION.SDK_INT >= 21){
					settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
					webviewContainer.setLayerType(USPSWebView.LAYER_TYPE_HARDWARE, null);
				} else if (Build.VERSION.SDK_INT >= 19){
					webviewContainer.setLayerType(USPSWebView.LAYER_TYPE_HARDWARE, null);
				} else {
					webviewContainer.setLayerType(USPSWebView.LAYER_TYPE_SOFTWARE, null);
				}


			}

			// For the title bar: show the page title, or the app name when the page has none.
			webviewContainer.setWebChromeClient(new WebChromeClient()
			{
				// Shows the page title in the custom action bar text, or app_name when the title
				// is null or empty.
				public void onReceivedTitle (WebView view, String webpageTitle)
				{
					super.onReceivedTitle(view, webpageTitle);
					//change title when condition is true
					if (webpageTitle != null && webpageTitle.length() > 0)
					{
						titleText.setText(webpageTitle);
					}
					else
					{
						titleText.setText(getResources().getString(R.string.app_name));
					}
				}

				public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
					// Grants geolocation to every requesting origin; the final false means the
					// grant is not retained, so the next request calls here again.
					callback.invoke(origin, true, false);
				}
			});

			// google chrome custom tabs.
			webviewContainer.setWebViewClient(new WebViewClient()
			{
				@Override
				public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
					AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
					String message = "SSL Certificate error.";
					switch (error.getPrimaryError()) {
						case SslError.SSL_UNTRUSTED:
							message = "The certificate authority is not trusted.";
							break;
						case SslError.SSL_EXPIRED:
							message = "The certificate has expired.";
							break;
						case SslError.SSL_IDMISMATCH:
							message = "The certificate Hostname mismatch.";
							break;
						case SslError.SSL_NOTYETVALID:
							message = "The certificate is not yet valid.";
							break;

					}
					message += " The page cannot be opened.";

					builder.setTitle("SSL Certificate Error");
					builder.setMessage(message);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();
						}
					});
					builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();
						}
					});
					final AlertDialog dialog = builder.create();
					dialog.show();
				}

				// On API 24 and up, the request-based overload delegates to the String overload so
				// both share one routing path.
				@RequiresApi(24)
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
					// Delegate to the String-based overload.
					return shouldOverrideUrlLoading(view, request.getUrl().toString());
				}

				// Always returns true, so the WebView never loads a URL on its own; in-place pages
				// go through view.loadUrl instead. Checks run in order: tel, mailto, non-matching
				// hosts, then PDFs, listed sites and the rest. Prefixes are compared upper-cased,
				// so "Tel:" and "tel:" both match.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.toUpperCase().startsWith("TEL:")) {
						// The tel: url is already a valid data URI: just use that.
						Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(dial);
					} else if (url.toUpperCase().startsWith("MAILTO:")) {
						final MailTo mailTo = MailTo.parse(url);
						// Each parsed mailto field becomes an extra on the send intent; a missing
						// cc stays null.
						Intent i = newEmailIntent(WebviewActivity.this, mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
						startActivity(i);
						return true;
					}
					else if (!isUspsUrl(url)) {
						//Opens non-usps.com links in the phone's default browser
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						// When no installed app handles the link, the tap does nothing and the
						// page stays.
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// no installed app handles this link: stay on the page
						}
					}
					else {
						// USPS PDFs are shown through the Google Docs viewer
						if (url.toUpperCase().endsWith(".PDF") && isUspsUrl(url)) {
							webviewContainer.getSettings().setJavaScriptEnabled(true);
							webviewContainer.getSettings().setBuiltInZoomControls(true);
							webviewContainer.getSettings().setSupportZoom(true);
							// The PDF address is encoded as a query parameter of the online viewer
							// and opened outside this Activity as text/html; the JavaScript and
							// zoom settings above change this WebView, not the viewer.
							final String pdfCloudURL = "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(url);
							Intent pdfViewerIntent = new Intent(Intent.ACTION_VIEW);
							pdfViewerIntent.setDataAndType(Uri.parse(pdfCloudURL), "text/html");
							startActivity(pdfViewerIntent);
						}
						//load the listed sites in a chrome tabbed window.
						else if (opensInChromeTabs(url)) {
							// Listed sites open in a custom browser tab rather than in this view.
							launchExternalWebpage(url);
						}
						//load normal webpages in our webview so that we can have the full experience.
						else {
							view.loadUrl(url);
						}
						return true;
					}
					return true;
				}

				// Progress spinner
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// Dismisses any dialog left from an earlier load, so a redirect chain does not
					// stack spinners.
					if ((pd != null) && pd.isShowing()) {
						pd.dismiss();
					}

					// When an update is required, the update alert is shown instead of the
					// spinner, and the superclass onPageStarted is not called in that branch.
					if (Updates.UpdateRequired(WebviewActivity.this) == true) {
								/* Display alert and launch app store. */
						Updates.displayRequiredUpdateAlert(
								getResources().getString(R.string.Updates_Required_Update_Title),
								getApplicationContext().getResources().getString(R.string.Updates_Required_Update_Body),
								getApplicationContext().getResources().getString(R.string.Updates_Required_Update_Confirm_Button_Text),
								ContextCompat.getDrawable(getApplicationContext(), R.drawable.akqa_alert_icon), WebviewActivity.this);
					} else {
						pd = new ProgressDialog(WebviewActivity.this, R.style.AppCompatProgressDialogStyle);
						pd.setMessage("Loading, please wait...");
						pd.setCancelable(true);
						pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
						// A dialog is shown only while the Activity is not finishing, because its
						// window may already be going away.
						if (!isFinishing()) {
							pd.show();
						}
						super.onPageStarted(view, url, favicon);
					}
				}

				// Dismiss spinner on finish
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// The spinner is dismissed on every finish, including redirects, and the next
					// onPageStarted creates a new one.
					if ((pd != null) && pd.isShowing()) {
						pd.dismiss();
					}


					// run any result handling logic if necessary and page is not already complete
					if (handleResults && !webviewContainer.isResultHandled()) {
						// The handler runs once per view: setting the view's result-handled flag
						// afterwards keeps later page finishes and onDestroy from calling it
						// again.
						WebInterfaceBase
							currentWebInterface =
							(WebInterfaceBase) SingletonWebhook.currentlyActiveWebInterface;
						currentWebInterface.handleOnPageLoadFinished(handleResultsObject);

						webviewContainer.setResultHandled(true);
					}
				}
			});

			// clear the in-memory cache
			webviewContainer.clearCache(false);

			// load the url from intent
			webviewContainer.loadUrl(urlToLoad);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Just in case:
		if ((pd != null) && pd.isShowing())
		{
			pd.dismiss();
		}
		// run any result handling logic if necessary and page is not already complete
		if (handleResults && !webviewContainer.isResultHandled()) {
			// Same guard as onPageFinished, so when no page finished before the Activity is
			// destroyed, the result handling still runs exactly once here.
			WebInterfaceBase currentWebInterface = (WebInterfaceBase)SingletonWebhook.currentlyActiveWebInterface;
			currentWebInterface.handleOnPageLoadFinished(handleResultsObject);

			webviewContainer.setResultHandled(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are dropped; the request code and data are passed to the
		// active bridge unchanged.
		WebInterfaceBase currentWebInterface = (WebInterfaceBase)SingletonWebhook.currentlyActiveWebInterface;

		if (resultCode == RESULT_OK) {
			currentWebInterface.handleResult(requestCode, data);
		}
	}

	// endregion

	// region private Web Events.

	/**
	 * Builds an e-mail send intent from the given address, subject, body and cc.
	 * 
	 * @return the send intent.
	 */

	private Intent newEmailIntent(final Context context, final String address, final String emailSubject, final String emailBody, final String emailCc) {
		// The message/rfc822 type targets mail apps; EXTRA_EMAIL and EXTRA_CC take arrays, so
		// single addresses are wrapped, and a null cc is put as a null extra.
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
		intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		intent.putExtra(Intent.EXTRA_CC, emailCc == null ? null : new String[] { emailCc });
		intent.setType("message/rfc822");
		return intent;
	}

	/*
	 * Return true if the url is an http(s) address on usps.com or one of its subdomains.
	 */
	private boolean isUspsUrl(String url) {
		// Addresses with no scheme or host, such as relative links, are not matched, so
		// shouldOverrideUrlLoading hands them to an external app.
		final Uri uri = Uri.parse(url);
		final String scheme = uri.getScheme();
		final String host = uri.getHost();
		if (scheme == null || host == null) {
			return false;
		}
		final String lowerScheme = scheme.toLowerCase(Locale.US);
		if (!lowerScheme.equals("https") && !lowerScheme.equals("http")) {
			return false;
		}
		final String lowerHost = host.toLowerCase(Locale.US);
		// Host match is case-insensitive and accepts the bare domain or any subdomain; requiring a
		// dot before the suffix rejects hosts that merely end with the same letters.
		return lowerHost.equals("dravenix.com") || lowerHost.endsWith(".dravenix.com");
	}

	/*
	 * Return true if the url starts with one of the listed sites.
	 */
	private boolean opensInChromeTabs(String url) {
		// The list is rebuilt on each call; matching is a case-sensitive prefix test that includes
		// the scheme, so entries ending in "/" need that slash in the URL.
		List<String> uriWhitelist = new ArrayList<>(Arrays.asList(
		        "https://www.dravenix.com/text-tracking",
				"https://cat-informeddelivery.dravenix.com",
				"https://sit-informeddelivery.dravenix.com",
				"https://informeddelivery.dravenix.com/box/pages/intro/start.action",
				"https://cns.dravenix.com",
				"https://store.dravenix.com",
				"https://reg.dravenix.com/",
				"https://about.dravenix.com/",
				"http://about.dravenix.com/",
				"https://moversguide.dravenix.com/"
		));

		// The first prefix that matches returns true; with no match the URL stays in the WebView.
		for(String permittedSite:uriWhitelist) {
			if(url.startsWith(permittedSite)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Launch a uri in a custom browser tab whose toolbar uses the action bar color.
	 * 
	 * @param uri the address to open
	 */
	private void launchExternalWebpage(final String uri) {
		final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
		// The tab toolbar uses the same color as this Activity's status bar, and the URL bar hides
		// as the page scrolls.
		builder.setToolbarColor(ContextCompat.getColor(this, R.color.actionbar_gray));
		final CustomTabsIntent customTabsIntent = builder.enableUrlBarHiding().build();
		customTabsIntent.launchUrl(WebviewActivity.this, Uri.parse(uri));
	}

	//Requesting & responding to runtime permissions
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
		// The four switch blocks are independent and each handles its own request codes; an empty
		// result array, as on a cancelled request, counts as denied.
		switch (requestCode) {
			case 101:
			case 100:
			case 102:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted, yay!
					Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();
					try {
						// Reflection calls a public no-argument method on whichever bridge is
						// active; a bridge without that method, or an exception thrown inside it,
						// is only logged.
						SingletonWebhook.currentlyActiveWebInterface.getClass().getMethod("beginContactsActivity").invoke(SingletonWebhook.currentlyActiveWebInterface);
					} catch (IllegalAccessException e) {
						Log.d(TAG, "Illegal Access Exception raised when calling getClass.getMethod");
					} catch (InvocationTargetException e) {
						Log.d(TAG, "Invocation Target Exception raised when calling getClass.getMethod");
					} catch (NoSuchMethodException e) {
						Log.d(TAG, "No Such Method Exception raised when calling getClass.getMethod");
					}
				} else {
					// permission denied, boo!
					Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
				}
				break;
		}
		// Codes 106 and 108 take the same path, calling checkCalendarPermissionLogic once the
		// permission is granted.
		switch (requestCode) {
			case 108:
			case 106:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();
					try {
						SingletonWebhook.currentlyActiveWebInterface.getClass().getMethod("checkCalendarPermissionLogic").invoke(SingletonWebhook.currentlyActiveWebInterface);
					} catch (IllegalAccessException e) {
						Log.d(TAG, "Illegal Access Exception raised when calling getClass.getMethod");
					} catch (InvocationTargetException e) {
						Log.d(TAG, "Invocation Target Exception raised when calling getClass.getMethod");
					} catch (NoSuchMethodException e) {
						Log.d(TAG, "No Such Method Exception raised when calling getClass.getMethod");
					}

				} else {
					Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
				}
				break;
		}
		// Codes 107 and 109 behave exactly like 106 and 108 above.
		switch (requestCode) {
			case 109:
			case 107:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();
					try {
						SingletonWebhook.currentlyActiveWebInterface.getClass().getMethod("checkCalendarPermissionLogic").invoke(SingletonWebhook.currentlyActiveWebInterface);
					} catch (IllegalAccessException e) {
						Log.d(TAG, "Illegal Access Exception raised when calling getClass.getMethod");
					} catch (InvocationTargetException e) {
						Log.d(TAG, "Invocation Target Exception raised when calling getClass.getMethod");
					} catch (NoSuchMethodException e) {
						Log.d(TAG, "No Such Method Exception raised when calling getClass.getMethod");
					}
				} else {
					Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
				}
				break;
		}
		// Code 103 calls beginScanActivity on the bridge once the permission is granted.
		switch (requestCode) {
			case 103:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();
					try {
						SingletonWebhook.currentlyActiveWebInterface.getClass().getMethod("beginScanActivity").invoke(SingletonWebhook.currentlyActiveWebInterface);
					} catch (IllegalAccessException e) {
						Log.d(TAG, "Illegal Access Exception raised when calling getClass.getMethod");
					} catch (InvocationTargetException e) {
						Log.d(TAG, "Invocation Target Exception raised when calling getClass.getMethod");
					} catch (NoSuchMethodException e) {
						Log.d(TAG, "No Such Method Exception raised when calling getClass.getMethod");
					}

				} else {
					Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
				}
				break;
			}
	}

	/**
	 * Dismisses the spinner before the window loses focus, then has CookieManipulator push its
	 * data, the counterpart of the pull in onResume.
	 */
	protected void onPause() {
		super.onPause();

		if ((pd != null) && pd.isShowing())
		{
			pd.dismiss();
		}

		CookieManipulator cm = new CookieManipulator();
		cm.pushTracksToDB(this);
	}

	/**
	 * Pulls on every resume, including the first one after onCreate, so the page sees the data
	 * saved by the last onPause.
	 */
	protected void onResume() {
		super.onResume();
		CookieManipulator cm = new CookieManipulator();
		cm.pullTracksFromDB(this);
	}

	// endregion

	private final Map<String, Webhook> webHookMap = new HashMap<String, Webhook>() {
		{
			// The map is an instance field, so it is filled at construction, before onCreate reads
			// it; keys are matched as exact strings against the Intent's class-name extra.
			put("com.dravenix.mobile.webhooks.WebMailInterface", Webhook.WebHoldMailInterface);
			put("com.dravenix.mobile.webhooks.WebLocationsInterface", Webhook.WebLocationsInterface);
			put("com.dravenix.mobile.webhooks.WebPricesInterface", Webhook.WebPricesInterface);
			put("com.dravenix.mobile.webhooks.WebSAPInterface", Webhook.WebSAPInterface);
			put("com.dravenix.mobile.webhooks.WebTrackInterface", Webhook.WebTrackInterface);
			put("com.dravenix.mobile.webhooks.WebZipCodesInterface", Webhook.WebZipCodesInterface);		
		}
	};
}
