/*
 * Extends TCallback without a type argument and declares no members.
 */
package garvevex.human.listeners;

import garvevex.common.callbackutils.TCallback;

public interface UserTasksCallback extends TCallback {
}
