/*
 * Opens the address passed as the "url" intent extra in a WebView, with zoom controls, JavaScript,
 * file access and overview-width layout turned on. It goes fullscreen when SETTING_FULLSCREEN is
 * true in Utility's PREF_ID preferences. Any exception during setup, such as a missing extras
 * bundle, closes the activity. The action bar's up button also closes it.
 */
package com.evvidor.KViewQR;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class WebActivity extends Activity{
    private ProgressBar progressbar;
    private WebView Browser;
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Window features must be requested before setContentView, which is why this call
            // comes first.
            requestWindowFeature(Window.FEATURE_PROGRESS);
            setContentView(R.layout.activity_web);
            getActionBar().setDisplayHomeAsUpEnabled(true); //back button

            SharedPreferences settings = getSharedPreferences(Utility.PREF_ID, 0);
            if (settings.getBoolean(Utility.SETTING_FULLSCREEN, false))
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            progressbar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            progressbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3));
            Bundle b = getIntent().getExtras();
            url = b.getString("url");

            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
            WebViewClient client = new WebViewClient();
            Browser = (WebView)findViewById(R.id.browser);
            WebSettings websettings = Browser.getSettings();
            websettings.setSupportZoom(true);
            websettings.setBuiltInZoomControls(true);
            websettings.setJavaScriptEnabled(true);
            websettings.setAllowFileAccess(true);
            websettings.setUseWideViewPort(true);
            websettings.setLoadWithOverviewMode(true);
            // A plain WebViewClient keeps followed links inside this WebView instead of handing
            // them to another app.
            Browser.setWebViewClient(client);
            Browser.loadUrl(url);
        }
        catch( Exception e ) {
        	this.finish();
        }
    }

    @Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch ( item.getItemId() )
		{
			// Sent by the up button that onCreate enables on the action bar.
			case android.R.id.home:
				this.finish();
				return true;

			default:
				return super.onOptionsItemSelected( item );
		}
	}
    
}
