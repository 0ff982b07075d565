package eu.ralrivex.appliedforestry.automation;

/** Last outcome of a genetic bus or level emitter, shown on its screen. */
public enum AutomationStatus {
    /**
     * Each bus and emitter keeps one value; the menu reads it through getAutomationStatus.
     */
    READY,
    MOVED,
    RETAINING,
    NO_MATCH,
    DESTINATION_BLOCKED,
    TARGET_UNAVAILABLE,
    INVALID_FILTER
}
