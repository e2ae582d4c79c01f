package me.obsadex.oks;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import me.obsadex.oks.tools.PluginHelper;
import me.obsadex.oks.tools.PromptUtils;

final class PluginItemClickListener implements AdapterView.OnItemClickListener {
	PluginItemClickListener(ManageTaskAdd paramManageTaskAdd) {
		this.owner = paramManageTaskAdd;
	}

	@Override
	public final void onItemClick(final AdapterView paramAdapterView,
			View paramView, int paramInt, long paramLong) {
		HashMap localHashMap = (HashMap) paramAdapterView
				.getItemAtPosition(paramInt);
		Drawable localDrawable = (Drawable) localHashMap.get("icon");
		String packName = (String) localHashMap.get("packname");
		String pluginName = (String) localHashMap.get("pluginname");
		int installed = ((Integer) localHashMap.get("installed")).intValue();
		String infoMessage = (String) localHashMap.get("info");
		int configType = ((Integer) localHashMap.get("configtype")).intValue();
		if (installed == 1) {
			final View localView = this.owner.getLayoutInflater().inflate(
					R.layout.popup_task, null);
			if (configType == 1) {
				this.owner.textConfigLayout = (RelativeLayout) localView
						.findViewById(R.id.mTskAAdd_itemField);
				this.owner.textConfigLayout.setVisibility(0);
			} else if (configType == 2) {
				this.owner.pluginConfigView = PluginHelper.getPluginConfigView(this.owner,
						packName, "");
				LinearLayout localLinearLayout = (LinearLayout) localView
						.findViewById(R.id.mTskAAdd_winField);
				localLinearLayout.removeAllViews();
				localLinearLayout.addView(this.owner.pluginConfigView);
			}
			PopupWindow localPopupWindow = new PopupWindow(localView, -1, -1,
					true);
			localPopupWindow.setBackgroundDrawable(new ColorDrawable(16777215));
			localPopupWindow.setAnimationStyle(R.style.PopupAnimation);
			localPopupWindow.showAtLocation(paramAdapterView, 17, 0, 0);
			ImageView localImageView = (ImageView) localView
					.findViewById(R.id.mTskAAdd_itemIcon);
			TextView localTextView1 = (TextView) localView
					.findViewById(R.id.mTskAAdd_itemTitle);
			TextView localTextView2 = (TextView) localView
					.findViewById(R.id.mTskAAdd_winMark);
			Button localButton2 = (Button) localView
					.findViewById(R.id.mTskAAdd_winDeleteBtn);
			Button localButton3 = (Button) localView
					.findViewById(R.id.mTskAAdd_winConfirmBtn);
			Button localButton4 = (Button) localView
					.findViewById(R.id.mTskAAdd_winCancelBtn);
			localButton2.setVisibility(8);
			localImageView.setImageDrawable(localDrawable);
			localTextView1.setText(pluginName);
			localTextView2.setText(infoMessage);
			localButton3.setOnClickListener(new AddTaskConfirmListener(this,
					localView, configType, packName, localPopupWindow));
			localButton4
					.setOnClickListener(new ClosePopupButtonListener(this, localPopupWindow));
		} else {
			final InstallPluginListener install = new InstallPluginListener(
					this, packName);
			CancelInstallListener cancelListener = new CancelInstallListener(
					this);
			PromptUtils.showConfirmDialog(this.owner, "下载插件",
					"是否要下载“" + pluginName + "”插件", "确定", "取消",
							install, cancelListener);
		}
	}

	final ManageTaskAdd owner;
}
