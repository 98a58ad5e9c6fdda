package garvevex.machine.api.bing;

/**
 * The configured subscription keys of the translator and speech services, used in turn.
 */
public class BingAuth {
    public static String[] keys = {"YOUR_TRANSLATOR_KEY_1", "YOUR_TRANSLATOR_KEY_2"};
    public static int account;

    public static synchronized String getKey() {
        return keys[account];
    }

    /**
     * Moves to the next key after a refusal (401); false when none is left.
     */
    public static synchronized boolean switchAccount() {
        if (account + 1 >= keys.length) {
            return false;
        }
        account++;
        return true;
    }
}
