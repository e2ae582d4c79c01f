/*
 * Finds, describes and runs sign-in plugins, which are separately installed packages whose names
 * start with me.obsadex.open.oks. getPluginList merges a fixed built-in catalogue with data read
 * from installed plugin resources, producing HashMaps with keys such as packname, installed,
 * official and sort. The config-view, validation, config-data and sign-in methods each open the
 * plugin's package context including its code, then reflectively create a fresh ManageTask or
 * Signin instance, so no plugin object outlives a call. getPluginConfigView, validatePluginData
 * and getPluginConfigData are meant to share one View. The remaining helpers post update
 * notifications, pick icons, and start install, uninstall or download.
 */
package me.obsadex.oks.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.obsadex.oks.DownPluginDialogActivity;
import me.obsadex.oks.R;

public final class PluginHelper {
    /**
     * Maps each package name to its default descriptor map; the static block fills it, and in this
     * class it is only read afterwards.
     */
    private  static HashMap builtinPlugins = new HashMap();
    /**
     * Serves as both the next notification id and the PendingIntent request code; it is
     * incremented on each showUpdateNotification call so every update notification gets its own
     * id.
     */
    private static int notificationId = 1834618593;

    //内置的插件列表，按列表顺序排序
    static {
        // Order matters: list position i becomes sort i+1, so the first of the 25 entries sorts as
        // 1 and the last as 25.
        List sites=new ArrayList();
        sites.add(new String[]{"me.obsadex.open.oks.youxin","有信网络电话签到"});
        sites.add(new String[]{"me.obsadex.open.oks.ailiao","爱聊网络电话签到"});
        sites.add(new String[]{"me.obsadex.open.oks.vdisk","新浪微盘"});
        sites.add(new String[]{"me.obsadex.open.oks.yunpan360","360云盘"});
        sites.add(new String[]{"me.obsadex.open.oks.wangpan115","115网盘"});
        sites.add(new String[]{"me.obsadex.open.oks.dbank","华为网盘"});
        sites.add(new String[]{"me.obsadex.open.oks.kuaipan","金山快盘"});
        sites.add(new String[]{"me.obsadex.open.oks.tianyiyun","189天翼云网盘"});
        sites.add(new String[]{"me.obsadex.open.oks.baidutiebaauto","百度贴吧(自动检测)"});
        sites.add(new String[]{"me.obsadex.open.oks.baidutieba","百度贴吧(手动输入)"});
        sites.add(new String[]{"me.obsadex.open.oks.baiduzhidao","百度知道打卡"});
        sites.add(new String[]{"me.obsadex.open.oks.baiduwenku","百度文库登录"});
        sites.add(new String[]{"me.obsadex.open.oks.phpwind8","PHPWIND8.x系列论坛打卡"});
        sites.add(new String[]{"me.obsadex.open.oks.phpwind9","PHPWIND9.x系列论坛打卡"});
        sites.add(new String[]{"me.obsadex.open.oks.discuzx","DiscuzX系列论坛签到"});
        sites.add(new String[]{"me.obsadex.open.oks.xiaomibbs","小米手机BBS签到"});
        sites.add(new String[]{"me.obsadex.open.oks.xunleivip","迅雷VIP积分"});
        sites.add(new String[]{"me.obsadex.open.oks.yinyuetai","音悦台"});
        sites.add(new String[]{"me.obsadex.open.oks.xiamiyinyue","虾米网"});
        sites.add(new String[]{"me.obsadex.open.oks.hujiangbuluo","沪江网"});
        sites.add(new String[]{"me.obsadex.open.oks.mopmp","猫扑MP打卡"});
        sites.add(new String[]{"me.obsadex.open.oks.jifen360","360积分商城签到"});
        sites.add(new String[]{"me.obsadex.open.oks.renren","人人网登录"});
        sites.add(new String[]{"me.obsadex.open.oks.gewara","格瓦拉生活网红包"});
        sites.add(new String[]{"me.obsadex.open.oks.game5211","11游戏社区"});


        for(int i=0 ;i<sites.size();i++){
            // Each built-in entry is a placeholder: installed 0, official 1, version 0 / "0.0".
            // getPluginList replaces it when a package of the same name is installed.
            HashMap m=new HashMap();
            String pack=((String[])sites.get(i))[0];
            String name=((String[])sites.get(i))[1];
            m.put("packname",pack);
            m.put("pluginname",name);
            m.put("author","一键签到");
            m.put("vercode",0);
            m.put("vername","0.0");
            m.put("official",1);
            m.put("installed",0);
            m.put("info","");
            m.put("configtype",0);
            m.put("times",0);
            m.put("sort",i+1);
            builtinPlugins.put(pack,m);
        }
    }

    /**
     * Reads pluginname, vername and date for display and passes the whole bundle on to
     * DownPluginDialogActivity through the content intent. Returns the id used, which is also the
     * request code.
     */
    public static int showUpdateNotification(Context context,Bundle bundle) {
        String pluginname =bundle.getString("pluginname");
        String vername = bundle.getString("vername");
        String date =bundle.getString("date");
        String text = pluginname+" 插件有新版本！";
        String desc="版本："+vername+"  更新日期："+date;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification=new Notification(R.drawable.brief, text,System.currentTimeMillis());
        // Auto-cancel removes the notification once it is tapped.
        notification.flags=Notification.FLAG_AUTO_CANCEL;
        Intent i=new Intent(context.getApplicationContext(),DownPluginDialogActivity.class);
        i.putExtras(bundle);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int nid=notificationId;
        notificationId=notificationId+1;
        // Using a distinct request code for each notification keeps the extras of each one
        // separate. Intents that differ only in extras count as equal, so with a shared code
        // FLAG_UPDATE_CURRENT would overwrite the bundle of notifications already shown.
        PendingIntent contentIntent=PendingIntent.getActivity(context.getApplicationContext(), nid, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // The custom layout sets an image and two text fields, the title and the version/date
        // line.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.customnotification);
        contentView.setImageViewResource(R.id.nImage, R.drawable.notification_whyrun);
        contentView.setTextViewText(R.id.nTitle, text);
        contentView.setTextViewText(R.id.nText, desc);
        notification.contentView = contentView;
        notification.contentIntent = contentIntent;
        manager.notify(nid,notification);
        return nid;
    }

    /**
     * With useinner, the icon is taken from the first source that exists: a drawable in
     * me.obsadex.oks named from the package suffix (for example me.obsadex.open.oks.renren becomes
     * ico_renren), then the plugin's own plugin_ico drawable, then its application icon. Without
     * useinner, only the application icon is used. Any exception gives ic_lock_idle_alarm.
     */
    public static Drawable getPluginIcon(Context context, String packname,boolean useinner) {
        Drawable drawable;
        try {
            if (useinner) {
                // getIdentifier returns 0 when no resource matches, which is why the checks use >
                // 0.
                int resid = context.getResources().getIdentifier(packname.replace("me.obsadex.open.oks.", "ico_"), "drawable", "me.obsadex.oks");
                //取得内置图标
                if (resid > 0) {
                    drawable = context.getResources().getDrawable(resid);
                } else {
                    // If the package is not installed, createPackageContext throws
                    // NameNotFoundException, and the catch falls back to the default icon.
                    Context installedContext = context.createPackageContext(packname, Context.CONTEXT_IGNORE_SECURITY);
                    //读取插件包中名为plugin_ico的drawable资源
                    resid = installedContext.getResources().getIdentifier("plugin_ico", "drawable", packname);
                    if (resid > 0) {
                        drawable = installedContext.getResources().getDrawable(resid);
                    } else {
                        drawable = context.getPackageManager().getApplicationIcon(packname);
                    }
                }
            } else {
                drawable = context.getPackageManager().getApplicationIcon(packname);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            drawable = context.getResources().getDrawable(R.drawable.ic_lock_idle_alarm);
        }
        return drawable;
    }

    /**
     * Any failure ends in the host's default_layout. Examples are a missing config_layout (id 0
     * makes inflate throw), a missing ManageTask class, or an exception inside initView.
     */
    public static View getPluginConfigView(Context context, String packname, String configData) {
        View layout = null;
        try {
            //返回指定包名的程序的Context
            Context installedContext = context.createPackageContext(packname, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            //取出插件包的配置布局config_layout
            int cv = installedContext.getResources().getIdentifier("config_layout", "layout", packname);
            //实例化配置文件布局文件为View
            View cLayout= ((LayoutInflater)installedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(cv, null);
            //实例化插件包中的ManageTask类
            Class manageClass = installedContext.getClassLoader().loadClass(packname+".ManageTask");
            // newInstance needs an accessible no-argument constructor in the plugin's class.
            Object manager =manageClass.newInstance();
            //执行initView方法，传入当前Context、配置文件布局View、已经保存的配置数据
            Method m =manageClass.getMethod("initView",new Class[]{Context.class,View.class,String.class});
            // The layout is inflated with the plugin's context so its resources resolve inside the
            // plugin package, while initView receives the host context; the View it returns is
            // used as is.
            layout=(View) m.invoke(manager,new Object[]{context,cLayout,configData});
        } catch (Exception e){
            e.printStackTrace();
            layout = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.default_layout, null);
        }
        return layout;
    }

    /**
     * Returns null unless the state is exactly MEDIA_MOUNTED, so read-only or removed storage also
     * gives null.
     */
    public static String getExternalStoragePath()
    {
        File file =null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            file=Environment.getExternalStorageDirectory();
        }
        String path=null;
        if(file!=null){
            path=file.toString();
        }

        return path;
    }

    /**
     * Starts from the built-in entries and then overwrites them, keyed by package name, with data
     * from installed plugins. An installed built-in keeps its catalogue sort. The returned list
     * follows HashMap iteration order, not sort.
     */
    public static List getPluginList(Context context) {
        List pluginList = new ArrayList();
        Map hashMap = new HashMap();
        //获取内置的插件列表
        hashMap.putAll(builtinPlugins);
        //获取当前设备中已安装 的程序列表
        List packages = context.getPackageManager().getInstalledPackages(0);
        // Plugins outside the catalogue get sort 1000, 1001, and so on, in the order
        // getInstalledPackages lists them, which places them after the built-ins (1 to 25).
        int order = 1000;
        for (int i = 0; i < packages.size(); i++){
            //每个已安装的程序包信息
            PackageInfo packageInfo = (PackageInfo)packages.get(i);
            //程序包名
            String packagename = packageInfo.applicationInfo.packageName;
            //插件的包名开头都是me.obsadex.open.oks
            if (packagename.startsWith("me.obsadex.open.oks")) {
                try
                {
                    Map item = new HashMap();
                    Context pluginContext = context.createPackageContext(packagename, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                    //读取插件包中的配置字符串
                    String pname = pluginContext.getString(pluginContext.getResources().getIdentifier("cfg_plugin_name", "string", packagename));
                    String author = pluginContext.getString(pluginContext.getResources().getIdentifier("cfg_author", "string", packagename));
                    String info = pluginContext.getString(pluginContext.getResources().getIdentifier("cfg_info", "string", packagename));
                    String ctype = pluginContext.getString(pluginContext.getResources().getIdentifier("cfg_config_type", "string", packagename));
                    String times = pluginContext.getString(pluginContext.getResources().getIdentifier("cfg_times", "string", packagename));
                    item.put("pluginname", pname);
                    item.put("author", author);
                    item.put("info", info);
                    // cfg_config_type and cfg_times must hold decimal integers; otherwise
                    // NumberFormatException skips the package.
                    item.put("configtype", Integer.valueOf(ctype));
                    item.put("times", Integer.valueOf(times));
                    item.put("vercode", packageInfo.versionCode);
                    item.put("vername", packageInfo.versionName);
                    item.put("packname", packagename);
                    item.put("installed", 1);
                    item.put("official", 0);
                    // An installed package starts with official 0 and becomes 1 only when its
                    // signature hash string equals the fixed value. This replaces the built-in
                    // placeholder's official 1 either way.
                    String psig = getSignatureHash(context, packagename);
                    String validpsig = "-1074878914";
                    if (validpsig.equals(psig)) {
                        item.put("official", 1);
                    }
                    if(builtinPlugins.containsKey(packagename)){
                        Map b=(Map)builtinPlugins.get(packagename);
                        item.put("sort",b.get("sort"));
                    }else{
                        item.put("sort", order);
                        order++;
                    }
                    // The same key replaces the built-in placeholder rather than adding a second
                    // entry.
                    hashMap.put(packagename,item);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        Set entries=hashMap.entrySet();
        Iterator iterator=entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry=(Map.Entry)iterator.next();
            pluginList.add((HashMap)entry.getValue());
        }

        return pluginList;
    }
    /**
     * Returns, as a decimal string, the hashCode of the last signature in the array; returns "0"
     * when the package is not found or has no signatures.
     */
    private static String getSignatureHash(Context context, String packname)
    {
        int l = 0;
        try
        {
            Signature[] signatures = context.getPackageManager().getPackageInfo(packname, PackageManager.GET_SIGNATURES).signatures;
            for (int i = 0; i < signatures.length; i++)
                l = signatures[i].hashCode();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return String.valueOf(l);
    }
    public static void installApk(Context context, String apkPath) {
        Intent instIntent = new Intent();

        instIntent.setAction(Intent.ACTION_VIEW);
        instIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instIntent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
        context.startActivity(instIntent);
    }

    /**
     * Calls ManageTask.dataValidator(Context, View) on a fresh instance and returns false on any
     * exception. A null return also yields false, because unboxing it throws inside the try.
     */
    public static boolean validatePluginData(Context context, String packname, View configView) {
        boolean chk=false;
        try {
            //返回指定包名的程序的Context
            Context installedContext = context.createPackageContext(packname, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            //实例化插件包中的ManageTask类
            Class manageClass = installedContext.getClassLoader().loadClass(packname+".ManageTask");
            Object manager =manageClass.newInstance();
            //执行dataValidator方法，传入当前Context、配置文件View
            Method m =manageClass.getMethod("dataValidator",new Class[]{Context.class,View.class});
            chk=(Boolean)m.invoke(manager,new Object[]{context,configView});
        }catch (Exception e){
            e.printStackTrace();
        }
        return chk;
    }

    /**
     * Calls Signin.start(Context, boolean, String, String, String) on a fresh instance and returns
     * its array unchanged. Every failure path returns {"false", message}, with a separate message
     * for each reflective error type.
     */
    public static String[] runSignin(Context context, String packname, boolean needproxy,String cfg, String user, String pwd){
        String[] result = new String[2];
        try{
            //返回指定包名的程序的Context
            Context installedContext = context.createPackageContext(packname, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            //实例化插件包中的Signin类
            Class signClass = installedContext.getClassLoader().loadClass(packname+".Signin");
            Object signService=signClass.newInstance();
            //执行start方法,跟插件开发者约定start方法的参数是后面5个参数

            Method m =signClass.getMethod("start",new Class[]{Context.class,boolean.class, String.class, String.class, String.class});
            // needproxy is boxed into a Boolean, and reflection unboxes it to match the
            // boolean.class parameter.
            result=(String[])m.invoke(signService,new Object[]{context,needproxy,cfg, user, pwd});
        }catch(PackageManager.NameNotFoundException e){
            //返回指定包名的程序的Context异常
            result[0]="false";
            result[1]="没有找到包名为"+packname+"签到插件";
            e.printStackTrace();
        }catch(ClassNotFoundException e){
            //找不到插件的Signin类错误
            result[0]="false";
            result[1]="在签到插件中没有找到"+packname+".Signin类";
            e.printStackTrace();
        }catch(IllegalAccessException e){
            //访问签到插件Signin类的方法权限规则错误
            result[0]="false";
            result[1]="无法访问签到插件"+packname+".Signin类的构造函数";
            e.printStackTrace();
        }catch (InstantiationException e){
            //初始化签到插件Signin类为对象的实例错误
            result[0]="false";
            result[1]="初始化签到插件"+packname+".Signin类的实例失败";
            e.printStackTrace();
        }catch(IllegalArgumentException e){
            //传递给签到插件Signin类的start方法参数错误
            result[0]="false";
            result[1]="传递给签到插件"+packname+".Signin类的start(Context,Boolean,String,String,String)的参数错误";
            e.printStackTrace();
        }catch(SecurityException e){
            //安全检查错误
            result[0]="false";
            result[1]="因为手机的安全策略限制，无法访问签到插件";
            e.printStackTrace();
        }catch(InvocationTargetException e){
            //初始化签到插件Signin类执行方法异常
            result[0]="false";
            // Exceptions thrown by the plugin's own start code arrive here wrapped, and only the
            // printed stack trace keeps their cause.
            result[1]="初始化签到插件"+packname+".Signin类的start(Context,Boolean,String,String,String)函数出现调用错误";
            e.printStackTrace();
        }catch(NoSuchMethodException e){
            //找不到方法错误
            result[0]="false";
            result[1]="没有找到签到插件"+packname+".Signin类的start(Context,Boolean,String,String,String)函数";
            e.printStackTrace();
        }catch(Exception e){
            //其他错误
            result[0]="false";
            // Unlike the other branches, this one prints no stack trace.
            result[1]="签到插件在执行过程中发生未知错误，签到失败";
        }
        return result;
    }

    /**
     * Returns "" when anything fails, so a failure cannot be told apart from a plugin that returns
     * an empty string.
     */
    public static String getPluginConfigData(Context context, String packname, View configView) {
        String configStr="";
        try {
            //返回指定包名的程序的Context
            Context installedContext = context.createPackageContext(packname, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            //实例化插件包中的ManageTask类
            Class manageClass = installedContext.getClassLoader().loadClass(packname+".ManageTask");
            Object manager =manageClass.newInstance();
            //执行getConfigData方法，传入当前Context、配置文件View
            Method m =manageClass.getMethod("getConfigData",new Class[]{Context.class,View.class});
            configStr=(String)m.invoke(manager,new Object[]{context,configView});
        }catch (Exception e){
            e.printStackTrace();
        }
        return configStr;
    }

    /**
     * Only opens the system uninstall confirmation for the package; the outcome is not observed,
     * and a failure to start is logged and swallowed.
     */
    public static void uninstallPackage(Context context, String packname) {
        try {
            Uri packageUri = Uri.parse("package:"+packname);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
            context.startActivity(uninstallIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startPluginDownload(Context context,String packname,boolean finishWhenDone){
        PluginDownloadTask task=new PluginDownloadTask(context,finishWhenDone);
        // The package name is the only argument given to the download task, and the call returns
        // without waiting for it.
        task.execute(new String[]{packname});
    }
}
