/*
 * Checks how WebviewActivity sets up its WebView and routes links: the bridge named by the hook
 * extra is exposed to JavaScript as "Android", the user agent is replaced or extended, page titles
 * feed the action bar, dravenix.com pages load in place while other links go to outside apps, and
 * SSL errors cancel the load. Pages are opened through WebPages, which builds the intent the app
 * sends and reads the WebView's last loaded URL after idling the main looper.
 */
package com.dravenix.app.mobile;

import static com.dravenix.app.mobile.WebPages.bridge;
import static com.dravenix.app.mobile.WebPages.client;
import static com.dravenix.app.mobile.WebPages.intent;
import static com.dravenix.app.mobile.WebPages.open;
import static com.dravenix.app.mobile.WebPages.script;
import static com.dravenix.app.mobile.WebPages.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.dravenix.app.R;
import com.dravenix.app.mobile.webhooks.WebTrackInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
    private static final String TRACK = "https://tools.dravenix.com/track.htm";
    /**
     * The leading space lets this string be appended straight to the default agent.
     */
    private static final String UA = " DravenixApp/1.0 (Android)";

    @Test
    public void loadsThePageTakesItsTitleAndGoesBackToTheStartPage() {
        WebviewActivity page = open(TRACK, "WebTrackInterface", null);
        WebView view = webView(page);
        // script() idles the main looper first, so the initial load has already run.
        assertEquals(TRACK, script(page));
        assertEquals(UA, view.getSettings().getUserAgentString());
        // The object registered with the WebView is the same one kept as the currently active
        // bridge.
        assertSame(bridge(), shadowOf(view).getJavascriptInterface("Android"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());

        TextView title = page.findViewById(R.id.action_bar_text);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Track Packages");
        assertEquals("Track Packages", title.getText().toString());
        // An empty title falls back to "Dravenix".
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "");
        assertEquals("Dravenix", title.getText().toString());

        // A dravenix.com page is loaded by the client itself, which returns true to stop the
        // WebView's own load.
        assertTrue(client(page).shouldOverrideUrlLoading(view, "https://tools.dravenix.com/other.htm"));
        assertEquals("https://tools.dravenix.com/other.htm", script(page));
        // The shadow WebView keeps no history, so going back is enabled by hand; back then returns
        // to the start page.
        shadowOf(view).setCanGoBack(true);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(TRACK, script(page));

        // a hook that is not in the map gets the default bridge
        open(TRACK, "NoSuchInterface", null);
        assertTrue(bridge() instanceof WebTrackInterface);
    }

    @Test
    public void theAppendFlagKeepsTheDefaultUserAgent() {
        // as MainActivity opens locations, zip codes and prices
        Intent locations = intent("https://tools.dravenix.com/locations.htm", "WebLocationsInterface", null)
                .putExtra("webview_append_ua_string", true);
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, locations).setup().get();
        // A fresh WebView supplies the default agent to compare against.
        String defaultAgent = new WebView(page).getSettings().getUserAgentString();
        assertEquals(defaultAgent + UA, webView(page).getSettings().getUserAgentString());
    }

    @Test
    public void linksLeaveForTheirAppsAndOnlyDravenixPagesLoadInPlace() {
        WebviewActivity page = open(TRACK, "WebTrackInterface", null);
        WebView view = webView(page);
        WebViewClient client = client(page);
        ShadowActivity shadow = shadowOf(page);

        // tel: links open the dialler with the same URI.
        client.shouldOverrideUrlLoading(view, "tel:18005551234");
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:18005551234", dial.getDataString());

        // A mailto: link is split into a one-address recipient array and a subject.
        client.shouldOverrideUrlLoading(view, "mailto:help@dravenix.com?subject=Hi");
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"help@dravenix.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // the host must be dravenix.com or end in .dravenix.com
        client.shouldOverrideUrlLoading(view, "https://notdravenix.com/a");
        assertEquals("https://notdravenix.com/a", shadow.getNextStartedActivity().getDataString());

        // The .PDF suffix matches in upper case; the address is URL-encoded into a document viewer
        // link sent as text/html.
        client.shouldOverrideUrlLoading(view, "https://www.dravenix.com/forms/ps3811.PDF");
        Intent pdf = shadow.getNextStartedActivity();
        assertEquals("http://docs.google.com/gview?embedded=true&url=https%3A%2F%2Fwww.dravenix.com%2Fforms%2Fps3811.PDF", pdf.getDataString());
        assertEquals("text/html", pdf.getType());

        // Another dravenix.com host opens in a custom tab, which EXTRA_SESSION marks.
        client.shouldOverrideUrlLoading(view, "https://store.dravenix.com/stamps");
        Intent tab = shadow.getNextStartedActivity();
        assertEquals("https://store.dravenix.com/stamps", tab.getDataString());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        // Five links gave five intents and no sixth; none replaced the page, which still shows
        // TRACK.
        assertNull(shadow.getNextStartedActivity());
        assertEquals(TRACK, script(page));
    }

    @Test
    public void anSslErrorIsShownAndTheLoadCancelled() {
        WebviewActivity page = open(TRACK, "WebTrackInterface", null);
        final boolean[] proceeded = {false}, cancelled = {false};
        // The handler only records which of its methods was called.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }

            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        // SSL_EXPIRED is the error that selects the expired-certificate message.
        SslError error = new SslError(SslError.SSL_EXPIRED, new SslCertificate("a", "b", "c", "d"), TRACK);
        client(page).onReceivedSslError(webView(page), handler, error);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The certificate has expired. The page cannot be opened.", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog cancels the load; proceed is never called.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(proceeded[0]);
        assertTrue(cancelled[0]);
    }
}
