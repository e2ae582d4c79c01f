/*
 * Wraps the private "cfg_prefs" SharedPreferences holding two alarm times and flags, auto-sign,
 * vibration, Baidu login type, skipped update version and the plugin set. Getters read directly
 * and supply defaults. Setters only stage values in an editor, so beginEdit must be called first,
 * otherwise editor is null. commitChanges must follow to store the staged values.
 */
package me.obsadex.oks.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class PrefsStore {
    Context context;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    public PrefsStore(Context context)
    {
        this.context = context;
        this.prefs = this.context.getSharedPreferences("cfg_prefs",Context.MODE_PRIVATE);
    }

    /**
     * Splits "H:MM" into hour and minute; for example "16:00" gives {16, 0} and "8:05" gives {8,
     * 5}. A value without ':' or with non-numeric parts throws.
     */
    public static int[] parseTimeSpec(String spec){
        String[] strArr= spec.split(":");
        int[] timeArr=new int[2];
        timeArr[0]=Integer.valueOf(strArr[0]).intValue();
        timeArr[1]=Integer.valueOf(strArr[1]).intValue();
        return timeArr;
    }

    public final void beginEdit(){
        this.editor = this.prefs.edit();
    }

    public final boolean commitChanges(){
        // commit writes synchronously and returns whether the write succeeded.
        return  this.editor.commit();
    }

    public final int getVersionCode(){
        return this.prefs.getInt("vercode", 0);
    }

    public final void setVersionCode(int versionCode){
        this.editor.putInt("vercode", versionCode);
    }

    public final void setAlarm01String(String alarm){
        this.editor.putString("alarm01string", alarm);
    }

    /**
     * Joins the set's strings with '#' in the set's iteration order; for example {a, b} gives
     * "a#b", and an empty set gives "".
     */
    public final void setPluginSet(Set pset){
        List setArr = new ArrayList();
        Iterator iterator = pset.iterator();
        while (iterator.hasNext())
        {
            String str = (String)iterator.next();
            setArr.add(str);
        }
        //以“#”为分隔符连接字符串
        String psetStr=TextUtils.join("#", setArr);
        this.editor.putString("pset",psetStr);
    }

    public final void setVibrateEnabled(boolean enabled)
    {
        this.editor.putBoolean("vibrateflag", enabled);
    }

    public final void setSkipVersion(int version){
        this.editor.putInt("skipversion", version);
    }

    public final void setAlarm02String(String alarm){
        this.editor.putString("alarm02string", alarm);
    }

    public final void setAlarm01Enabled(boolean enabled){
        this.editor.putBoolean("alarm01flag", enabled);
    }

    public final boolean isVibrateEnabled(){
        // Vibration counts as on until it is explicitly set.
        return this.prefs.getBoolean("vibrateflag", true);
    }

    public final int getSkipVersion(){
        return this.prefs.getInt("skipversion", 0);
    }

    public final void setBaiduLoginType(int loginType){
        this.editor.putInt("baidulogintype", loginType);
    }

    public final void setAlarm02Enabled(boolean enabled){
        this.editor.putBoolean("alarm02flag", enabled);
    }

    public final void setAutoSignEnabled(boolean enabled){
        this.editor.putBoolean("autosignflag", enabled);
    }

    public final boolean isAlarm01Enabled(){
        return this.prefs.getBoolean("alarm01flag", true);
    }

    public final boolean isAlarm02Enabled(){
        return this.prefs.getBoolean("alarm02flag", true);
    }

    public final String getAlarm01String(){
        // The defaults "8:00" and "16:00" use the format parseTimeSpec reads.
        return this.prefs.getString("alarm01string", "8:00");
    }

    public final String getAlarm02String(){
        return this.prefs.getString("alarm02string", "16:00");
    }

    public final int getBaiduLoginType(){
        // The default login type is 3 when none has been stored.
        return this.prefs.getInt("baidulogintype", 3);
    }

    public final int getCurrentPage(){
        // currentp and totalp are only read here; this class has no setters for them.
        return this.prefs.getInt("currentp", 0);
    }

    public final int getTotalPages(){
        return this.prefs.getInt("totalp", 0);
    }

    public final boolean isAutoSignEnabled(){
        return this.prefs.getBoolean("autosignflag", false);
    }
}
