/*
 * Adds pull-to-refresh and load-more to a ListView. The header sits in a wrapping row added as the
 * first list item, and its height follows the finger in onTouchEvent through setHeaderHeight,
 * which also switches the arrow, spinner and hint. mPullRefreshing and mPullLoading keep a refresh
 * or load from starting while one runs. The footer, added in setAdapter, shows either its hint or
 * a progress bar. The list is its own scroll listener, which starts a load at the end.
 */
package com.alvavia.lifecareexpertapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvavia.lifecareexpertapp.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * The header is list position 0: pulling it down past its full height and releasing calls
 * onRefresh. Scrolling to the bottom or tapping the footer calls onLoadMore. The caller ends
 * either with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** The finger moves this much farther than the header grows. */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;
	/**
	 * -1 means no gesture is being tracked; onTouchEvent seeds it from the next event it sees.
	 */
	private float mLastY = -1;

	private View mHeaderView;
	private View mHeaderContent;
	private View mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderContentHeight;
	/**
	 * Current header height in pixels; 0 means fully hidden.
	 */
	private int mHeaderVisibleHeight;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mFooterAdded = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// A later setOnScrollListener call from a caller replaces this listener, and reaching the
		// end then no longer loads more.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// The refresh threshold is the content's layout height, so the layout must give it a fixed
		// height; wrap_content would read as a negative value.
		mHeaderContentHeight = mHeaderContent.getLayoutParams().height;
		// A list row of height 0 is measured as wrap content: the header's height is set inside a row that wraps it.
		LinearLayout headerRow = new LinearLayout(context);
		headerRow.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so taps on the header fire no item click.
		addHeaderView(headerRow, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Starts with loading off; the footer row stays in the list once added and only its
		// content is hidden.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the first adapter, so that it is always the last row.
		if (!mFooterAdded) {
			mFooterAdded = true;
			// Adding the footer before any adapter also suits older platforms, which reject a
			// footer added after setAdapter.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** Shows the footer and lets it load more, or hides it. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Changing the setting also resets the footer from a load in progress, without telling the
		// listener.
		mPullLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** Ends a refresh: the header folds away. */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// Setting height 0 after clearing the flag also restores the arrow and the normal
			// hint.
			setHeaderHeight(0);
		}
	}

	/** Ends a load-more: the footer shows its hint again. */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
		}
	}

	/** The time of the last refresh, shown in the header. */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void startLoadMore() {
		// Ignored while disabled, loading or refreshing, so a tap and a scroll to the end together
		// start only one load.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setVisibility(View.GONE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		// Clamped at 0 because a negative layout height would be read as match_parent or
		// wrap_content.
		mHeaderVisibleHeight = Math.max(0, height);
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = mHeaderVisibleHeight;
		mHeaderView.setLayoutParams(lp);
		if (mPullRefreshing) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			// Ready once pulled past the content height: 61 px over 60 px content shows the turned
			// arrow and the ready hint.
			boolean ready = mHeaderVisibleHeight > mHeaderContentHeight;
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderArrow.setRotation(ready ? 180 : 0);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no down was seen, the first event seeds mLastY, so that move's delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Resizes the header only at the top of the list and not during a refresh; once it
			// shows, an upward move shrinks it.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderVisibleHeight > 0 || deltaY > 0)) {
				// Example: a 90 px drag adds 50 px, since 90 / 1.8 = 50.
				setHeaderHeight(mHeaderVisibleHeight + (int) (deltaY / OFFSET_RADIO));
				// Keeps the header row at the top while it resizes.
				setSelection(0);
			}
			break;
		// Up, cancel and every other action end the gesture. Past the threshold the header settles
		// at content height and onRefresh runs once; otherwise the header folds away.
		default:
			mLastY = -1;
			if (!mPullRefreshing && mHeaderVisibleHeight > 0) {
				if (mHeaderVisibleHeight > mHeaderContentHeight) {
					mPullRefreshing = true;
					setHeaderHeight(mHeaderContentHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// super still runs, so the same events also scroll the list and trigger clicks.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a list taller than the view loads on reaching its end; a short one loads by the footer.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && getFirstVisiblePosition() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and footer rows, so the last position is the footer's.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
