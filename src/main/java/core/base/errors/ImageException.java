/*
 * An IOException subtype for image failures, so code that catches IOException also catches it.
 */
package core.base.errors;

import java.io.IOException;

/**
 * An image could not be made or rendered.
 */
public class ImageException extends IOException {

    public ImageException(String message) {
        super(message);
    }
}
