package garvevex.machine.api.bing.microsoft;

/**
 * What to say and in which voice, for TTSAPI.
 */
public class MicrosoftTTSOptions {
    public String locale;
    public String voiceName;
    public String gender;
    public String text;

    public void setOptions(String locale, String voiceName, String gender, String text) {
        this.locale = locale;
        this.voiceName = voiceName;
        this.gender = gender;
        this.text = text;
    }
}
