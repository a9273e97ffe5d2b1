/*
 * Switches to the game tab. It marks the game button pressed and the info button focused, hides
 * the soft keyboard, and builds the game list while the game button's tag is false.
 */
package com.norvavel.payment.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norvavel.gpointpayment.TomPayGoffer;

public final class PaymentClickListener
  implements View.OnClickListener
{
  private TomPayGoffer activity;

  public PaymentClickListener(TomPayGoffer activity)
  {
    this.activity = activity;
  }

  public final void onClick(View v)
  {
    TomPayGoffer.gameButton.setBackgroundResource(ResourceIds.naviLeftPress);
    TomPayGoffer.infoButton.setBackgroundResource(ResourceIds.naviRightFocus);

    InputMethodManager imm = (InputMethodManager)this.activity.getApplicationContext().getSystemService("input_method");
    imm.hideSoftInputFromWindow(TomPayGoffer.infoButton.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    // The tag must hold a Boolean, because a null tag throws on unboxing. Whether later clicks
    // rebuild the list depends on TomPayGoffer.defaultSelected, which is stored as the new tag
    // below.
    if ((Boolean)TomPayGoffer.gameButton.getTag() == false) {
      GameListView gameList = GameListView.attach(this.activity, TomPayGoffer.panelLayout);
      TomPayGoffer.getPaymentInfo(this.activity);
      gameList.load();

      TomPayGoffer.gameButton.setTag(Boolean.valueOf(TomPayGoffer.defaultSelected));
      TomPayGoffer.infoButton.setTag(Boolean.valueOf(false));
    }
  }
}
