/*
 * Groups the nested holders Secure and System under a class that, like both of them, cannot be
 * created, because each protected constructor throws InstantiationException.
 */
package miuix.provider;

public class ExtraSettings {
    protected ExtraSettings() throws InstantiationException {
        throw new InstantiationException("Cannot instantiate utility class");
    }

    public static class Secure {
        protected Secure() throws InstantiationException {
            throw new InstantiationException("Cannot instantiate utility class");
        }
    }

    public static class System {
        protected System() throws InstantiationException {
            throw new InstantiationException("Cannot instantiate utility class");
        }
    }
}
