/*
 * Another TCallback fixed to a String result and declaring nothing else.
 */
package garvevex.human.listeners;

import garvevex.common.callbackutils.TCallback;

public interface PostRatingCallback extends TCallback<String> {
}
