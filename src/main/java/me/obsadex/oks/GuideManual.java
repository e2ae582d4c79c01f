/*
 * Guide screen whose enter button hands control to GuideManualContinueListener, while onKeyDown
 * consumes back key presses so back cannot close it.
 */
package me.obsadex.oks;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

public class GuideManual extends Activity {
	
	Button closeButton;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guidemanual);
        closeButton = findViewById(R.id.enter);
        closeButton.setOnClickListener(new GuideManualContinueListener(this));
    }
    
    //捕获返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//按下的如果是BACK键
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 禁用返回键
			return true;
		}
		// Every other key keeps the default Activity handling.
		return super.onKeyDown(keyCode, event);
	}
}
