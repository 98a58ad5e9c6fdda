/*
 * Fetches credit from the secure service on every call, without caching, and reports through
 * CreditCallback; the Context is not used.
 */
package garvevex.human.store;

import android.content.Context;

import garvevex.human.api.MtSecureClient;
import garvevex.human.listeners.GetCreditCallback;

public class CreditStore extends AbsCreditStore {

    @Override
    public synchronized void getCredit(Context context, GetCreditCallback callback) {
        MtSecureClient.getInstance().getService().getCredit(new CreditCallback(this, callback));
    }
}
