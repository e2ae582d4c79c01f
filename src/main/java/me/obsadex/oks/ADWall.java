/*
 * Screen that shows two numbers read from PrefsStore and opens the QuMiOfConnect offer list when
 * its one button is tapped. onCreate binds the views and builds the PointsManager. onClick passes
 * that PointsManager to showOffers. onResume refreshes both text views each time the screen
 * returns to the foreground, and Umeng session tracking is paired across onPause and onResume.
 */
package me.obsadex.oks;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valneno.sdkoffer.QuMiOfConnect;
import com.umeng.analytics.MobclickAgent;

import me.obsadex.oks.tools.PointsManager;
import me.obsadex.oks.tools.PrefsStore;

public class ADWall extends Activity implements View.OnClickListener {
	
	TextView earnedPointsView;
	TextView spentPointsView;
	Button offerButton;
	
	/**
	 * Created once in onCreate and reused for every showOffers call.
	 */
	PointsManager offerHelper;

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.offerbutton:
			QuMiOfConnect.getQumiConnectInstance().showOffers(offerHelper);
			break;
		default:
			break;
		}
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offerwall);
        
        offerHelper = new PointsManager(this);
        earnedPointsView = findViewById(R.id.earnedpoints);
        spentPointsView = findViewById(R.id.spentpoints);
        
        offerButton = findViewById(R.id.offerbutton);
        offerButton.setOnClickListener(this);
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		// The values are read on every resume rather than once in onCreate, so the views show the
		// stored values each time the screen comes back; any exception leaves the previous text in
		// place.
		try {
			PrefsStore prefs = new PrefsStore(this);
			int espoint = prefs.getCurrentPage();
			int sppoint = prefs.getTotalPages();
			
			earnedPointsView.setText(String.valueOf(espoint));
			spentPointsView.setText(String.valueOf(sppoint));
		} catch (Exception e) {
			e.printStackTrace();
		}
		MobclickAgent.onResume(this);
	}
}
