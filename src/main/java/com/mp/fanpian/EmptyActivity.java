/*
 * An Activity subclass that overrides nothing, so it keeps all default Activity behaviour.
 */
package com.mp.fanpian;

import android.app.Activity;

public class EmptyActivity extends Activity {
}
