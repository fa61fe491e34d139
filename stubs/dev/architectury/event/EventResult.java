// Stand-in for Architectury's EventResult, written for this build from the mod's calls; not the real library.
package dev.architectury.event;

/** What a listener answers; the only answer this build's listener gives is pass, which lets the next listener run. */
public final class EventResult {
    private static final EventResult PASS = new EventResult();

    private EventResult() {
    }

    public static EventResult pass() {
        return PASS;
    }
}
