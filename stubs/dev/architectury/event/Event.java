// Stand-in for Architectury's Event, written for this build from the mod's calls; not the real library.
package dev.architectury.event;

/** An event: listeners of type {@code T} in registration order, called through {@link #invoker()}. */
public interface Event<T> {
    /** A listener that calls the registered listeners; the host calls it where the event happens. */
    T invoker();

    void register(T listener);
}
