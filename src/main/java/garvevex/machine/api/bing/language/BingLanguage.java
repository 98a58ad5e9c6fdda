package garvevex.machine.api.bing.language;

import garvevex.common.BaseLanguage;

/**
 * A language of the translator service: its code (e.g. "zh-Hans") and display name. The
 * auto-detect entry has an empty name.
 */
public class BingLanguage extends BaseLanguage {

    public BingLanguage(String code, String name) {
        super(code, name);
    }
}
