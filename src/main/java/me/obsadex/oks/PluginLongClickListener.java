/*
 * Handles a long press on a plugin row. For an installed plugin it asks for confirmation, and on
 * confirm UninstallPluginListener removes the package. Otherwise it only shows a toast saying the
 * plugin is not installed.
 */
package me.obsadex.oks;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

import me.obsadex.oks.tools.PromptUtils;

final class PluginLongClickListener implements AdapterView.OnItemLongClickListener {
	PluginLongClickListener(ManageTaskAdd owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent,
			View view, int position, long id) {
		HashMap item = (HashMap) parent
				.getItemAtPosition(position);
		String packName = (String) item.get("packname");
		String pluginName = (String) item.get("pluginname");
		int installed = (Integer) item.get("installed");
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
		// Returning true consumes the long press, so the normal item click does not also fire.
		return true;
	}

	final ManageTaskAdd owner;
}
