/*
 * Stand-in for the DiscuzX sign-in plugin package (an outside package): the field the app's
 * SignInService writes the typed captcha into (the code, "me.obsadex.oks.refreshcaptcha", or "").
 */
package me.obsadex.open.oks.discuzx;

public class CaptchaUtil {
	public static String captcha_input = "";
}
