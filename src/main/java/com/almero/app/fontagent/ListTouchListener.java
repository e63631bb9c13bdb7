/*
 * Turns touches in a ListView's right-hand checkbox strip into check toggles, including
 * drag-selecting across rows. A touch counts when x is past the display width minus the checkbox
 * width and y falls on a row. ACTION_DOWN records that row and a target state, which is the
 * opposite of the row's current state. ACTION_MOVE and ACTION_UP then give each row the finger
 * leaves that target state through adapter.toggleItem. While a fling is running, new presses are
 * ignored. Touches outside the strip reset tracking and return false, except for a down event when
 * no fling is running, which returns true.
 */
package com.almero.app.fontagent;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

public class ListTouchListener implements View.OnTouchListener, OnScrollListener {
	private Context context;
	private ListView listView;
	private FontListAdapter adapter;
	/**
	 * Direction of the drag so far; it is null at each new press and is set once the finger
	 * reaches a different row.
	 */
	private ScrollDirection scrollDirection;
	/**
	 * Cleared while a touch is inside the strip; while it is false, a move outside the strip is
	 * turned into ACTION_CANCEL.
	 */
	private boolean clickable;
	/**
	 * Divider height in pixels; it widens each row's hit band by this much above and below.
	 */
	private int dividerSize;
	private int checkBoxLeft;
	/**
	 * Row where the press began, or INVALID_POSITION after a cancel or a down outside the strip.
	 */
	private int pressedPosition;
	/**
	 * Row the finger was last tracked on; it gets the target state when the finger leaves it or
	 * lifts.
	 */
	private int lastPosition;
	private int firstVisiblePosition;
	/**
	 * Vertical band of the tracked row in list coordinates, padded by dividerSize.
	 */
	private int visibleTop;
	private int visibleBottom;
	private Resources resources;
	private boolean scrolling;
	/**
	 * Target check state for the whole drag: the inverse of the pressed row's state at press time.
	 */
	private boolean checkedOnDown;
	/**
	 * Set between a press in the strip and its release; move events in the strip act only while it
	 * is set.
	 */
	private boolean touching;

	public ListTouchListener(Context context, ListView listView,
			FontListAdapter adapter) {
		super();
		this.context = context;
		this.listView = listView;
		this.adapter = adapter;
		clickable = true;
		scrolling = false;
		touching = false;

		resources = this.context.getResources();
		dividerSize = (int) resources
				.getDimension(R.dimen.listview_divider_size);
	}

	/**
	 * A position past lastPosition means DOWN, and an equal position counts as UP. For example,
	 * lastPosition 4 and position 6 give DOWN.
	 */
	public ScrollDirection getScrollDirection(int position) {
		return position - lastPosition > 0 ? ScrollDirection.DOWN
				: ScrollDirection.UP;
	}

	public void updateBounds(View child) {
		if (child != null) {
			int top = child.getTop();
			int bottom = child.getBottom();
			visibleTop = top - dividerSize;
			visibleBottom = bottom + dividerSize;
		}
	}

	/**
	 * Compares the value with the vertical band, so the caller passes y; both ends are exclusive.
	 */
	public boolean isWithinBounds(int x) {
		return visibleTop < x && x < visibleBottom;
	}

	/**
	 * Takes a child index, meaning the position minus the first visible position, not an adapter
	 * position.
	 */
	public void updateBoundsForChild(int position) {
		View childView = listView.getChildAt(position);
		if (childView != null) {
			updateBounds(childView);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a fling counts as scrolling; both the idle state and finger-driven scrolling allow
		// presses.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				|| scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			scrolling = false;
		} else {
			scrolling = true;
		}
	}

	public boolean onTouch(View view, MotionEvent event) {
		boolean handled = true;
		// The strip's edge is recomputed on each event from the display width, not from the list's
		// own width.
		int checkBoxWidth = (int) resources
				.getDimension(R.dimen.listview_checkbox_width);
        checkBoxLeft = resources.getDisplayMetrics().widthPixels
                - checkBoxWidth;

		int y = (int) event.getY();

		// x is fixed at 0, so only the touch height decides the row.
		int pos = listView.pointToPosition(0, y);

		if (event.getX() > checkBoxLeft && pos != ListView.INVALID_POSITION) {
			clickable = false;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				if (!scrolling) {
					touching = true;
					scrollDirection = null;
					pressedPosition = pos;
					lastPosition = pos;

					if (pressedPosition != ListView.INVALID_POSITION) {

						firstVisiblePosition = listView
								.getFirstVisiblePosition();

						if (firstVisiblePosition != ListView.INVALID_POSITION) {
							View rowView = listView
									.getChildAt(pressedPosition
											- firstVisiblePosition);

							if (rowView != null) {
								updateBounds(rowView);
								rowView.setPressed(true);
								rowView.playSoundEffect(SoundEffectConstants.CLICK);
								if (adapter != null) {
									checkedOnDown = !adapter
											.isChecked(pressedPosition);
								}
							}
						}
					}
				}
			}
				break;
			case MotionEvent.ACTION_UP: {
				if (pressedPosition != ListView.INVALID_POSITION
						&& lastPosition != ListView.INVALID_POSITION) {
					firstVisiblePosition = listView.getFirstVisiblePosition();
					View rowView = listView.getChildAt(lastPosition
							- firstVisiblePosition);
					if (rowView != null) {
						rowView.setPressed(false);
					}
					// On release, the last row gets the target state if it lacks it. For example,
					// a press on an unchecked row sets checkedOnDown to true, and a row still
					// unchecked at release is toggled to checked.
					if (adapter != null
							&& adapter.isChecked(lastPosition) != checkedOnDown) {
						adapter.toggleItem(lastPosition);
					}
					touching = false;
					clickable = true;
				}
			}
				break;
			case MotionEvent.ACTION_MOVE: {
				if (touching && pressedPosition != ListView.INVALID_POSITION) {
					firstVisiblePosition = listView.getFirstVisiblePosition();
					View rowView = listView.getChildAt(lastPosition
							- firstVisiblePosition);

					// Inside the current row's band, only the pressed look is kept in step with
					// the finger.
					if (isWithinBounds(y)) {
						if (!rowView.isPressed()) {
							rowView.setPressed(true);
						}
					} else {
						if (rowView.isPressed()) {
							rowView.setPressed(false);
						}
						updateBoundsForChild(lastPosition
								- firstVisiblePosition);
						if (pos != ListView.INVALID_POSITION) {
							// When the finger leaves the row, that row gets the target state
							// before tracking moves to the new row.
							if (adapter != null
									&& adapter.isChecked(lastPosition) != checkedOnDown) {
								adapter.toggleItem(lastPosition);
							}

							ScrollDirection previousDirection = scrollDirection;
							if (lastPosition != pos) {
								scrollDirection = getScrollDirection(pos);
							}

							// Reversing direction mid-drag ends the gesture. The event becomes a
							// cancel and pressedPosition is cleared, so later moves and the
							// release do nothing until a new press.
							if (previousDirection != null
									&& previousDirection != scrollDirection) {
								event.setAction(MotionEvent.ACTION_CANCEL);
								pressedPosition = ListView.INVALID_POSITION;
								clickable = true;
								break;
							}
							lastPosition = pos;
						}
					}
				}
			}
				break;
			}
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// A press outside the strip drops any tracked row.
				lastPosition = ListView.INVALID_POSITION;
				pressedPosition = ListView.INVALID_POSITION;
				clickable = true;
				if (!scrolling) {
					return true;
				}
			}
				break;
			case MotionEvent.ACTION_UP: {
				touching = false;
				clickable = true;
			}
				break;
			case MotionEvent.ACTION_MOVE: {
				touching = false;
				// A drag that began in the strip and moved out of it is cancelled for the list.
				if (!clickable) {
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
				// Gives the pending row the target state as the finger leaves the strip, then
				// stops tracking.
				if (pressedPosition != ListView.INVALID_POSITION) {
					firstVisiblePosition = listView.getFirstVisiblePosition();
					View rowView = listView.getChildAt(lastPosition
							- firstVisiblePosition);
					if (rowView != null) {
						rowView.setPressed(false);
					}
					if (adapter != null
							&& adapter.isChecked(lastPosition) != checkedOnDown) {
						adapter.toggleItem(lastPosition);
					}

					lastPosition = ListView.INVALID_POSITION;
					pressedPosition = ListView.INVALID_POSITION;
				}
			}
				break;
			}
			handled = false;
		}

		return handled;
	}
}
