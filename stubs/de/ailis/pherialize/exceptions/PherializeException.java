// Stand-in for de.ailis.pherialize.exceptions.PherializeException (library not served by any Maven registry).
package de.ailis.pherialize.exceptions;

/** Base of the errors thrown by Pherialize; unchecked. */
public class PherializeException extends RuntimeException {

    public PherializeException(String message) {
        super(message);
    }
}
