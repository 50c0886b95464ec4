/*
 * Subclass of WebViewActivity that adds nothing and behaves exactly like it.
 */
package com.dorvofen.lbs.library.ui.activity;

public class ContentDetailWebViewActivity extends WebViewActivity {
}
