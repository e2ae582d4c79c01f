/*
 * Dialog-style screen that describes a plugin download from its launching intent extras and wires
 * its download and cancel buttons. Valid extras give the download button a DownloadStartListener
 * with the package name and the cancel button a DownPluginCloseListener. If reading them throws,
 * it shows an invalid-request message and both buttons get the fallback listeners instead.
 */
package me.obsadex.oks;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

public class DownPluginDialogActivity extends Activity {
	
	TextView infoView;
	Button downloadButton;
	Button cancelButton;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downdialog);
        
        infoView = findViewById(R.id.downplugininfo);
        downloadButton = findViewById(R.id.downloadbutton);
        cancelButton = findViewById(R.id.cancelbutton);
        
        try {
			// getExtras() returns null when the intent carries no extras, so the first getString
			// throws and control goes to the catch branch; a single missing key instead yields
			// null, and the text shows "null".
			Bundle data = getIntent().getExtras();
			
			String pluginName = data.getString("pluginname");
			String versionName = data.getString("vername");
			String filesize = data.getString("size");
			String updateDate = data.getString("date");
			infoView.setText("插件名：" + pluginName + "\n"
					+ "版本：" + versionName + "\n"
					+ "大小：" + filesize + "\n"
					+ "更新日期：" + updateDate);
			
			String packName = data.getString("packname");
			downloadButton.setOnClickListener(new DownloadStartListener(this, packName));
			cancelButton.setOnClickListener(new DownPluginCloseListener(this));
		} catch (Exception e) {
			e.printStackTrace();
			infoView.setText("非法的下载请求！");
			downloadButton.setOnClickListener(new DownPluginCancelListener(this));
			cancelButton.setOnClickListener(new DownPluginExitListener(this));
		}
    }
}
