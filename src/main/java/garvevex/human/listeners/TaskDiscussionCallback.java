/*
 * TCallback bound to a list of Discussion entries, declaring nothing of its own.
 */
package garvevex.human.listeners;

import java.util.List;

import garvevex.common.callbackutils.TCallback;
import garvevex.human.api.response.specialreponseobjects.Discussion;

public interface TaskDiscussionCallback extends TCallback<List<Discussion>> {
}
