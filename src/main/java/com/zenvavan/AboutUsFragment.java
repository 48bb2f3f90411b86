/*
 * Shows an about page, loaded from the address that APIFile supplies, inside a WebView, with a
 * progress bar shown until a page finishes loading. Before loading, it installs an uncaught
 * exception handler for the whole process, hides the keyboard and stores the activity in the
 * shared GlobalVariable.context. The WebView client keeps the about page itself inside the view
 * and hands every other link to whichever app accepts an ACTION_VIEW intent for it.
 */
package com.zenvavan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvavan.constant.APIFile;
import com.zenvavan.constant.GlobalVariable;
import com.zenvavan.errorHandler.ExceptionHandler;
import com.zenvavan.utils.HideKeyboard;

public class AboutUsFragment extends Fragment {

    WebView webView;
    ProgressBar progressBar;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.webview, null);

        // This replaces the default handler for every thread in the process, so it stays in effect
        // after this fragment is gone.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
        new HideKeyboard().keyboard(getActivity());

        GlobalVariable.context = getActivity();

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(R.string.aboutUs);

        webView = v.findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Passing true also removes cached files on disk, so the page is fetched again each time
        // the screen opens.
        webView.clearCache(true);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // The progress bar shown just above is hidden only by onPageFinished in the client that is
        // set further down.
        webView.loadUrl(new APIFile().getAboutUs(getContext()));
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        // This client replaces the plain one set just above, so only its callbacks are used.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The about page itself stays in the WebView; other links open externally
                if (url.contains("http://pages.laundry.example/site/aboutus.html")) {
                    view.loadUrl(url);
                } else {
                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(in);
                    } catch (ActivityNotFoundException e) {
                        // no app handles this link: it is ignored
                        e.printStackTrace();
                    }
                }
                // Returning true tells the WebView the app has handled the URL, so it does not
                // load it by itself; the in-view case loads it through the explicit loadUrl call.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // The bar is hidden on every finished page, including later navigations inside the
                // view, and setting GONE again has no effect.
                if(progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        });

        return v;
    }
}
