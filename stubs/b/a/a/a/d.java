/*
 * Stand-in for the keyboard-visibility library that no registry here serves: removes a layout
 * listener from an activity's root view.
 */
package b.a.a.a;

import android.app.Activity;
import android.view.ViewTreeObserver;

public final class d {
    private final Activity activity;
    private final ViewTreeObserver.OnGlobalLayoutListener listener;

    public d(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void a() {
        b_2.a(activity).getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
