package miuix.springback.trigger;

/**
 * A non-abstract class with no body, so it adds no behavior.
 */
class DefaultIndeterminateUpActionDataListener implements CustomTrigger.OnIndeterminateUpActionDataListener {
}
