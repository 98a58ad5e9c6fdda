/*
 * Rebuilds offers with four fixed offers on each call, replacing any earlier list, and returns
 * them to the callback at once with no network call; the one-argument form delegates with
 * manualRefresh false.
 */
package garvevex.human.store;

import java.util.ArrayList;

import garvevex.human.api.response.specialreponseobjects.SpecialOffer;
import garvevex.human.listeners.SpecialOffersCallback;

public class SpecialOfferStore {
    static ArrayList<SpecialOffer> offers;

    public static void loadSpecialOffers(SpecialOffersCallback callback) {
        loadSpecialOffers(false, callback);
    }

    public static void loadSpecialOffers(boolean manualRefresh, SpecialOffersCallback callback) {
        offers = new ArrayList();
        offers.clear();
        offers.add(new SpecialOffer(0, 10.0d, 11.0d));
        offers.add(new SpecialOffer(0, 25.0d, 30.0d));
        offers.add(new SpecialOffer(0, 50.0d, 60.0d));
        offers.add(new SpecialOffer(0, 100.0d, 125.0d));
        callback.onSuccess(offers);
    }
}
