// Stand-in for Architectury's EventResult, written for this build from the mod's calls; not the real library.
package dev.architectury.event;

/** What a listener answers: pass lets the next listener run, an interrupt stops the event with a value. */
public final class EventResult {
    private static final EventResult PASS = new EventResult(false, false);
    private static final EventResult TRUE = new EventResult(true, true);

    private final boolean interrupts;
    private final boolean value;

    private EventResult(boolean interrupts, boolean value) {
        this.interrupts = interrupts;
        this.value = value;
    }

    public static EventResult pass() {
        return PASS;
    }

    public static EventResult interruptTrue() {
        return TRUE;
    }

    /** True for the interrupt results: no later listener is called. */
    public boolean interruptsFurtherEvaluation() {
        return interrupts;
    }
}
