package skw.android.apps.finance.forexalarm;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.UnpaidBillingService;

import java.util.ArrayList;
import java.util.Collections;

import org.robolectric.RuntimeEnvironment;

/**
 * A store where the purchase goes through: a buy request gets the store's buy screen, and once
 * owned the product is listed among the purchases. For tests only.
 */
public class PaidBillingService extends UnpaidBillingService {

    private final boolean owned;

    public PaidBillingService(boolean owned) {
        this.owned = owned;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = super.getPurchases(apiVersion, packageName, type, continuationToken);
        if (owned) {
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Collections.singletonList("turn_off_ads")));
        }
        return result;
    }
}
