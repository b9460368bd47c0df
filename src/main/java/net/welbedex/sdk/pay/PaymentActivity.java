/*
 * Shows the pay page for the order in the "ORDER" extra and ends with the result that
 * SdkManager.onActivityResult reads: RESULT_OK paid, RESULT_CANCELED not paid, RESULT_FIRST_USER
 * pending.
 */
package net.welbedex.sdk.pay;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import net.welbedex.sdk.data.Order;

public class PaymentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Order order = getIntent().getParcelableExtra("ORDER");
        WebPayFragment fragment = WebPayFragment.newInstance();
        new PayPresenter(order, fragment);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }
}
