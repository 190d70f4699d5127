/*
 * Stand-in for the swipe-to-dismiss list (no registry serves that library): a row dragged
 * sideways past half its width is handed to the dismiss callback, and the returned Undoable's
 * title shows in a popup with an Undo button. The Undoable is discarded when the popup hides
 * after the undo delay, or when the next row is dismissed.
 */
package de.timroes.android.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class EnhancedListView extends ListView {

    public interface OnDismissCallback {
        Undoable onDismiss(EnhancedListView listView, int position);
    }

    public interface OnShouldSwipeCallback {
        boolean onShouldSwipe(EnhancedListView listView, int position);
    }

    public static abstract class Undoable {

        public abstract void undo();

        public abstract String getTitle();

        public abstract void discard();
    }

    public enum SwipeDirection {
        BOTH
    }

    public enum UndoStyle {
        COLLAPSED_POPUP
    }

    private OnDismissCallback dismissCallback;
    private OnShouldSwipeCallback shouldSwipeCallback;
    private boolean swipeEnabled;
    private int undoHideDelay = 5000;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View swipedView;
    private Undoable pendingUndoable;
    private PopupWindow undoPopup;
    private TextView undoTitle;

    private final Runnable hideUndoPopup = new Runnable() {
        @Override
        public void run() {
            discardUndo();
        }
    };

    public EnhancedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDismissCallback(OnDismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setShouldSwipeCallback(OnShouldSwipeCallback shouldSwipeCallback) {
        this.shouldSwipeCallback = shouldSwipeCallback;
    }

    public void enableSwipeToDismiss() {
        swipeEnabled = true;
    }

    /**
     * Rows may be swiped either way; the one direction there is.
     */
    public void setSwipeDirection(SwipeDirection direction) {
    }

    /**
     * One popup for the last dismissed row; the one style there is.
     */
    public void setUndoStyle(UndoStyle undoStyle) {
    }

    public void setUndoHideDelay(int undoHideDelay) {
        this.undoHideDelay = undoHideDelay;
    }

    /**
     * The popup always starts hiding at once here.
     */
    public void setRequireTouchBeforeDismiss(boolean requireTouchBeforeDismiss) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || dismissCallback == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swipedView = null;
                if (downPosition != INVALID_POSITION && (shouldSwipeCallback == null
                        || shouldSwipeCallback.onShouldSwipe(this, downPosition))) {
                    swipedView = getChildAt(downPosition - getFirstVisiblePosition());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - downX;
                if (swipedView != null && Math.abs(deltaX) > touchSlop
                        && Math.abs(deltaX) > Math.abs(event.getY() - downY)) {
                    swipedView.setTranslationX(deltaX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swipedView != null && swipedView.getTranslationX() != 0) {
                    // A row is dismissed here only when it ends more than half its width away from
                    // the touch-down point, and it snaps back to its place before onDismiss is
                    // called, unlike the library, which also dismisses on a fast fling and slides
                    // the row out and collapses it with an animation before calling back.
                    boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(event.getX() - downX) > swipedView.getWidth() / 2f;
                    swipedView.setTranslationX(0);
                    swipedView = null;
                    if (dismiss) {
                        dismiss(downPosition);
                    }
                    cancelPress(event);
                    return true;
                }
                swipedView = null;
                break;
        }
        return super.onTouchEvent(event);
    }

    private void cancelPress(MotionEvent event) {
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void dismiss(int position) {
        discardUndo();
        pendingUndoable = dismissCallback.onDismiss(this, position);
        if (pendingUndoable != null) {
            showUndoPopup(pendingUndoable.getTitle());
            postDelayed(hideUndoPopup, undoHideDelay);
        }
    }

    private void showUndoPopup(String title) {
        if (undoPopup == null) {
            LinearLayout content = new LinearLayout(getContext());
            content.setBackgroundColor(0xEE333333);
            undoTitle = new TextView(getContext());
            undoTitle.setTextColor(0xFFFFFFFF);
            Button undoButton = new Button(getContext());
            undoButton.setText("Undo");
            undoButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeCallbacks(hideUndoPopup);
                    undoPopup.dismiss();
                    if (pendingUndoable != null) {
                        pendingUndoable.undo();
                        pendingUndoable = null;
                    }
                }
            });
            content.addView(undoTitle);
            content.addView(undoButton);
            undoPopup = new PopupWindow(content, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        undoTitle.setText(title);
        undoPopup.showAtLocation(this, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
    }

    private void discardUndo() {
        removeCallbacks(hideUndoPopup);
        if (undoPopup != null) {
            undoPopup.dismiss();
        }
        if (pendingUndoable != null) {
            pendingUndoable.discard();
            pendingUndoable = null;
        }
    }
}
