package org.bravotia.vehiclerouting.service.error;

import java.util.EventObject;

/**
 * Reports a failure: where it happened and its message.
 */
public class ErrorEvent extends EventObject {
    private final String message;

    public ErrorEvent(Object source, String message) {
        super(source);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
