/*
 * Measures with an AT_MOST height of Integer.MAX_VALUE >> 2, a size large enough that still fits a
 * MeasureSpec's size bits, so the grid grows to all its rows and never needs to scroll.
 */
package com.alvavia.lifecareexpertapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 在可滚动的列表中显示全部行、自身不滚动的 GridView。 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
