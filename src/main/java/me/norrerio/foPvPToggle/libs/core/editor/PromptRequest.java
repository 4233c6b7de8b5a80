package me.norrerio.foPvPToggle.libs.core.editor;

/**
 * A chat prompt: the heading, the line under it, the current value shown to the player ("" for
 * none) and the word that cancels the prompt.
 */
public record PromptRequest(String title, String subtitle, String initialValue, String cancelWord) {

    public PromptRequest {
        title = title == null ? "" : title;
        subtitle = subtitle == null ? "" : subtitle;
        initialValue = initialValue == null ? "" : initialValue;
        cancelWord = cancelWord == null ? "" : cancelWord.trim();
    }
}
