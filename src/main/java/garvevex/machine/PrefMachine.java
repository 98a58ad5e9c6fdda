package garvevex.machine;

import com.google.gson.reflect.TypeToken;

import java.util.UUID;

import garvevex.common.storage.PrefPair;
import garvevex.machine.api.language.LanguageLinkedList;

/**
 * Settings of the machine translation part.
 */
public class PrefMachine {

    /**
     * Language codes of LanguageList, null until chosen.
     */
    public static final PrefPair<String> srcLang = new PrefPair<>("src_lang", new TypeToken<String>() {
    });
    public static final PrefPair<String> targetLang = new PrefPair<>("target_lang", new TypeToken<String>() {
    });
    /**
     * This installation's id for the speech service, made once.
     */
    public static final PrefPair<String> uuid = new PrefPair<>("uuid", UUID.randomUUID().toString(), new TypeToken<String>() {
    });
    public static final PrefPair<LanguageLinkedList> historyList = listPref("history_list");
    public static final PrefPair<LanguageLinkedList> favouriteList = listPref("favourite_list");
    public static final PrefPair<Boolean> clipEnabled = new PrefPair<>("clip_enabled", false, new TypeToken<Boolean>() {
    });
    public static final PrefPair<Boolean> notifEnabled = new PrefPair<>("notif_enabled", false, new TypeToken<Boolean>() {
    });

    /**
     * Each read of an unstored list gets a new empty one, so no caller edits a shared default.
     */
    private static PrefPair<LanguageLinkedList> listPref(String key) {
        return new PrefPair<LanguageLinkedList>(key, new TypeToken<LanguageLinkedList>() {
        }) {
            @Override
            public LanguageLinkedList getDefaultValue() {
                return new LanguageLinkedList();
            }
        };
    }

    /**
     * Empties history and favourites, telling the lists on screen.
     */
    public static void loadLists() {
        historyList.setValue(new LanguageLinkedList());
        favouriteList.setValue(new LanguageLinkedList());
    }
}
