package pl.selronia.fuelmemories.app.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import de.timroes.android.listview.EnhancedListView;

/**
 * List that knows the offset of every row, so it can tell how far it has scrolled in pixels,
 * which a quick-return view follows.
 */
public class QuickReturnListView extends EnhancedListView {

    private int[] itemOffsetY = new int[0];
    private boolean scrollIsComputed = false;

    public QuickReturnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures every row at the list's width and keeps the top offset of each one.
     */
    public void computeScrollY() {
        ListAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        itemOffsetY = new int[count];
        int height = 0;
        for (int i = 0; i < count; i++) {
            View view = adapter.getView(i, null, this);
            view.measure(widthSpec, heightSpec);
            itemOffsetY[i] = height;
            height += view.getMeasuredHeight() + getDividerHeight();
        }
        scrollIsComputed = true;
    }

    public boolean scrollYIsComputed() {
        return scrollIsComputed;
    }

    /**
     * The offset of the first visible row less how far that row is pushed above the top.
     */
    public int getComputedScrollY() {
        int position = getFirstVisiblePosition();
        View first = getChildAt(0);
        if (first == null || position >= itemOffsetY.length) {
            return 0;
        }
        return itemOffsetY[position] - first.getTop();
    }
}
