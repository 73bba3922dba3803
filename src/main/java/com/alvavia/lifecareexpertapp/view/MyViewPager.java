/*
 * Adds nothing to ViewPager; it offers only the constructor used when inflating from XML.
 */
package com.alvavia.lifecareexpertapp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** 病历与检查数据页面所用的 ViewPager。 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
