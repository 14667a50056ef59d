/*
 * Holds a gender and a ringer string fixed in the constructor; only gender has a getter, and both
 * annotations are empty marker types.
 */
package com.baidu.hi.tts;

public class TTsConfig {

    public @interface TTS_CONFIG_GENDER {
    }

    public @interface TTS_CONFIG_RINGER {
    }


    @TTS_CONFIG_GENDER
    private final String gender;

    @TTS_CONFIG_RINGER
    private final String ringer;

    public TTsConfig(@TTS_CONFIG_GENDER String gender, @TTS_CONFIG_RINGER String ringer) {
        this.gender = gender;
        this.ringer = ringer;
    }

    public String getGender() {
        return gender;
    }


}
