/*
 * Lets the locations web page open an external RCAS desktop page in a Chrome custom tab, with the
 * base URL chosen by the current environment; it handles no page-load data or activity results.
 */
package com.dravenix.app.mobile.webhooks;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.dravenix.app.R;
import com.dravenix.app.mobile.util.EnvironmentManager;
import com.dravenix.app.mobile.util.USPSWebView;

public class WebLocationsInterface extends WebInterfaceBase {
    /**
     * Holds the same activity as the inherited public field, which it hides within this class.
     */
    private Activity mActivity;

    public WebLocationsInterface(Activity activity, USPSWebView webView) {
        super(activity, webView);
        mActivity = activity;

    }

    @Override
    public void handleOnPageLoadFinished(Object pageData) {
    }

    @Override
    public void handleResult(int requestCode, Intent data) {

    }

    /***
     * Launches the desktop RCAS page for the given location in a chrome tab,
     * using the URL of the current environment.
     */
    @JavascriptInterface
    public void launchDesktopRCASChromeTab(String locationId){

        String destinationUrl = mActivity.getString(R.string.links_external_rcas_desktop);

        // DEV, SIT and CAT replace the default resource URL; any other environment keeps it. For
        // SIT and locationId 123 the result is the SIT prefix followed by ?locationId=123, with
        // the id appended as given.
        switch(EnvironmentManager.getMyCurrentEnvironment()){
            case "DEV" :
                destinationUrl = mActivity.getString(R.string.dev_url_prepend_rcas);
                break;
            case "SIT" :
                destinationUrl = mActivity.getString(R.string.sit_url_prepend_rcas);
                break;
            case "CAT" :
                destinationUrl = mActivity.getString(R.string.cat_url_prepend_rcas);
                break;
        }

        destinationUrl = destinationUrl+"?locationId="+locationId;

        launchExternalWebpage(destinationUrl);
    }


    private void launchExternalWebpage(String myPageRequested) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(mActivity, R.color.actionbar_gray));
        // The tab has a gray toolbar and hides its URL bar on scroll; if no activity can open the
        // URL, a short toast is shown instead.
        CustomTabsIntent customTabsIntent = builder.enableUrlBarHiding().build();


        try{
            customTabsIntent.launchUrl(mActivity, Uri.parse(myPageRequested));
        }catch (ActivityNotFoundException anfe){
            Toast.makeText(mActivity, "An unknown error occured, please try again later", Toast.LENGTH_SHORT).show();
        }
    }

}
