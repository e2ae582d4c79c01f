/*
 * Five-page swipeable introduction with a row of dot indicators. onCreate inflates the pages and
 * gives the last page's button to GuidePageContinueListener. It then attaches the pages to the
 * ViewPager through ViewPagerAdapter and calls initDots, which must run after pageViews is filled.
 * Swipes arrive through onPageSelected and dot taps through onClick, and both end in
 * setCurrentDot, which keeps currentPage and the dot states in step.
 */
package me.obsadex.oks;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import me.obsadex.oks.tools.ViewPagerAdapter;

public class GuidePage extends Activity implements OnPageChangeListener,
		View.OnClickListener {

	private Button finishButton;

	private ViewPager viewPager;
	private ViewPagerAdapter pagerAdapter;
	private List pageViews;
	/**
	 * Enabled means an unselected dot; disabled marks the current page.
	 */
	private ImageView[] dotViews;

	private int currentPage;

	private LayoutInflater inflater;

	/**
	 * 初始化圆点
	 */
	private void initDots() {
		LinearLayout dotsLayout = findViewById(R.id.viewdot);
		// The viewdot layout must hold at least as many ImageView children as there are pages, or
		// getChildAt returns null and the loop fails.
		dotViews = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			dotViews[i] = (ImageView) dotsLayout.getChildAt(i);
			dotViews[i].setEnabled(true);// 都设为未选中状态
			dotViews[i].setOnClickListener(this);// 设置监听，因为要通过点击圆点来切换页面
			dotViews[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
		}

		currentPage = 0;
		dotViews[currentPage].setEnabled(false);// 设为选中状态
	}

	/**
	 * 设置当前的引导页
	 */
	private void setCurrentDot(int position) {
		// Out-of-range positions and the already selected page are ignored, which also makes a
		// second call for the same position harmless.
		if (position < 0 || position > pageViews.size() - 1
				|| currentPage == position) {
			return;
		}

		dotViews[position].setEnabled(false);
		dotViews[currentPage].setEnabled(true);

		currentPage = position;

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// 设置底部小点选中状态
		setCurrentDot(position);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The tag set in initDots is the dot's page index. Tapping dot 3 while on page 0 moves the
		// pager and selects that dot; whichever of onPageSelected and this setCurrentDot runs
		// first updates the dots, and the other returns early on currentPage == 3.
		int position = (Integer) v.getTag();
		if (position >= 0 && position < pageViews.size()) {
			viewPager.setCurrentItem(position);
		}
		setCurrentDot(position);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidepage);
		
		inflater = LayoutInflater.from(this);

		View page1 = inflater.inflate(R.layout.gpage1, null);
		View page2 = inflater.inflate(R.layout.gpage2, null);
		View page3 = inflater.inflate(R.layout.gpage3, null);
		View page4 = inflater.inflate(R.layout.gpage4, null);
		View page5 = inflater.inflate(R.layout.gpage5, null);

		pageViews = new ArrayList();
		pageViews.add(page1);
		pageViews.add(page2);
		pageViews.add(page3);
		pageViews.add(page4);
		pageViews.add(page5);

		finishButton = page5.findViewById(R.id.book);
		finishButton.setOnClickListener(new GuidePageContinueListener(this));

		viewPager = findViewById(R.id.viewp);
		pagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		initDots();
	}
}
