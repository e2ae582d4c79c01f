/*
 * Confirm-button handler of the edit-task popup. It reads the config, title, account and password
 * fields and encrypts the password with RC4 under the app key. It then judges the config by task
 * type: type 1 needs non-empty text, type 2 asks the plugin to validate it and to supply the
 * config string, and other types pass. It asks the activity whether the task is unique, passing
 * this task's id. It updates the task and closes the popup only when every field is filled, the
 * config is valid and the task is unique; otherwise it shows a toast and the popup stays open for
 * correction.
 */
package me.obsadex.oks;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import me.obsadex.oks.tools.PluginHelper;
import me.obsadex.oks.tools.PromptUtils;
import me.obsadex.oks.tools.crypto.AppConfig;
import me.obsadex.oks.tools.crypto.Rc4Util;

final class EditTaskConfirmListener implements View.OnClickListener
{
  final TaskItemClickListener parent;
  private final View contentView;
  private final int taskType;
  private final String packageName;
  private final int taskId;
  private final PopupWindow popupWindow;

  EditTaskConfirmListener(TaskItemClickListener parent, View contentView, int taskType, String packageName, int taskId, PopupWindow popupWindow)
  {
    this.parent = parent;
    this.contentView = contentView;
    this.taskType = taskType;
    this.packageName = packageName;
    this.taskId = taskId;
    this.popupWindow = popupWindow;
  }

  @Override
  public final void onClick(View view)
  {
    EditText configEdit = this.contentView.findViewById(R.id.mTskAAdd_winCfg);
    EditText nameEdit = this.contentView.findViewById(R.id.mTskAAdd_winTitle);
    EditText userEdit = this.contentView.findViewById(R.id.mTskAAdd_winAccount);
    EditText passwordEdit = this.contentView.findViewById(R.id.mTskAAdd_winPass);
    String configText = configEdit.getText().toString().trim();
    String nameText = nameEdit.getText().toString().trim();
    String userText = userEdit.getText().toString().trim();
    // The emptiness test further down checks this encrypted string, not the typed text.
    String password = Rc4Util.crypt(AppConfig.key, passwordEdit.getText().toString().trim());
    boolean configValid;
    if (this.taskType == 1)
    {
      if (configText.length() == 0)
        configValid = false;
      else
        configValid = true;
    }
    else if (this.taskType == 2)
    {
      configValid = PluginHelper.validatePluginData(this.parent.activity, this.packageName, this.parent.activity.pluginConfigView);
    }
    else
    {
      configValid = true;
    }
    // Plugin-based tasks take their config from the plugin instead of the text field
    if (this.taskType == 2)
      configText = PluginHelper.getPluginConfigData(this.parent.activity, this.packageName, this.parent.activity.pluginConfigView);
    // For type 2 this check uses the plugin's config, because configText was replaced just above.
    boolean unique = this.parent.activity.isTaskUnique(this.packageName, configText, userText, this.taskId);
    if ((nameText.length() != 0) && (userText.length() != 0) && (password.length() != 0) && configValid)
    {
      if (!unique)
      {
        // Tells the user that the account already exists and must not be added twice.
        PromptUtils.showShortToast(this.parent.activity.getApplicationContext(), "账号已存在，请勿重复添加");
      }
      else
      {
        this.parent.activity.updateTask(configText, nameText, userText, password, this.taskId);
        // The popup is dismissed only after a successful update, so every failure path keeps the
        // entered values on screen.
        this.popupWindow.dismiss();
      }
    }
    else
    {
      // Asks the user to fill in the data correctly; this covers any empty field and any invalid
      // config.
      PromptUtils.showShortToast(this.parent.activity.getApplicationContext(), "请正确配置填写数据");
    }
  }
}
