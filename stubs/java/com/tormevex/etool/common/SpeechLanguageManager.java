// Stand-in for com.tormevex.etool.common.SpeechLanguageManager of the in-house speech engine SDK
// (not available): a plain stand-in that only keeps the chosen speech-input language.
package com.tormevex.etool.common;

public class SpeechLanguageManager {
    private static SpeechLanguageManager instance;
    private String language = "en";

    public static synchronized SpeechLanguageManager getInstance() {
        if (instance == null) {
            instance = new SpeechLanguageManager();
        }
        return instance;
    }

    public void switchToEnglish() {
        language = "en";
    }

    public void switchToChinese() {
        language = "zh";
    }

    public String getLanguage() {
        return language;
    }
}
