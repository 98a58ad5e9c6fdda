package garvevex.machine.api.language;

import java.util.Collection;
import java.util.LinkedList;

import garvevex.machine.api.bing.language.LanguageWrapper;

/**
 * Translations, newest first, each at most once (history and favourites).
 */
public class LanguageLinkedList extends LinkedList<LanguageWrapper> {

    public LanguageLinkedList() {
    }

    public LanguageLinkedList(Collection<LanguageWrapper> items) {
        super(items);
    }

    /**
     * Puts the translation first. An equal entry already in the list is dropped, and its
     * favoured mark goes over to the new one.
     */
    public void addLanguage(LanguageWrapper wrapper) {
        int index = indexOf(wrapper);
        if (index > -1 && remove(index).isFavoured()) {
            wrapper.setFavoured(true);
        }
        addFirst(wrapper);
    }
}
