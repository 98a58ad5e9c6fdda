/*
 * Abstract entry point for fetching the user's credit, answered through a callback.
 */
package garvevex.human.store;

import android.content.Context;

import garvevex.human.listeners.GetCreditCallback;

public abstract class AbsCreditStore {

    public  abstract void getCredit(Context context, GetCreditCallback callback);
}
