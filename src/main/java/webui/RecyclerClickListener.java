/*
 * Turns raw RecyclerView touches into item click and long-click callbacks. Each touch over a child
 * records that child and its adapter position in the gesture listener, then feeds the event to a
 * GestureDetector. The detector calls onSingleTapUp or onLongPress, which report the recorded
 * item. Interception always returns false, so the RecyclerView keeps scrolling and children still
 * receive their own touches.
 */
package webui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerClickListener implements RecyclerView.OnItemTouchListener {
  private final ItemClickListener listener;
  GestureListener gestureListener;
  GestureDetector gestureDetector;

  public RecyclerClickListener(Context context, ItemClickListener listener) {
    this.listener = listener;
    this.gestureListener = new GestureListener();
    this.gestureDetector = new GestureDetector(context, gestureListener);
  }

  @Override
  public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    View pressedView = recyclerView.findChildViewUnder(e.getX(), e.getY());

    if (pressedView != null && listener != null) {
      // Can be RecyclerView.NO_POSITION (-1) when the item's adapter position is not yet known,
      // and that value is passed to the listener unchanged.
      int pressedPosition = recyclerView.getChildAdapterPosition(pressedView);
      gestureListener.setPressedItem(pressedView, pressedPosition);
      // Events over empty space, or with no listener set, are never fed to the detector.
      gestureDetector.onTouchEvent(e);
    }

    return false;
  }

  @Override
  public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    // no-op
  }

  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    // no-op
  }

  public interface ItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
  }

  private class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private View pressedView;
    private int pressedPosition;

    public void setPressedItem(View pressedView, int pressedPosition) {
      this.pressedView = pressedView;
      this.pressedPosition = pressedPosition;
    }

    @Override
    public void onLongPress(MotionEvent e) {
      listener.onItemLongClick(this.pressedView, this.pressedPosition);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      listener.onItemClick(this.pressedView, this.pressedPosition);
      return true;
    }
  }
}
