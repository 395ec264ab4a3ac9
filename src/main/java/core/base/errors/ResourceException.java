/*
 * An IOException subtype that carries the given message; code that catches IOException also
 * catches it.
 */
package core.base.errors;

import java.io.IOException;

/**
 * A downloaded resource is not usable. The message is the text of the string resource resId.
 */
public class ResourceException extends IOException {
    public ResourceException(int resId, String message) {
        super(message);
    }
}
