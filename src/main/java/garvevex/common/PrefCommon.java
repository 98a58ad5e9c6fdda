package garvevex.common;

import com.google.gson.reflect.TypeToken;

import garvevex.common.api.auth.Credentials;
import garvevex.common.storage.PrefPair;

/**
 * Holds shared preference entries; credentialsPref stores Credentials under the key "credentials",
 * with a TypeToken carrying that type to PrefPair.
 */
public class PrefCommon {

    public static final PrefPair<Credentials> credentialsPref = new PrefPair<>("credentials",
            new TypeToken<Credentials>() {
            });


}
