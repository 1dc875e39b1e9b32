/*
 * Uses the shared server path as the billing backend for the external store type. QueryInventory
 * asks the server for inventory and forwards a non-empty item list to the registered billing
 * listener.
 */
package net.quadetec.devbase;

import android.app.Activity;
import android.util.Log;

public class BillingExternal extends BillingBase {
    BillingExternal()
    {
        super();
        this.m_storeType = StoreType.EXTERNAL_STORE;
    }

    public void init(Activity activity)
    {
        super.init(activity);
    }

    public void QueryInventory(){
        // A null param makes authWithServer send INVENTORY mode to the default server URL. An
        // empty list or missing listener produces no callback, and failures are only logged.
        authWithServer(new BillingAuthWithServerListener() {
            @Override
            public void onLoadSuccess(BillingData result) {
                Log.d(TAG, "BillingExternal Sucess!!!!");
                if(m_BillingEventListener == null){
                    Log.d(TAG, "BillingExternal m_BillingEventListener is NULL!!!!");
                    return;
                }
                if (result.item_list.length > 0) {
                    m_BillingEventListener.onBillingComplete(result);
                }
            }

            @Override
            public void onLoadFail(String errorCode, String errorDesc) {
                Log.e(TAG, "onLoadFail BillingExternal!!!!");
            }
        }, null);

    }
}
