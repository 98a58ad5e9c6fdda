/*
 * Same list-of-MtLanguage binding as SourceLangsCallback, kept as its own type.
 */
package garvevex.human.listeners;

import java.util.List;

import garvevex.common.callbackutils.TCallback;
import garvevex.human.language.MtLanguage;

public interface TargetLangsCallback extends TCallback<List<MtLanguage>> {
}
