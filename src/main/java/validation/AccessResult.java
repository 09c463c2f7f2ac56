/*
 * Immutable value holding a provider's response code with optional dialog texts; every shorter
 * constructor delegates to the five-argument one, leaving the texts it doesn't take as null.
 */
package validation;

import types.ResponseCode;

/**
 * The outcome of validating a change with its provider: the response and, for a prompt or a
 * refusal, the texts the provider gave.
 */
public class AccessResult {
    /**
     * None of the five fields is reassigned; all are set only in the five-argument constructor.
     */
    private final ResponseCode type;
    private final String title;
    private final String message;
    private final String positiveText;
    private final String negativeText;

    public AccessResult(ResponseCode type) {
        this(type, null, null, null, null);
    }

    /**
     * The single reason string becomes the message, while the title and both button texts stay
     * null.
     */
    public AccessResult(ResponseCode type, String reason) {
        this(type, null, reason, null, null);
    }

    /**
     * Only the negative text is left null here.
     */
    public AccessResult(ResponseCode type, String title, String message, String positiveText) {
        this(type, title, message, positiveText, null);
    }

    public AccessResult(ResponseCode type, String title, String message, String positiveText, String negativeText) {
        this.type = type;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    public ResponseCode getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public String getNegativeText() {
        return negativeText;
    }
}
