/*
 * Stores an empty captcha answer for the service's current package while holding the service's
 * monitor, then closes the dialog.
 */
package me.obsadex.oks.tools;

import android.content.DialogInterface;

final class EmptyInputListener
  implements DialogInterface.OnClickListener
{
  final SignInService service;

  EmptyInputListener(SignInService service)
  {
    this.service = service;
  }

  public final void onClick(DialogInterface dialog, int which) {
    synchronized (service)
    {
      SignInService.setCaptchaInput(service, service.currentPackName, "");
    }
    dialog.dismiss();
  }
}
