package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for AppCompat's activity, which the code names by its shrunk name {@code c} and which no
 * served package has under that name. A plain Activity.
 */
public class c extends Activity {
}
