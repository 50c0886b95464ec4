/*
 * Hosts a WebView with JavaScript enabled that loads a URL given in the fragment arguments, and
 * hides it behind a progress bar until the page reports 100 percent. When the arguments ask for
 * it, the WebView is pushed down by the theme's action bar height so an overlaid action bar does
 * not cover it. mIsWebViewAvailable is true from the end of onCreateView until onDestroyView, and
 * loadUrl and getWebView use the WebView only while it is true. Links followed inside the page
 * load in the same WebView, and the view is paused, resumed and destroyed along with the fragment.
 */
package com.dorvofen.lbs.library.ui.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorvofen.core.PwLog;
import com.dorvofen.lbs.library.R;

public class WebViewFragment extends PwFragment {
  public static final String ARG_KEY_IS_IN_ACTIVITY_WITH_OVERLAY = "is_in_activity_with_overlay";
  public static final String ARG_KEY_URL = "url";
  public static final String TAG = WebViewFragment.class.getSimpleName();
  private WebView mWebView;
  private ProgressBar mProgressBar;
  private String mUrl = null;
  private boolean mIsWebViewAvailable;

  public static WebViewFragment newInstance(String url, boolean isInActivityWithOverlay) {
    // The index defaults to 0.
    return newInstance(url, isInActivityWithOverlay, 0);
  }

  public static WebViewFragment newInstance(String url, boolean isInActivityWithOverlay, int index) {
    WebViewFragment webViewFragment = new WebViewFragment();
    Bundle args = new Bundle();
    PwFragment.newInstance(args, index);
    args.putString(ARG_KEY_URL, url);
    args.putBoolean(ARG_KEY_IS_IN_ACTIVITY_WITH_OVERLAY, isInActivityWithOverlay);
    webViewFragment.setArguments(args);
    return webViewFragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.lbs_fragment_webview, container, false);

    mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress);

    // mWebView is cleared only in onDestroy, so a WebView from an earlier view creation is
    // destroyed before the new layout's WebView replaces the reference.
    if (mWebView != null) {
      mWebView.destroy();
    }

    mWebView = (WebView) rootView.findViewById(R.id.webview);

    Bundle args = getArguments();
    if (args != null) {
      mUrl = args.getString(ARG_KEY_URL);

      if (args.getBoolean(ARG_KEY_IS_IN_ACTIVITY_WITH_OVERLAY, false)) {
        TypedValue tv = new TypedValue();

        // If the theme does not resolve actionBarSize, no margin is added. Otherwise the dimension
        // is converted for this display, for example 56dp at density 2.0 gives 112 pixels.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
          int actionBarHeight;
          actionBarHeight =
              TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

          RelativeLayout.LayoutParams layoutParams =
              new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                  RelativeLayout.LayoutParams.MATCH_PARENT);
          layoutParams.setMargins(0, actionBarHeight, 0, 0);
          // These full-size params with a top margin replace the WebView's own layout params.
          mWebView.setLayoutParams(layoutParams);
        }
      }
    }

    WebSettings webSettings = mWebView.getSettings();
    webSettings.setJavaScriptEnabled(true);

    mWebView.setWebChromeClient(new CustomChromeClient());
    mWebView.setWebViewClient(new InternalRedirectClient());

    // Without arguments nothing is loaded until loadUrl is called.
    if (args != null) {
      mWebView.loadUrl(mUrl);
    }

    mIsWebViewAvailable = true;

    return rootView;
  }

  public void loadUrl(String url) {
    if (mIsWebViewAvailable) {
      // The assignment inside the call stores the new URL in mUrl before the page loads.
      getWebView().loadUrl(mUrl = url);
    } else {
      // Reached when loadUrl is called before onCreateView has finished or after onDestroyView.
      PwLog.w(TAG, "WebView cannot be found. " +
          "Check the view and fragment have been loaded.");
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public void onPause() {
    super.onPause();
    // WebView.onPause and onResume exist only from Honeycomb (API 11), so older devices skip these
    // calls.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      mWebView.onPause();
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public void onResume() {
    super.onResume();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      mWebView.onResume();
    }
  }

  @Override
  public void onDestroyView() {
    // Cleared before the base class tears the view down, so getWebView returns null from here on,
    // while mWebView itself is kept until onDestroy.
    mIsWebViewAvailable = false;
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    // Child views are removed before the WebView is destroyed, and the field is nulled so no later
    // code reaches the destroyed view.
    if (mWebView != null) {
      mWebView.removeAllViews();
      mWebView.destroy();
      mWebView = null;
    }
    super.onDestroy();
    mUrl = null;
    mProgressBar = null;
  }

  public WebView getWebView() {
    return (mIsWebViewAvailable) ? mWebView : null;
  }

  private class CustomChromeClient extends WebChromeClient {
    @Override
    public void onProgressChanged(WebView view, int progress) {
      // The bar is shown and the page hidden only when the bar is GONE, so repeated reports below
      // 100 do not reapply visibility. At 100 the page is shown and the bar removed.
      if (progress < 100 && mProgressBar.getVisibility() == View.GONE) {
        mProgressBar.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.INVISIBLE);
      }
      if (progress == 100) {
        mWebView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
      }
    }
  }

  private class InternalRedirectClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Loads each followed link in this same WebView and returns true, so the system does not
      // pass the link to another app.
      view.loadUrl(url);
      return true;
    }

  }

}
