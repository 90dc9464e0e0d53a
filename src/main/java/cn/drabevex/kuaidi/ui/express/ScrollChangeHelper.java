/*
 * Passes a scroll listener straight to NestedScrollView.setOnScrollChangeListener, marked as
 * requiring API 23; the fragment calls it only on API 24 and above.
 */
package cn.drabevex.kuaidi.ui.express;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.widget.NestedScrollView;

@RequiresApi(23)
final class ScrollChangeHelper {
    @RequiresApi(23)
    static void setOnScrollChangeListener(@NonNull NestedScrollView nestedScrollView, @NonNull View.OnScrollChangeListener listener) {
		nestedScrollView.setOnScrollChangeListener(listener);
    }
}
