/*
 * Stand-in for the keyboard-visibility library that no registry here serves: finds the view whose
 * visible frame tells whether the soft keyboard shows.
 */
package b.a.a.a;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.View;

public final class b_2 {

    /** The activity's root view: the first child of its content frame. */
    public static View a(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
