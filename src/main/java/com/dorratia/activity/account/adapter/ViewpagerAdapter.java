/*
 * Serves a fixed list of prebuilt views as pages. instantiateItem adds the page's view to the
 * pager and returns that same view as the page key, which is why isViewFromObject compares by
 * identity and destroyItem removes the view it is given.
 */
package com.dorratia.activity.account.adapter;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** The pages of a ViewPager, one view each. */
public class ViewpagerAdapter extends PagerAdapter {

	private List<View> views;

	public ViewpagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so each view must be out of any other container when
		// its page is built.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
