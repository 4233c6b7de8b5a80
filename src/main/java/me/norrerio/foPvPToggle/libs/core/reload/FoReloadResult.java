package me.norrerio.foPvPToggle.libs.core.reload;

/**
 * Outcome of a reload. A failed result names the step that failed and its error; a successful one
 * has null for both and an empty error message.
 */
public record FoReloadResult(boolean successful, String failedStep, Throwable error) {

    public static FoReloadResult success() {
        return new FoReloadResult(true, null, null);
    }

    public static FoReloadResult failure(String failedStep, Throwable error) {
        return new FoReloadResult(false, failedStep, error);
    }

    /**
     * The error's message, or its class name when it has none.
     */
    public String errorMessage() {
        if (error == null) {
            return "";
        }
        String message = error.getMessage();
        return message == null || message.isBlank() ? error.getClass().getSimpleName() : message;
    }
}
