/*
 * Generic subtype of TCallback<T> that adds no members of its own.
 */
package garvevex.human.listeners;

import garvevex.common.callbackutils.TCallback;

public interface DownloadCallback<T> extends TCallback<T> {
}
