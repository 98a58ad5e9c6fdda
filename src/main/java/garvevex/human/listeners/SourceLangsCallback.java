/*
 * TCallback bound to a list of MtLanguage, adding no members.
 */
package garvevex.human.listeners;

import java.util.List;

import garvevex.common.callbackutils.TCallback;
import garvevex.human.language.MtLanguage;

public interface SourceLangsCallback extends TCallback<List<MtLanguage>> {
}
