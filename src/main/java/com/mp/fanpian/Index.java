/*
 * An Activity subclass with no overrides, so all lifecycle handling is inherited from Activity.
 */
package com.mp.fanpian;

import android.app.Activity;

public class Index extends Activity {

}
