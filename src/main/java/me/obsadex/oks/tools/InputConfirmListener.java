/*
 * Submits the text in the dialog's editTextContent field as the captcha answer for the service's
 * current package while holding the service's monitor, then dismisses the dialog.
 */
package me.obsadex.oks.tools;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import me.obsadex.oks.R;

final class InputConfirmListener
  implements DialogInterface.OnClickListener
{
  private final View view;
  final SignInService service;

  InputConfirmListener(SignInService service, View view)
  {
    this.service = service;
    this.view = view;
  }

  public final void onClick(DialogInterface dialog, int which) {
    synchronized (service)
    {
      // The field is looked up when the button is pressed, so the answer is whatever text it holds
      // at that moment.
      TextView textView = this.view.findViewById(R.id.editTextContent);
      SignInService.setCaptchaInput(service, service.currentPackName, textView.getText().toString());
    }
    dialog.dismiss();
  }
}
