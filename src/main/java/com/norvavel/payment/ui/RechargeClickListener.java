/*
 * Closes the payment choice dialog if it exists and opens FinalPayUI, passing "2" plus the same
 * payment info and callback.
 */
package com.norvavel.payment.ui;

import android.view.View;

import com.norvavel.gpointpayment.components.TomPayChoiceUI;

public final class RechargeClickListener implements android.view.View.OnClickListener {
    private TomPayChoiceUI ui;

    public RechargeClickListener(TomPayChoiceUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View view) {
        // The dialog getter is checked for null before dismissing, since the choice screen may
        // have no dialog.
        if (TomPayChoiceUI.getChoiceDialog(ui) != null)
            TomPayChoiceUI.getChoiceDialog(ui).dismiss();
        // 以"2"进入支付页面
        FinalPayUI.getInstance(ui.activity).onCreate("2", TomPayChoiceUI.getPaymentInfo(ui), TomPayChoiceUI.getCallback(ui));
    }
}
