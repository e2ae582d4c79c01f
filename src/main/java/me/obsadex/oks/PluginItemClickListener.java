/*
 * Responds to a tap on a plugin row in ManageTaskAdd, where each row is a HashMap whose icon,
 * packname, pluginname, installed, info and configtype entries decide the outcome. An installed
 * plugin opens a full-screen popup for adding a task. Its config area is chosen by configtype, and
 * its buttons are wired to AddTaskConfirmListener and ClosePopupButtonListener. A plugin that is
 * not installed gets a download confirmation dialog instead.
 */
package me.obsadex.oks;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;

import me.obsadex.oks.tools.PluginHelper;
import me.obsadex.oks.tools.PromptUtils;

final class PluginItemClickListener implements AdapterView.OnItemClickListener {
	PluginItemClickListener(ManageTaskAdd owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemClick(final AdapterView parent,
			View view, int position, long id) {
		HashMap item = (HashMap) parent
				.getItemAtPosition(position);
		Drawable icon = (Drawable) item.get("icon");
		String packName = (String) item.get("packname");
		String pluginName = (String) item.get("pluginname");
		// installed and configtype are unboxed from Integer, so a row missing either key throws
		// NullPointerException.
		int installed = (Integer) item.get("installed");
		String infoMessage = (String) item.get("info");
		int configType = (Integer) item.get("configtype");
		if (installed == 1) {
			final View popupView = this.owner.getLayoutInflater().inflate(
					R.layout.popup_task, null);
			// Type 1 shows the layout's own text field. Type 2 places the plugin's config view in
			// the container and also stores it on the owner, where AddTaskConfirmListener reads it
			// back for validation and data. Other values change neither area.
			if (configType == 1) {
				this.owner.textConfigLayout = popupView
						.findViewById(R.id.mTskAAdd_itemField);
				this.owner.textConfigLayout.setVisibility(View.VISIBLE);
			} else if (configType == 2) {
				this.owner.pluginConfigView = PluginHelper.getPluginConfigView(this.owner,
						packName, "");
				LinearLayout configContainer = popupView
						.findViewById(R.id.mTskAAdd_winField);
				// Removing existing children leaves the plugin's view as the container's only
				// child.
				configContainer.removeAllViews();
				configContainer.addView(this.owner.pluginConfigView);
			}
			PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			// 0x00ffffff has zero alpha, so the popup's background is fully transparent.
			popup.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
			popup.setAnimationStyle(R.style.PopupAnimation);
			popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
			ImageView iconView = popupView
					.findViewById(R.id.mTskAAdd_itemIcon);
			TextView pluginNameView = popupView
					.findViewById(R.id.mTskAAdd_itemTitle);
			TextView infoView = popupView
					.findViewById(R.id.mTskAAdd_winMark);
			Button deleteButton = popupView
					.findViewById(R.id.mTskAAdd_winDeleteBtn);
			Button confirmButton = popupView
					.findViewById(R.id.mTskAAdd_winConfirmBtn);
			Button cancelButton = popupView
					.findViewById(R.id.mTskAAdd_winCancelBtn);
			// The delete button stays hidden in this add-task flow.
			deleteButton.setVisibility(View.GONE);
			iconView.setImageDrawable(icon);
			pluginNameView.setText(pluginName);
			infoView.setText(infoMessage);
			// The confirm listener gets configType as its plugin type, so the same 1 and 2 values
			// pick its validation path.
			confirmButton.setOnClickListener(new AddTaskConfirmListener(this,
					popupView, configType, packName, popup));
			cancelButton
					.setOnClickListener(new ClosePopupButtonListener(this, popup));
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
