// Stand-in for Architectury's EventFactory, written for this build from the mod's calls; not the real library.
package dev.architectury.event;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** Creates events. */
public final class EventFactory {
    private EventFactory() {
    }

    /**
     * An event whose invoker is built once from the live, read-only list of its listeners, so
     * listeners registered later are called too.
     */
    public static <T> Event<T> of(Function<List<T>, T> invokerFactory) {
        return new ListenerList<>(invokerFactory);
    }

    private static final class ListenerList<T> implements Event<T> {
        private final List<T> listeners = new CopyOnWriteArrayList<>();
        private final T invoker;

        ListenerList(Function<List<T>, T> invokerFactory) {
            this.invoker = invokerFactory.apply(Collections.unmodifiableList(listeners));
        }

        @Override
        public T invoker() {
            return invoker;
        }

        @Override
        public void register(T listener) {
            listeners.add(Objects.requireNonNull(listener, "listener"));
        }
    }
}
