/*
 * Lets a row be dragged by its iv_move handle when the adapter is
 * ReportTemplateActivity.EditListAdapter. onInterceptTouchEvent claims a touch that goes down on a
 * visible handle and records that row in dragPosition. onTouchEvent then moves that row's map
 * under the finger with remove and insert. On up or cancel it clears dragPosition and calls
 * getNewList. With any other adapter, or a touch away from the handle, the list scrolls and clicks
 * as usual.
 */
package com.alvavia.lifecareexpertapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.activity.ReportTemplateActivity;

import java.util.HashMap;

/**
 * 可拖动排序的模板列表：按住行上可见的移动图标（iv_move）上下拖动，行随手指移到新的位置；
 * 松开后由适配器按新顺序重排 seq 并存库。
 * Rows move through ReportTemplateActivity.EditListAdapter's remove / insert / getNewList.
 */
public class DragListView extends ListView {

	/** The row being dragged, or INVALID_POSITION. */
	private int dragPosition = INVALID_POSITION;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getEditAdapter() != null) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				// pointToPosition gives an adapter position while getChildAt counts only visible
				// children, hence subtracting the first visible position.
				View item = getChildAt(position - getFirstVisiblePosition());
				View handle = item.findViewById(R.id.iv_move);
				// The touch is converted from list to row coordinates to match the offsets
				// isInside adds up.
				if (handle != null && handle.getVisibility() == View.VISIBLE
						&& isInside(handle, item, x - item.getLeft(), y - item.getTop())) {
					dragPosition = position;
					// Returning true takes the rest of the gesture from the rows, so later events
					// come to onTouchEvent.
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		ReportTemplateActivity.EditListAdapter adapter = getEditAdapter();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// The map moves only when the finger is over another row, possibly several places at
			// once; dragging from row 2 over row 5 removes the map at 2 and inserts it at 5.
			if (adapter != null && position != INVALID_POSITION && position != dragPosition) {
				HashMap<String, String> item = adapter.getItem(dragPosition);
				adapter.remove(item);
				adapter.insert(item, position);
				dragPosition = position;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragPosition = INVALID_POSITION;
			if (adapter != null) {
				adapter.getNewList();
			}
			break;
		default:
			break;
		}
		// While a drag is active every event is consumed, so the list does not scroll under the
		// finger.
		return true;
	}

	private ReportTemplateActivity.EditListAdapter getEditAdapter() {
		ListAdapter adapter = getAdapter();
		return adapter instanceof ReportTemplateActivity.EditListAdapter
				? (ReportTemplateActivity.EditListAdapter) adapter : null;
	}

	/** Whether the point (x, y), relative to row, falls on view, a descendant of row. */
	private static boolean isInside(View view, View row, int x, int y) {
		int left = 0;
		int top = 0;
		// Adds each ancestor's offset up to row to place view in row coordinates, stopping at null
		// if view is not under row.
		for (View v = view; v != row && v != null; v = (View) v.getParent()) {
			left += v.getLeft();
			top += v.getTop();
		}
		return x >= left && x < left + view.getWidth() && y >= top && y < top + view.getHeight();
	}
}
