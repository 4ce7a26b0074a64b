/*
 * Lists the audio categories, each with a fixed English label.
 */
package app.sleep;

/**
 * 音频可能的类型
 */
public enum SoundType {
    SPEECH("Speech"), SNORING("Snoring"),
    COUGH("Cough"), MOLARS("Molars"), ENVIRONMENT("Environment");

    public final String label;

    SoundType(String label) {
        this.label = label;
    }
}
