/*
 * Holds the billing service interface for as long as the binding lasts. The binder is wrapped when
 * the service connects and cleared when it disconnects.
 */
package skw.android.apps.finance.forexalarm.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

public class InAppBillingService implements ServiceConnection {
    private IInAppBillingService inAppService;

    @Override
    public void onServiceDisconnected(ComponentName name) {
        inAppService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        inAppService = IInAppBillingService.Stub.asInterface(service);
    }

    /**
     * Returns null before the connection is made and after the service disconnects.
     */
    public IInAppBillingService getInAppService() {
        return inAppService;
    }
}
