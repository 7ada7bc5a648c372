// Stand-in for Google User Messaging Platform (com.google.android.ump, 1.x API): an error with its message.
package com.google.android.ump;

public class FormError {
    private final String message;

    /**
     * Message only; the library's FormError also carries an error code.
     */
    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
