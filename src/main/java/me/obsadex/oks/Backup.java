/*
 * Backs up, restores and deletes a copy of the app's oks.db database on external storage, each
 * behind a confirmation dialog. onCreate computes the database and backup paths once. onClick
 * shows a non-cancelable dialog whose confirm and cancel listeners receive this activity. Backup
 * and restore both go through copyFile, which reports success or failure with a short toast, and
 * each action first checks that external storage is mounted.
 */
package me.obsadex.oks;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import me.obsadex.oks.tools.PromptUtils;

public class Backup extends Activity implements View.OnClickListener {

	/**
	 * Path relative to the external storage root, with its leading slash, set in onCreate; it is
	 * also shown in the backup success toast.
	 */
	String backupFileName = null;
	String databasePath;
	String backupPath;

	Button backupButton;
	Button restoreButton;
	Button deleteButton;

	/**
	 * Copies src over dest in one channel transfer of the whole source size. The input stream
	 * opens first, so a missing source throws before the output stream truncates dest. Both
	 * streams close through try-with-resources, and either exception type shows errorMsg.
	 */
	final void copyFile(String src, String dest, String successfulMsg,
			String errorMsg) {
		try (FileInputStream fi = new FileInputStream(src);
				FileOutputStream fo = new FileOutputStream(new File(dest))) {
			FileChannel fic = fi.getChannel();
			FileChannel foc = fo.getChannel();

			long position = 0;
			long count = fic.size();

			foc.transferFrom(fic, position, count);

			PromptUtils.showShortToast(this, successfulMsg);
		} catch (FileNotFoundException e) {
			PromptUtils.showShortToast(this, errorMsg);
		} catch (IOException e) {
			PromptUtils.showShortToast(this, errorMsg);
		}
	}

	// 把手机内的数据库备份到SD卡
	void backupToSdCard() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File file = new File(backupPath);
			// Creates the oks folder on the first backup; without it, opening the output stream
			// would fail with FileNotFoundException.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			copyFile(databasePath, backupPath, "成功备份到SD内的\n" + backupFileName,
					"数据备份失败！");
		} else {
			PromptUtils.showShortToast(this, "没有检测到SD卡，无法备份！");
		}
	}

	// 用SD卡内的备份覆盖手机内的数据库
	void restoreFromSdCard() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// No existence check is needed here: a missing backup file makes copyFile fail on the
			// input side and show the restore error toast.
			copyFile(backupPath, databasePath, "还原成功", "还原失败！");
		} else {
			PromptUtils.showShortToast(this, "没有检测到SD卡，无法恢复数据！");
		}
	}

	// 删除SD卡内的备份文件
	void deleteBackup() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			try {
				File file = new File(backupPath);
				if (!file.exists()) {
					PromptUtils.showShortToast(this, "文件不存在！");
				} else {
					// delete() reports failure by returning false rather than throwing, so both
					// outcomes become toasts here; the catch covers exceptions such as a
					// SecurityException.
					PromptUtils.showShortToast(this, file.delete() ? "文件删除成功" : "文件删除失败！");
				}
			} catch (Exception e) {
				PromptUtils.showShortToast(this, "文件删除失败！");
			}
		} else {
			PromptUtils.showShortToast(this, "没有检测到SD卡，无法删除数据！");
		}
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = null;
		AlertDialog alert = null;
		switch (v.getId()) {
		case R.id.backup:
			builder = new AlertDialog.Builder(this);
			builder.setMessage("是否要备份手机上的签到数据到SD卡内？\n"
					+ "SD卡内原有的备份数据将会被覆盖");
			// With cancelable off, the back key and outside touches cannot dismiss the dialog, so
			// it closes only through one of its two buttons.
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new BackupConfirmListener(this));
			builder.setNegativeButton("取消", new BackupDismissListener(this));
			alert = builder.create();
			alert.show();
			break;
		case R.id.restore:
			builder = new AlertDialog.Builder(this);
			builder.setMessage("是否要恢复SD卡的签到数据到手机内？\n手机内的数据将会被覆盖");
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new RestoreConfirmListener(this));
			builder.setNegativeButton("取消", new BackupNoticeDismissListener(this));
			alert = builder.create();
			alert.show();
			break;
		case R.id.delete:
			builder = new AlertDialog.Builder(this);
			builder.setMessage("是否要删除SD卡内备份的签到数据");
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DeleteBackupConfirmListener(this));
			builder.setNegativeButton("取消", new BackupCloseDismissListener(this));
			alert = builder.create();
			alert.show();
			break;

		default:
			break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backupmenu);

		// The version code is part of the file name, so each app version reads and writes its own
		// backup; with version code 12 and a storage root of /storage/emulated/0 the backup path
		// is /storage/emulated/0/oks/oks_backup_ver12.db.
		backupFileName = "/oks/oks_backup_ver"
				+ getString(R.string.app_versionCode) + ".db";
		databasePath = this.getDatabasePath("oks.db").toString();
		backupPath = Environment.getExternalStorageDirectory().toString() + backupFileName;

		backupButton = findViewById(R.id.backup);
		restoreButton = findViewById(R.id.restore);
		deleteButton = findViewById(R.id.delete);

		backupButton.setOnClickListener(this);
		restoreButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
