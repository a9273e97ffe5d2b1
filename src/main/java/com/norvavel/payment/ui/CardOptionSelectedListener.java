/*
 * Reacts to a choice in the card-value spinner. It copies the chosen option's name and code into
 * the dialog's productType and price, and rewrites the dialog's info text. The position it
 * receives indexes TomPaymentStartup.cardConfig.cardOptions, the same list the dialog used to
 * build the spinner labels.
 */
package com.norvavel.payment.ui;

import android.view.View;
import android.widget.AdapterView;

import com.norvavel.gpointpayment.TomPaymentStartup;

/**
 * 话费卡下拉选择项目事件
 * 
 *
 */
 final class CardOptionSelectedListener implements
        AdapterView.OnItemSelectedListener {

    private PrepaidCardDialog owner;

    /** Constructor. */
    CardOptionSelectedListener(PrepaidCardDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        owner.productType = TomPaymentStartup.cardConfig.cardOptions.get(position).name;
        owner.price = TomPaymentStartup.cardConfig.cardOptions.get(position).code;

        // The option code is read as an amount in hundredths. A code of "5000" shows 50, integer
        // division drops any remainder, and a non-numeric code throws NumberFormatException.
        owner.prepaidCard_infoText
                .setText("充值"
                        + (Integer
                                .parseInt(TomPaymentStartup.cardConfig.cardOptions.get(position).code) / 100)
                        + "元可获得"
                        + TomPaymentStartup.cardConfig.cardOptions.get(position).extra
                        + "个" + TomPaymentStartup.cardConfig.currencyName
                        + ",可用于\n购买Nimbus的各种游戏道具。");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
