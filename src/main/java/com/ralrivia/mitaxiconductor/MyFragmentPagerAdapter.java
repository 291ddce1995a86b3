/*
 * Keeps fragments in a list in the order added and hands them to the pager by index, so the page
 * count is the number added so far.
 */
package com.ralrivia.mitaxiconductor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Adapter of the banner pager: one page for each fragment given to addFragment, in that order.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private final ArrayList<Fragment> fragmentos = new ArrayList<Fragment>();

	public MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addFragment(Fragment fragmento) {
		fragmentos.add(fragmento);
	}

	@Override
	public Fragment getItem(int posicion) {
		// A position outside the list throws IndexOutOfBoundsException.
		return fragmentos.get(posicion);
	}

	@Override
	public int getCount() {
		return fragmentos.size();
	}
}
