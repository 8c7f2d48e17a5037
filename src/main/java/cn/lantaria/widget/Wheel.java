/*
 * Vertical ScrollView showing items as fixed-height text rows, padded with offset blank rows above
 * and below so the first and last items can reach the middle. Scrolling to index*itemHeight puts
 * that item in the middle. onScrollChanged rounds the current position to the nearest index, and
 * refreshItemView highlights that row. After the finger lifts, settle polls every 50 ms until
 * scrolling stops, then snaps to the selected row. setOffset must come before setItems, which
 * builds the padding rows and the height.
 */
package cn.lantaria.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lantaria.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择：上下各留 offset 个空行，选中的条目停在中间，滚动停止后对齐到最近的条目
 */
public class Wheel extends ScrollView {
	private final LinearLayout views;
	private final int itemHeight;
	private List<String> items = new ArrayList<String>();
	/**
	 * With the default of 1, three rows are visible: one above, the selected row, and one below.
	 */
	private int offset = 1;
	private int selectedIndex = 0;
	private int lastScrollY;

	public Wheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		itemHeight = Utils.dip2px(context, 40);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items = new ArrayList<String>(list);
		views.removeAllViews();
		// For example, with offset 1 and items [A, B], the rows are "", A, B, "".
		for (int i = -offset; i < items.size() + offset; i++) {
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(18);
			tv.setText(i >= 0 && i < items.size() ? items.get(i) : "");
			views.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		}
		// The layout params are null until the view has them, and then the height is left alone.
		// Offset 1 gives 3 rows, which is 120 dp.
		if (getLayoutParams() != null) {
			getLayoutParams().height = itemHeight * (offset * 2 + 1);
		}
		// Keeps the previous selection when it still fits the new list, otherwise clamps it to the
		// last item. An empty list gives 0.
		setSelection(Math.min(selectedIndex, Math.max(items.size() - 1, 0)));
	}

	public void setSelection(final int position) {
		selectedIndex = position;
		refreshItemView();
		// Deferred to a posted runnable so the newly added rows are laid out and have height to
		// scroll into.
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, position * itemHeight);
			}
		});
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public String getSelectedItem() {
		// Throws when items is empty, since index 0 does not exist.
		return items.get(selectedIndex);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// For example, with itemHeight 120 px, t = 190 rounds 1.58 to 2, which is then clamped to
		// the last valid index.
		selectedIndex = Math.max(0, Math.min(Math.round(t / (float) itemHeight), items.size() - 1));
		refreshItemView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			lastScrollY = getScrollY();
			// A fling keeps scrolling after the finger lifts, so snapping waits for settle to see
			// the position stop changing.
			postDelayed(settle, 50);
		}
		return super.onTouchEvent(ev);
	}

	// 滚动停止后对齐到选中的条目
	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			if (getScrollY() != lastScrollY) {
				lastScrollY = getScrollY();
				postDelayed(this, 50);
			} else {
				smoothScrollTo(0, selectedIndex * itemHeight);
			}
		}
	};

	private void refreshItemView() {
		// Child row i shows item i - offset, so the selected item's row is selectedIndex + offset.
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex + offset ? Color.BLACK : Color.LTGRAY);
		}
	}
}
