/*
 * Records each callback as name:event in one shared list and compares it with the expected order.
 * One test follows a single observer up and down, and the other follows a late observer and a
 * removed one.
 */
package android.arch.lifecycle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LifecycleRegistryTest {

    private final List<String> events = new ArrayList<>();

    private GenericLifecycleObserver observer(final String name) {
        return new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                events.add(name + ":" + event);
            }
        };
    }

    private LifecycleRegistry registry() {
        // The owner must return the registry being built, so the anonymous owner reads it from a
        // one-element array that is filled after construction.
        final LifecycleRegistry[] holder = new LifecycleRegistry[1];
        holder[0] = new LifecycleRegistry(new LifecycleOwner() {
            @Override
            public Lifecycle getLifecycle() {
                return holder[0];
            }
        });
        return holder[0];
    }

    @Test
    public void observerFollowsEventsUpAndDownInOrder() {
        LifecycleRegistry registry = registry();
        registry.addObserver(observer("a"));
        // From INITIALIZED, ON_RESUME is delivered as ON_CREATE, ON_START and ON_RESUME.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        assertEquals(Lifecycle.State.RESUMED, registry.getCurrentState());
        // ON_STOP from RESUMED gives CREATED, which is reached through ON_PAUSE and then ON_STOP.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        assertEquals(Arrays.asList("a:ON_CREATE", "a:ON_START", "a:ON_RESUME",
                "a:ON_PAUSE", "a:ON_STOP", "a:ON_DESTROY"), events);
    }

    @Test
    public void lateObserverCatchesUpAndRemovedOneHearsNothing() {
        LifecycleRegistry registry = registry();
        GenericLifecycleObserver removed = observer("r");
        registry.addObserver(removed);
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        // Added at STARTED, late catches up at once through ON_CREATE and ON_START, which the
        // clear below discards.
        registry.addObserver(observer("late"));
        registry.removeObserver(removed);
        events.clear();
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        assertEquals(Arrays.asList("late:ON_RESUME"), events);
    }
}
