/*
 * An Activity subclass that adds nothing to Activity.
 */
package com.ixnelio.notebook.ui.base;

import android.app.Activity;

public class BaseActivity extends Activity {
}
