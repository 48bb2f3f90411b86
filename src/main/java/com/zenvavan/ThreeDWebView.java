/*
 * Runs a 3-D Secure card check inside a WebView: it loads a self-submitting HTML form that posts
 * the redirect URL and token from the launching intent to the issuer, then follows the browser
 * until it returns to TERM_URL. After every finished page it injects JavaScript that hands the
 * inner HTML of the first two li elements to the HtmlViewer bridge. The bridge acts only when the
 * last finished URL equals TERM_URL; it parses "key: value" lines into
 * GlobalVariable.threeDSecureResult and ends the activity with RESULT_OK.
 */
package com.zenvavan;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.errorHandler.ExceptionHandler;
import com.zenvavan.utils.HideKeyboard;

public class ThreeDWebView extends FragmentActivity{
    // The issuer posts the 3-D Secure result here; only this page's result lines are read.
    static final String TERM_URL = "https://shop.example/app/home/SecureConfirmationapp";
    WebView webView;
    ProgressBar progressBar;
    /**
     * Both stay null when the intent lacks the extra; String.valueOf then puts the text "null"
     * into the form.
     */
    String redirectURL, oneTime3DsToken;
    /**
     * Written on the UI thread by the WebViewClient and read by the JavaScript bridge on a
     * separate WebView thread, hence volatile.
     */
    volatile String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(ThreeDWebView.this));
        new HideKeyboard().keyboard(ThreeDWebView.this);
        GlobalVariable.context = ThreeDWebView.this;

        try {
            redirectURL = getIntent().getStringExtra("redirectURL");
            oneTime3DsToken = getIntent().getStringExtra("oneTime3DsToken");
        }catch (Exception e){
            e.printStackTrace();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.payment);

        webView = (WebView) findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.clearCache(true);
        progressBar= (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // Helper page that auto-submits the 3-D Secure request to the card issuer
        String threeDSecureFormHtml = "<title>3-D Secure helper page</title></head>"+
                "<body OnLoad='OnLoadEvent();'>This page should forward you to your own card issuer for" +
                "identification. If your browser does not start loading the" +
                "page, press the Submit button. <br/>After you successfully identify yourself you will be sent back" +
                "to this website, where the payment process will continue.<br/>"+
                "<form name='theForm' method='POST' action='"+TextUtils.htmlEncode(String.valueOf(redirectURL))+"'><input type='hidden' name='PaReq' value='"+TextUtils.htmlEncode(String.valueOf(oneTime3DsToken))+"' />" +
                "<input type='hidden' name='TermUrl' value='" + TERM_URL + "' />" +
                "<input type='hidden' name='MD' value='e6233af0-d653-4635-a63f-16b4da33de46' />" +
                "<input type='submit' name='Identify yourself' />"
                +"</form>"
                +"<script language='Javascript'>function OnLoadEvent(){document.theForm.submit();}</script>"
                + "</body></html>";

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL("", threeDSecureFormHtml, "text/html", "UTF-8","");

        webView.setWebViewClient(new WebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().getSaveFormData();

        webView.getSettings().setAllowContentAccess(true);

        // The name "HtmlViewer" must match the object called in the javascript: URL injected in
        // onPageFinished.
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "HtmlViewer");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, an HTTPS page may not pull in plain HTTP resources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Cleared when each load starts so that a bridge call arriving mid-navigation
                // cannot match the URL of the previous page.
                pageUrl = null;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                pageUrl = url;
                System.out.println();


                // With fewer than two li elements the second lookup is undefined and the script
                // throws inside the page, so showHTML never runs; only pages with such a list
                // reach the bridge.
                webView.loadUrl("javascript:HtmlViewer.showHTML('<html>'+document.getElementsByTagName('li')[0].innerHTML+document.getElementsByTagName('li')[1].innerHTML+'</html>');");
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Returning false lets the WebView itself load every navigation, including the
                // issuer's POST back to TERM_URL.
                return false;
            }
        });
    }

    class MyJavaScriptInterface {

        @JavascriptInterface
        public void showHTML(String html) {
            if (!TERM_URL.equals(pageUrl)) {
                return;
            }
            // Earlier results are dropped only once the terminal page is reached, so keys from a
            // previous attempt do not mix with this one.
            GlobalVariable.threeDSecureResult.clear();
            HTML htmlObj = new HTML();
            htmlObj.htmlProcess(html);
        }

    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        try {
            // If the shared dialog field is null, the resulting exception is caught and printed
            // after the activity has already been finished.
            GlobalVariable.progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class HTML {
        public void htmlProcess(String html){
            try {
                String resultText = html.replace("<html>", "");
                resultText = resultText.replace("</html>", "");
                // Example: "<html>Status: Y\nTime: 12:30</html>" becomes lines "Status: Y" and
                // "Time: 12:30", stored as Status→Y and Time→12:30.
                String lines[] = resultText.split("\n");
                for (int i = 0; i < lines.length; i++) {
                    if(lines[i].trim().length() > 0) {
                        Log.d("aaaa", lines[i]);
                        // The limit of 2 keeps later colons in the value; a non-blank line with no
                        // colon has no second element, and the thrown exception stops parsing of
                        // the remaining lines.
                        String[] keyValue = lines[i].split(":", 2);
                        GlobalVariable.threeDSecureResult.put(keyValue[0].trim(), keyValue[1].trim());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // RESULT_OK is returned even when parsing stopped early, so the caller has to inspect
            // the result map itself.
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }
}
