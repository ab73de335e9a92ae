// Stand-in for de.ailis.pherialize.exceptions.UnserializeException (library not served by any Maven registry).
package de.ailis.pherialize.exceptions;

/** Thrown when a string is not valid PHP serialize() output. */
public class UnserializeException extends PherializeException {

    public UnserializeException(String message) {
        super(message);
    }
}
