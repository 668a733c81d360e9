/*
 * A Robolectric test of the upgrade screen: it checks that the price from the billing catalogue
 * shows on the purchase button, then clicks it. The billing client reports the flow as cancelled
 * with no purchases, so premium stays off and the button stays visible.
 */
package com.telvodor.taxiexplorer.domains;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvodor.taxiexplorer.R;
import com.telvodor.taxiexplorer.billing.BillingManager;
import com.telvodor.taxiexplorer.domains.upgrade.UpgradeActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The upgrade screen shows the product's price; a purchase attempt leaves the user free. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Test
    public void upgradeShowsPriceAndPurchaseLeavesUserFree() {
        Activity upgrade = Robolectric.buildActivity(UpgradeActivity_.class).setup().get();
        // The billing setup and the SKU query both post to the main looper, so the button has its
        // price only after idle().
        shadowOf(getMainLooper()).idle();

        Button purchase = upgrade.findViewById(R.id.activity_upgrade_btn_purchase);
        TextView message = upgrade.findViewById(R.id.activity_upgrade_tv_msg);
        assertEquals(View.VISIBLE, purchase.getVisibility());
        assertEquals("$2.99", purchase.getText().toString());
        assertEquals(upgrade.getString(R.string.text_one_time_purchase), message.getText().toString());

        purchase.performClick();
        // Delivers the posted USER_CANCELED result before premium is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(BillingManager.isPremiumPurchasedDefault());
        assertEquals(View.VISIBLE, purchase.getVisibility());
    }
}
