package com.alvavia.lifecareexpertapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Fragment页面适配器：第 i 页就是 fragments[i]
 */
public class MyViewPagerAdapter extends FragmentPagerAdapter {
	private Fragment[] fragments;

	public MyViewPagerAdapter(FragmentManager fm, Fragment[] fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

}
