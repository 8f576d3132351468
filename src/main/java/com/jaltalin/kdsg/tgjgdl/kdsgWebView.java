package com.jaltalin.kdsg.tgjgdl;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dratatia.scnj.sg.R;

public class kdsgWebView extends Activity{
    private WebView myWebView = null;
    /**
     * Read only once in onCreate, so set it before starting the activity; later changes do not
     * reload the page.
     */
    public static String loadURL="";

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kdsg_webview);

        myWebView = findViewById(R.id.kdsgWebView);
        myWebView.loadUrl( loadURL );
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebViewClient(new MyWebViewClient());

    }


    // Back navigates inside the page history, or closes the activity when there is none.
    // Other keys are passed to the default handling, which reports whether it consumed them.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack())
        {
            myWebView.goBack();
            return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Keeps link navigation inside this WebView instead of handing it to another app.
     */
    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            // Returning true reports the link as handled here, so the WebView doesn't load it again.
            return true;
        }
    }
}
