/*
 * Turns a list of fragment classes into pager pages and keeps the ViewPager, the TabHost and the
 * RadioGroup on the same index. The constructor registers this object as the pager's adapter and
 * as listener of both the tab host and the pager. A change on either side then moves the other and
 * checks the radio button at that position. Pages are created on demand from a stored class name
 * and its arguments. Tabs must be added to the host in the same order as addTab calls, and the
 * radio group needs one child per page.
 */
package cn.com.ixvelor.popmanage.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * Pages the tab fragments and keeps the pager, the tab host and the radio buttons on one tab.
 */
public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
	private final Context mContext;
	private final TabHost mTabHost;
	private final ViewPager mViewPager;
	private final RadioGroup mRadioGroup;
	/**
	 * Pages in tab order: an index here is also a tab index and a radio child index.
	 */
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

	static final class TabInfo {
		private final Class<?> clss;
		private final Bundle args;

		TabInfo(Class<?> _class, Bundle _args) {
			clss = _class;
			args = _args;
		}
	}

	public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager, RadioGroup radioGroup, FragmentManager fm) {
		super(fm);
		mContext = activity;
		mTabHost = tabHost;
		mViewPager = pager;
		mRadioGroup = radioGroup;
		mTabHost.setOnTabChangedListener(this);
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	/** The caller adds the tab to the host itself; only the page is added here. */
	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		// tabSpec is not used here, and a page's index is simply its position in mTabs.
		mTabs.add(new TabInfo(clss, args));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = mTabs.get(position);
		// Each call builds a fresh fragment from the stored class name and arguments.
		return Fragment.instantiate(mContext, info.clss.getName(), info.args);
	}

	public void onTabChanged(String tabId) {
		int position = mTabHost.getCurrentTab();
		mViewPager.setCurrentItem(position);
		checkRadio(position);
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageSelected(int position) {
		mTabHost.setCurrentTab(position);
		checkRadio(position);
	}

	public void onPageScrollStateChanged(int state) {
	}

	private void checkRadio(int position) {
		// The radio child at the page index must exist, since getChildAt returns null past the end
		// and getId would then fail.
		mRadioGroup.check(mRadioGroup.getChildAt(position).getId());
	}
}
