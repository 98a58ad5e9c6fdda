/*
 * TCallback bound to a list of SpecialOffer objects; it declares no further methods.
 */
package garvevex.human.listeners;

import java.util.List;

import garvevex.common.callbackutils.TCallback;
import garvevex.human.api.response.specialreponseobjects.SpecialOffer;

public interface SpecialOffersCallback extends TCallback<List<SpecialOffer>> {
}
