/*
 * Extends IOException, so any catch of IOException also catches a failed save read.
 */
package app.core.error;

import java.io.IOException;

/**
 * The data of a save could not be read.
 */
public class SaveDataException extends IOException {

    public SaveDataException(String message) {
        super(message);
    }
}
