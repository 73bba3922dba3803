/*
 * Serves pages from a caller-supplied array of fragment instances, with the page count equal to
 * the array length. Page i is always the same fragment object.
 */
package com.alvavia.lifecareexpertapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * Fragment页面适配器：第 i 页就是 fragments[i]
 * A page that goes out of reach is not detached: each keeps its views while the screen is open.
 */
public class MyViewPagerAdapter extends FragmentPagerAdapter {
	private Fragment[] fragments;

	public MyViewPagerAdapter(FragmentManager fm, Fragment[] fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the caller's instance itself; FragmentPagerAdapter asks for it only when its
		// FragmentManager has no fragment yet for that position.
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

}
