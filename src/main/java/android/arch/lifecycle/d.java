package android.arch.lifecycle;

import android.arch.core.internal.FastSafeIterableMap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/*
 * Keeps the state of a lifecycle owner and brings every registered observer to that state
 * one event at a time, also when new events arrive while observers are being notified.
 */
public class d extends Lifecycle {
    /** custom map that keeps observers and can handle removals / additions during traversal. */
    private FastSafeIterableMap<Object, d.a> a_3 =
            new FastSafeIterableMap<>();

    /*
     * Current state
     */
    private State b_3;

    /*
     * The owner of this lifecycle, passed on to the observers.
     */
    private final LifecycleOwner c;

    /**
     * While nonzero, a(Event) only records the new state and sets f instead of syncing the
     * observers.
     */
    private int d_3 = 0;
    /**
     * True while e() is running, so an event raised from inside an observer callback does not
     * start a second, nested sync.
     */
    private boolean e = false;
    /**
     * Set when a new event arrives during a sync; the loops in c() and d() stop early and e()
     * starts over with the newer state.
     */
    private boolean f = false;

    // states of the observers that are being notified right now, innermost last
    private ArrayList<State> g = new ArrayList<>();

    /**
     * Creates a new registry for the given owner.
     *
     * @param owner The owner of the lifecycle
     */
    public d(@NonNull LifecycleOwner owner) {
        c = owner;
        b_3 = State.INITIALIZED;
    }

    /**
     * Sets the current state without notifying the observers.
     *
     * @param state The new state of the owner.
     */
    public void a(State state) {
        this.b_3 = state;
    }

    /**
     * Handles lifecycle event dispatched by the owner. It figures out what should
     * be the current state of the Lifecycle and notifies observers.
     *
     * @param event The event that was received
     */
    public void a(Event event) {
        State next = b(event);
        b_3 = next;
        // The sync that is already running sees f and restarts with the updated b_3, so nothing is
        // lost by returning here.
        if (e || d_3 != 0) {
            f = true;
            // we will figure out what to do on upper level.
            return;
        }
        e = true;
        e();
        e = false;
    }

    // true when there are no observers or all of them are in the current state
    private boolean a() {
        if (a_3.size() == 0) {
            return true;
        }
        // Synced only when the eldest and newest observers both match the current state.
        State eldestObserverState = a_3.eldest().getValue().a;
        State newestObserverState = a_3.newest().getValue().a;
        return eldestObserverState == newestObserverState && b_3 == newestObserverState;
    }

    private void b() {
        g.remove(g.size() - 1);
    }

    private void b(State state) {
        g.add(state);
    }

    /**
     * State reached after the event, e.g. ON_STOP gives CREATED and ON_PAUSE gives STARTED.
     */
    static State b(Event event) {
        switch (event) {
            case ON_CREATE:
            case ON_STOP:
                return State.CREATED;
            case ON_START:
            case ON_PAUSE:
                return State.STARTED;
            case ON_RESUME:
                return State.RESUMED;
            case ON_DESTROY:
                return State.DESTROYED;
        }
        throw new IllegalArgumentException("Unexpected event value " + event);
    }

    // event that leaves the given state downwards
    private static Event c(State state) {
        switch (state) {
            case INITIALIZED:
                throw new IllegalArgumentException();
            case CREATED:
                return Event.ON_DESTROY;
            case STARTED:
                return Event.ON_STOP;
            case RESUMED:
                return Event.ON_PAUSE;
            case DESTROYED:
                throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException("Unexpected state value " + state);
    }

    // event that leaves the given state upwards
    private static Event d(State state) {
        // INITIALIZED and DESTROYED both go up through ON_CREATE; c() only calls this for states
        // below b_3, so RESUMED is never passed.
        switch (state) {
            case INITIALIZED:
            case DESTROYED:
                return Event.ON_CREATE;
            case CREATED:
                return Event.ON_START;
            case STARTED:
                return Event.ON_RESUME;
            case RESUMED:
                throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException("Unexpected state value " + state);
    }

    // moves observers that are behind the current state up to it
    private void c() {
        Iterator<Map.Entry<Object, d.a>> iterator =
                a_3.iteratorWithAdditions();
        while (iterator.hasNext() && !f) {
            Map.Entry<Object, d.a> entry = iterator.next();
            d.a observer = entry.getValue();
            // The key is checked again on every step because a callback may have removed this
            // observer.
            while ((observer.a.compareTo(b_3) < 0 && !f
                    && a_3.contains(entry.getKey()))) {
                b(observer.a);
                observer.a(c, d(observer.a));
                b();
            }
        }
    }

    // moves observers that are ahead of the current state down to it
    private void d() {
        Iterator<Map.Entry<Object, d.a>> iterator =
                a_3.descendingIterator();
        while (iterator.hasNext() && !f) {
            Map.Entry<Object, d.a> entry = iterator.next();
            d.a observer = entry.getValue();
            while ((observer.a.compareTo(b_3) > 0 && !f
                    && a_3.contains(entry.getKey()))) {
                Event event = c(observer.a);
                b(b(event));
                observer.a(c, event);
                b();
            }
        }
    }

    private void e() {
        while (!a()) {
            // Cleared before each round so that only events arriving during this round force
            // another one.
            f = false;
            if (b_3.compareTo(a_3.eldest().getValue().a) < 0) {
                d();
            }
            Map.Entry<Object, d.a> newest = a_3.newest();
            // The up pass is skipped when an event arrived during the down pass, since the loop
            // restarts anyway.
            if (!f && newest != null
                    && b_3.compareTo(newest.getValue().a) > 0) {
                c();
            }
        }
        f = false;
    }

    /**
     * Lower of the two states, or state1 when state2 is null; a(RESUMED, STARTED) gives STARTED.
     */
    static State a(@NonNull State state1, @Nullable State state2) {
        return state2 != null && state2.compareTo(state1) < 0 ? state2 : state1;
    }

    /**
     * Adds the observer and brings it up to the current state at once, one event at a time.
     */
    @Override
    public void addObserver(@NonNull LifecycleObserver observer) {
        d.a statefulObserver = new d.a();
        statefulObserver.a = b_3 == State.DESTROYED ? State.DESTROYED : State.INITIALIZED;
        statefulObserver.b = Lifecycling.getCallback(observer);
        if (a_3.putIfAbsent(observer, statefulObserver) != null) {
            return;
        }
        // An observer added from inside a callback or another addObserver leaves the sync to the
        // outer call.
        boolean reentrance = d_3 != 0 || e;
        State targetState = f(observer);
        d_3++;
        while (statefulObserver.a.compareTo(targetState) < 0 && a_3.contains(observer)) {
            b(statefulObserver.a);
            statefulObserver.a(c, d(statefulObserver.a));
            b();
            targetState = f(observer);
        }
        if (!reentrance) {
            e();
        }
        d_3--;
    }

    // state a new observer may reach: not past the observer added before it, nor past the one
    // being notified
    private State f(Object observer) {
        Map.Entry<Object, d.a> previous = a_3.ceil(observer);
        State siblingState = previous != null ? previous.getValue().a : null;
        State parentState = !g.isEmpty() ? g.get(g.size() - 1) : null;
        return a(a(b_3, siblingState), parentState);
    }

    @Override
    public void removeObserver(@NonNull LifecycleObserver observer) {
        a_3.remove(observer);
    }

    @NonNull
    @Override
    public State getCurrentState() {
        return b_3;
    }

    static class a {
        State a;
        GenericLifecycleObserver b;

        void a(LifecycleOwner owner, Event event) {
            State newState = d.b(event);
            // During the callback the observer holds the lower of old and new state: CREATED plus
            // ON_START stays CREATED until the callback returns, while RESUMED plus ON_PAUSE is
            // already STARTED.
            a = d.a(a, newState);
            b.onStateChanged(owner, event);
            a = newState;
        }
    }
}
