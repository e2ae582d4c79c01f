/*
 * Bridges the download progress dialog's cancel event to its PluginDownloadTask.
 */
package me.obsadex.oks.tools;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener {
	final PluginDownloadTask task;

	DownloadCancelListener(PluginDownloadTask task) {
		this.task = task;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Passing true allows interrupting the worker thread; the download loop also polls
		// isCancelled().
		task.cancel(true);
	}
}
