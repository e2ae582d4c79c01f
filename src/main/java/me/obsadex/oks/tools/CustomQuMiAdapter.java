/*
 * Bridges an offer-wall ad view into an ad-mediation layout. The framework calls onHandle to
 * create the AdView and centre it in the layout, requestTimeOut to report that view as failed, and
 * onFinish to drop the reference. The adView field is the only state these callbacks share.
 */
package me.obsadex.oks.tools;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.valneno.sdkoffer.AdView;

public class CustomQuMiAdapter extends AdsMogoCustomEventPlatformAdapter
{
  /**
   * Null until onHandle adds a view, and set back to null by onFinish.
   */
  private AdView adView;

  public CustomQuMiAdapter(AdsMogoLayout layout, Ration ration)
  {
    super(layout, ration);
  }

  public CustomQuMiAdapter(AdsMogoConfigInterface configInterface, Ration ration)
  {
    super(configInterface, ration);
  }

  @Override
  public void onFinish()
  {
    if (this.adView != null)
      this.adView = null;
  }

  @Override
  public void onHandle(AdsMogoLayout layout, Activity activity)
  {
    if ((layout != null) && (activity != null))
    {
      // The view is built on the framework's own activity, not on the activity argument, which
      // only gates the call.
      this.adView = new AdView(getAdsMogoActivity());
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
      layout.addView(this.adView, layoutParams);
    }
  }

  @Override
  public void requestTimeOut()
  {
    // Passes whatever view onHandle created; if onHandle returned early because of a null
    // argument, this is null.
    requestAdFail(this.adView);
  }
}
