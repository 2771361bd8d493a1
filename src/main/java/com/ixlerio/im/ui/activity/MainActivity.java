package com.ixlerio.im.ui.activity;

import android.app.Activity;

/**
 * The messaging screen the home page's hidden IM menu item names. That feature is not part of
 * this app, so it is a plain, empty activity that lets the reference resolve.
 */
public class MainActivity extends Activity {
}
