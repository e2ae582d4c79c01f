package me.obsadex.oks;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

import me.obsadex.oks.tools.PromptUtils;

final class PluginLongClickListener implements AdapterView.OnItemLongClickListener {
	PluginLongClickListener(ManageTaskAdd paramManageTaskAdd) {
		this.owner = paramManageTaskAdd;
	}

	@Override
	public final boolean onItemLongClick(AdapterView paramAdapterView,
			View paramView, int paramInt, long paramLong) {
		HashMap localHashMap = (HashMap) paramAdapterView
				.getItemAtPosition(paramInt);
		String packName = (String) localHashMap.get("packname");
		String pluginName = (String) localHashMap.get("pluginname");
		int installed = ((Integer) localHashMap.get("installed")).intValue();
		if (installed == 1) {
			UninstallPluginListener uninstallListener = new UninstallPluginListener(
					this, packName);
			CancelUninstallListener cancelUninstallListener = new CancelUninstallListener(
					this);
			PromptUtils.showConfirmDialog(this.owner, "警告",
					"是否要卸载“" + pluginName + "”插件",
										  "确定", "取消",
					uninstallListener, cancelUninstallListener);
		} else {
			PromptUtils.showShortToast(this.owner, "还没有安装此插件！");
		}
		return true;
	}

	final ManageTaskAdd owner;
}
