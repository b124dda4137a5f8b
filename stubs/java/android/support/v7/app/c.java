package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's activity class, which reaches the code only under this
 * shrunken name. No package serves it, and the app calls nothing beyond android.app.Activity.
 */
public class c extends Activity {
}
