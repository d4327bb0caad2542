// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib): only the members
// the app calls, a left menu behind content that is dragged open with a horizontal swipe.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a "behind" view (the menu) and an "above" view (the content). Dragging the content to the
 * right uncovers the menu; released past half the open distance the menu opens, otherwise it closes.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	private View mBehind;
	private View mAbove;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private float mFadeDegree;
	private int mBehindOffset;
	private OnOpenedListener mOnOpenedListener;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mStartOffset;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContent(View view) {
		if (mAbove != null) {
			removeView(mAbove);
		}
		mAbove = view;
		addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setOffset(0);
	}

	public void setMenu(View view) {
		if (mBehind != null) {
			removeView(mBehind);
		}
		mBehind = view;
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.rightMargin = mBehindOffset;
		// index 0: the menu lies behind the content
		addView(view, 0, lp);
		setOffset(getOffset());
	}

	/** Only the left menu exists here. */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		setOffset(getOffset());
	}

	/** The content keeps this many pixels visible when the menu is open. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getContext().getResources().getDimensionPixelOffset(resId);
		if (mBehind != null) {
			((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
			mBehind.requestLayout();
		}
		requestLayout();
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOnOpenedListener = listener;
	}

	/** There is no secondary (right) menu here. */
	public boolean isSecondaryMenuShowing() {
		return false;
	}

	private int getOpenOffset() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private float getOffset() {
		return mAbove == null ? 0 : mAbove.getTranslationX();
	}

	private void setOffset(float offset) {
		if (mAbove != null) {
			mAbove.setTranslationX(offset);
		}
		if (mBehind != null) {
			mBehind.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
			int open = getOpenOffset();
			float openFraction = open > 0 ? offset / open : 0;
			mBehind.setAlpha(1 - mFadeDegree * (1 - openFraction));
		}
	}

	private boolean canDrag() {
		return mAbove != null && mTouchModeAbove == TOUCHMODE_FULLSCREEN;
	}

	private void startGesture(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mStartOffset = getOffset();
		mDragging = false;
	}

	/** Starts the drag once the movement is mostly horizontal and past the touch slop. */
	private void checkDragStart(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			mDragging = true;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canDrag()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				checkDragStart(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canDrag()) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// no child took the touch: keep receiving it so a drag can start
			startGesture(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				checkDragStart(ev);
			}
			if (mDragging) {
				float offset = mStartOffset + ev.getX() - mDownX;
				setOffset(Math.max(0, Math.min(getOpenOffset(), offset)));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mDragging = false;
				int open = getOpenOffset();
				if (getOffset() > open / 2f) {
					setOffset(open);
					if (mStartOffset != open && mOnOpenedListener != null) {
						mOnOpenedListener.onOpened();
					}
				} else {
					setOffset(0);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				setOffset(mStartOffset);
			}
			break;
		}
		return true;
	}
}
