/*
 * Serves a fixed list of prepared views as ViewPager pages. instantiateItem adds the view for a
 * position and returns that same view as the page key, isViewFromObject matches by identity, and
 * destroyItem removes the view at the position. The list is kept by reference from the
 * constructor.
 */
package me.obsadex.oks.tools;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter
{
  private List views;

  public ViewPagerAdapter(List views)
  {
    this.views = views;
  }

  @Override
  public void destroyItem(View container, int position, Object object)
  {
    ((ViewPager)container).removeView((View)this.views.get(position));
  }

  @Override
  public int getCount()
  {
    // A null list yields zero pages.
    return this.views != null ? this.views.size() : 0;
  }

  @Override
  public Object instantiateItem(View container, int position)
  {
    ((ViewPager)container).addView((View)this.views.get(position), 0);
    // Returning the view itself makes it the key that isViewFromObject compares.
    return this.views.get(position);
  }

  @Override
  public boolean isViewFromObject(View view, Object object)
  {
    return view == object;
  }
}
