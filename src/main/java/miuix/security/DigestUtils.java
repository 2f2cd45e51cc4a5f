/*
 * Uninstantiable holder; its constructor always throws InstantiationException.
 */
package miuix.security;

public class DigestUtils {
    protected DigestUtils() throws InstantiationException {
        throw new InstantiationException("Cannot instantiate utility class");
    }
}
