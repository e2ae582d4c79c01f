/*
 * Stand-in for the DiscuzX sign-in plugin package (an outside package): signs the account in at
 * the forum whose address is the task's config, over plain HTTP (the stand-in site at bbs.example).
 * When the site asks for a captcha it follows the app's captcha protocol: the image goes to the
 * app's cache dir as me_obsadex_oks_captcha.jpg, cmd 20 is broadcast to the sign-in service, and
 * the plugin waits on the given Context until the service has put the answer in CaptchaUtil.
 */
package me.obsadex.open.oks.discuzx;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Signin {
	public String[] start(Context context, boolean needProxy, String cfg, String user, String pwd) {
		String site = cfg.startsWith("http") ? cfg : "http://" + cfg;
		try {
			String code = "";
			while (true) {
				JSONObject answer = new JSONObject(new String(fetch(site + "/signin.php", "user=" + URLEncoder.encode(user, "UTF-8")
						+ "&pwd=" + URLEncoder.encode(pwd, "UTF-8") + "&seccode=" + URLEncoder.encode(code, "UTF-8")), "UTF-8"));
				String state = answer.getString("state");
				if (!state.equals("captcha"))
					return new String[] { String.valueOf(state.equals("ok") || state.equals("signed")), answer.getString("message") };
				code = askCaptcha(context, site, cfg, user, answer.getString("message"));
				if (code.length() == 0)
					return new String[] { "false", "已取消输入验证码" };
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new String[] { "false", "连接论坛失败：" + e };
		}
	}

	private String askCaptcha(Context context, String site, String cfg, String user, String reason) throws Exception {
		while (true) {
			byte[] image = fetch(site + "/captcha.php?user=" + URLEncoder.encode(user, "UTF-8"), null);
			FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "me_obsadex_oks_captcha.jpg"));
			out.write(image);
			out.close();
			Intent intent = new Intent("me.obsadex.oks.signsrvaction");
			intent.putExtra("cmd", 20);
			intent.putExtra("siteName", cfg);
			intent.putExtra("user", user);
			intent.putExtra("reason", reason);
			synchronized (context) {
				CaptchaUtil.captcha_input = "";
				context.sendBroadcast(intent);
				context.wait();
			}
			if (!"me.obsadex.oks.refreshcaptcha".equals(CaptchaUtil.captcha_input))
				return CaptchaUtil.captcha_input;
		}
	}

	private static byte[] fetch(String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (form != null) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) != -1;)
			body.write(buf, 0, n);
		in.close();
		return body.toByteArray();
	}
}
