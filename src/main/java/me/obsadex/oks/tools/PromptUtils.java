/*
 * Static helpers that build dialogs and toasts and show them straight away. The dialog helpers
 * return the dialog they showed so that the caller can dismiss it later.
 */
package me.obsadex.oks.tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

public final class PromptUtils
{
  /**
   * The confirm dialog has one positive and one negative button, each wired to the listener passed
   * in.
   */
  public static AlertDialog showConfirmDialog(Context activity, String title, String message, String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
  {
    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    dialog.setTitle(title);
    dialog.setMessage(message);
    dialog.setPositiveButton(positiveText, positiveListener);
    dialog.setNegativeButton(negativeText, negativeListener);
    AlertDialog confirmDialog = dialog.create();
    confirmDialog.show();
    return confirmDialog;
  }

  /**
   * Both toast helpers put the toast at the bottom centre, raised 10 pixels, and differ only in
   * how long it stays up.
   */
  public static void showShortToast(Context context, String msg)
  {
    Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
    toast.show();
  }

  public static void showLongToast(Context context, String msg) {
    Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
    toast.show();
  }

  /**
   * The spinner is indeterminate and not cancelable, so the back key cannot close it and the
   * caller must dismiss the returned dialog.
   */
  public static ProgressDialog showProgressDialog(Context context, String msg) {
    ProgressDialog progressDialog = new ProgressDialog(context);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.setMessage(msg);
    progressDialog.setIndeterminate(true);
    progressDialog.setCancelable(false);
    progressDialog.show();
    return progressDialog;
  }
}
