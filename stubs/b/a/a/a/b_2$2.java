/*
 * Stand-in for the keyboard-visibility library that no registry here serves: on each layout pass,
 * works out from the root view's visible frame whether the soft keyboard shows, and tells the
 * listener when that changes.
 */
package b.a.a.a;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public final class b_2$2 implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View root;
    private final c listener;
    private final Rect frame = new Rect();
    private boolean shown;

    public b_2$2(View root, c listener) {
        this.root = root;
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        root.getWindowVisibleDisplayFrame(frame);
        int height = root.getRootView().getHeight();
        // A keyboard covers more than a seventh of the window; bars and insets cover less.
        boolean nowShown = height - frame.height() > height / 7;
        if (nowShown != shown) {
            shown = nowShown;
            listener.a(nowShown);
        }
    }
}
