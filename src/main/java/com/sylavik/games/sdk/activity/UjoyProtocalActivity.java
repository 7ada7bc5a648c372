/*
 * Shows the page given by the launch intent's "webUrl" extra in a WebView. A loading overlay
 * covers the page until a load finishes, and then the page's title goes into the title bar. The
 * WebView client intercepts mailto links and turns them into an email-compose intent, and lets the
 * WebView load every other link. The back icon and the back key both go through goBackOrFinish: it
 * steps back through the web history until the starting URL is showing, then destroys the WebView
 * and finishes. Start it with launch so the extra is set.
 */
package com.sylavik.games.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavik.games.sdk.R;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UjoyProtocalActivity extends BaseActivity {

    private WebView webView;
    private View loadingView;
    /**
     * The starting URL. goBackOrFinish compares against it to know when to stop stepping back.
     */
    private String url;
    private TextView titleText;

    public static void launch(Activity context, String webUrl) {
        Intent launchIntent = new Intent(context, UjoyProtocalActivity.class);
        launchIntent.putExtra("webUrl", webUrl);
        context.startActivity(launchIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ujoy_activity_protocal);

        ImageView logoView = findViewById(R.id.ujoy_title_iv);
        titleText = findViewById(R.id.ujoy_title_tv);

        logoView.setVisibility(View.GONE);
        webView = findViewById(R.id.ujoy_webview);

        loadingView = findViewById(R.id.ujoy_loading_layout);
        ImageView backIcon = findViewById(R.id.ujoy_title_back);

        Intent receivedIntent = getIntent();
        Bundle intentExtras = receivedIntent.getExtras();
        // A missing key gives the empty string rather than null.
        url = intentExtras.getString("webUrl", "");

        loadingView.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(this::onBackClicked);

        // Configure web settings
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);
        // Uses any cached copy of a resource, even a stale one, and goes to the network only when
        // nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new NewWebViewClient());
        webView.loadUrl(url);
    }

    private class NewWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String requestUrl = request.getUrl().toString();
            if (requestUrl.startsWith("mailto:")) {
                openMailto(requestUrl);
                // Returning true stops the WebView from trying to load the mailto URI itself.
                return true;
            }
            // The default answer lets the WebView load the link in place.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every page load, including pages reached by links. The title changes only
            // when the page reports a non-empty title, so the previous text stays otherwise.
            loadingView.setVisibility(View.GONE);
            String pageTitle = view.getTitle();
            if (!TextUtils.isEmpty(pageTitle)) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(pageTitle);
            }
        }
    }

    /**
     * Opens the device's email client with a pre-filled "To", subject, and body.
     *
     * @param url The mailto link in the format: mailto:recipient@example.com?subject=...&body=...
     */
    private void openMailto(String url) {
        try {
            // Decoding first turns percent-escaped characters, including an encoded ? or &, into
            // literal text before matching.
            url = URLDecoder.decode(url, "utf-8");
            // Group 1 is the "mailto:" address, group 2 the subject and group 3 the body. The
            // subject's class matches any character greedily, so it runs to the last "&body=". For
            // example, "?subject=Hi&body=Text" yields subject "Hi" and body "Text". A link without
            // both "?subject=" and "&body=" does not match, and nothing opens.
            Pattern mailtoPattern = Pattern.compile("(mailto:[\\w.+-]*@[\\w.-]*)\\?subject=([\\S*\\s]*)&body=([\\s?\\S]*)");
            Matcher matcher = mailtoPattern.matcher(url);
            if (matcher.find()) {
                String emailAddress = matcher.group(1);
                String subject = matcher.group(2);
                String body = matcher.group(3);
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                // The mailto: data URI limits ACTION_SENDTO to apps that handle email.
                emailIntent.setData(Uri.parse(emailAddress));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(emailIntent);
            }
        } catch (Exception ex) {
            // A decode error, or having no app to handle the intent, ends here. The failure is
            // only printed, so the tap does nothing visible.
            ex.printStackTrace();
        }
    }

    private void onBackClicked(View view) {
        goBackOrFinish();
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    public void goBackOrFinish() {
        // The check stops at the starting URL even if older history entries exist behind it.
        if (webView.canGoBack() && !webView.getUrl().equals(url)) {
            webView.goBack();
        } else {
            // The WebView is torn down before finish, so it must not be used after this branch.
            webView.removeAllViews();
            webView.destroy();
            finish();
        }
    }
}
