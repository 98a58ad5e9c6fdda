// Stands in for the app's backend: one user account, kept in memory.
package standin;

import java.util.ArrayList;
import java.util.List;

/** A user. Other areas find it with {@link Accounts#requireUser} or {@link Accounts#byId}. */
public final class Account {

    /** A translator's language pair, in the JSON names the app reads. */
    public static final class LanguagePair {
        public int sourceLangId;
        public String source_language_code;
        public String sourceLanguage;
        public int targetLangId;
        public String target_language_code;
        public String targetLanguage;
    }

    public final int id;
    /** As registered; looked up case-insensitively. */
    public final String email;
    final String password;
    public final String firstName;
    public final String lastName;
    public final String phone;
    public final boolean translator;
    /** Guarded by the owning {@link Accounts}. */
    final List<LanguagePair> languagePairs = new ArrayList<LanguagePair>();

    Account(int id, String email, String password, String firstName, String lastName, String phone,
            boolean translator) {
        this.id = id;
        this.email = email;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.translator = translator;
    }
}
