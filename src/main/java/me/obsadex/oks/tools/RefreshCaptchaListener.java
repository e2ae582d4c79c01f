/*
 * Records a fixed refresh marker as the captcha input for the current package while holding the
 * service's monitor, wakes threads waiting on that monitor, then closes the dialog.
 */
package me.obsadex.oks.tools;

import android.app.AlertDialog;
import android.view.View;

final class RefreshCaptchaListener
  implements View.OnClickListener
{
  private final AlertDialog dialog;
  final SignInService service;

  RefreshCaptchaListener(SignInService service, AlertDialog dialog)
  {
    this.service = service;
    this.dialog = dialog;
  }

  public final void onClick(View v) {
    synchronized (service)
    {
      SignInService.setCaptchaInput(service, service.currentPackName, "me.obsadex.oks.refreshcaptcha");
      service.notifyAll();
    }
    this.dialog.dismiss();
  }
}
