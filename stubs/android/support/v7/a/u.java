package android.support.v7.a;

import android.app.Activity;

/**
 * Stand-in for the support library's compat activity, which is not served here: a plain
 * framework Activity.
 */
public class u extends Activity {
}
