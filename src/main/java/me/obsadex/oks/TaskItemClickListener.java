/*
 * Opens a popup for a tapped task row in ManageTask. The row's HashMap supplies the icon, plugin,
 * title, account and stored password, which is run through Rc4Util before display. The config area
 * depends on configtype: type 1 shows the raw cfg text, type 2 embeds the plugin's own config
 * view, and other types fill neither. The delete, save and close buttons each get a listener that
 * holds the popup.
 */
package me.obsadex.oks;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;

import me.obsadex.oks.tools.PluginHelper;
import me.obsadex.oks.tools.crypto.AppConfig;
import me.obsadex.oks.tools.crypto.Rc4Util;

final class TaskItemClickListener implements AdapterView.OnItemClickListener {
    final ManageTask activity;

    TaskItemClickListener(ManageTask activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The adapter's items must be HashMaps with these keys; a missing configtype or tid key
        // throws a NullPointerException when the value is unboxed.
        HashMap item = (HashMap)parent.getItemAtPosition(position);
        Drawable icon = (Drawable)item.get("icon");
        String packName = (String)item.get("packname");
        int configType = ((Integer)item.get("configtype")).intValue();
        String pluginName = (String)item.get("pluginname");
        String info = (String)item.get("info");
        int taskId = ((Integer)item.get("tid")).intValue();
        String cfg = (String)item.get("cfg");
        String title = (String)item.get("title");
        String user = (String)item.get("user");
        // The stored pwd goes through Rc4Util.crypt with AppConfig.key, and the result is what the
        // password field shows.
        String password = Rc4Util.crypt(AppConfig.key, (String)item.get("pwd"));
        View popupView = this.activity.getLayoutInflater().inflate(R.layout.popup_task, null);
        // Type 1 puts the cfg string in a text view, then keeps its container on the activity as
        // textConfigLayout and makes it visible.
        if(configType == 1) {
            TextView cfgText = popupView.findViewById(R.id.mTskAAdd_winCfg);
            cfgText.setText(cfg);
            this.activity.textConfigLayout = popupView.findViewById(R.id.mTskAAdd_itemField);
            this.activity.textConfigLayout.setVisibility(View.VISIBLE);
        } else if(configType == 2) {
            // Type 2 asks PluginHelper for a view built from packName and cfg and keeps it on the
            // activity as pluginConfigView. The view then replaces anything already in the
            // container.
            this.activity.pluginConfigView = PluginHelper.getPluginConfigView(this.activity, packName, cfg);
            LinearLayout configContainer = popupView.findViewById(R.id.mTskAAdd_winField);
            configContainer.removeAllViews();
            configContainer.addView(this.activity.pluginConfigView);
        }

        // The popup is created focusable and shown at once; the fields filled below update views
        // that are already on screen.
        PopupWindow popup = new PopupWindow(popupView, -1, -1, true);
        popup.setBackgroundDrawable(new ColorDrawable(16777215));
        popup.setAnimationStyle(R.style.PopupAnimation);
        popup.showAtLocation(parent, 17, 0, 0);
        popupView.findViewById(R.id.mTskAAdd_itemField);
        ImageView iconView = popupView.findViewById(R.id.mTskAAdd_itemIcon);
        TextView pluginNameView = popupView.findViewById(R.id.mTskAAdd_itemTitle);
        TextView infoView = popupView.findViewById(R.id.mTskAAdd_winMark);
        popupView.findViewById(R.id.mTskAAdd_winCfg);
        TextView titleView = popupView.findViewById(R.id.mTskAAdd_winTitle);
        TextView userView = popupView.findViewById(R.id.mTskAAdd_winAccount);
        TextView passwordView = popupView.findViewById(R.id.mTskAAdd_winPass);
        Button deleteButton = popupView.findViewById(R.id.mTskAAdd_winDeleteBtn);
        Button saveButton = popupView.findViewById(R.id.mTskAAdd_winConfirmBtn);
        Button closeButton = popupView.findViewById(R.id.mTskAAdd_winCancelBtn);
        iconView.setImageDrawable(icon);
        pluginNameView.setText(pluginName);
        infoView.setText(info);
        titleView.setText(title);
        userView.setText(user);
        passwordView.setText(password);
        // The delete listener also gets the title for its confirmation text, plus the task id it
        // will delete.
        DeleteTaskPromptListener deleteListener = new DeleteTaskPromptListener(this, title, taskId, popup);
        deleteButton.setOnClickListener(deleteListener);
        // The save listener gets the popup view, config type, package name and task id along with
        // the popup.
        EditTaskConfirmListener saveListener = new EditTaskConfirmListener(this, popupView, configType, packName, taskId, popup);
        saveButton.setOnClickListener(saveListener);
        ClosePopupListener closeListener = new ClosePopupListener(this, popup);
        closeButton.setOnClickListener(closeListener);
    }
}
