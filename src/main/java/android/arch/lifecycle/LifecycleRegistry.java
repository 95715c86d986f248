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
public class LifecycleRegistry extends Lifecycle {
    /** custom map that keeps observers and can handle removals / additions during traversal. */
    private FastSafeIterableMap<Object, ObserverWithState> observerMap =
            new FastSafeIterableMap<>();

    /*
     * Current state
     */
    private State state;

    /*
     * The owner of this lifecycle, passed on to the observers.
     */
    private final LifecycleOwner lifecycleOwner;

    /**
     * While nonzero, handleLifecycleEvent only records the new state and sets newEventOccurred
     * instead of syncing the observers.
     */
    private int addingObserverCounter = 0;
    /**
     * True while sync() is running, so an event raised from inside an observer callback does not
     * start a second, nested sync.
     */
    private boolean handlingEvent = false;
    /**
     * Set when a new event arrives during a sync; the loops in forwardPass and backwardPass
     * stop early and sync starts over with the newer state.
     */
    private boolean newEventOccurred = false;

    // states of the observers that are being notified right now, innermost last
    private ArrayList<State> parentStates = new ArrayList<>();

    /**
     * Creates a new registry for the given owner.
     *
     * @param owner The owner of the lifecycle
     */
    public LifecycleRegistry(@NonNull LifecycleOwner owner) {
        lifecycleOwner = owner;
        state = State.INITIALIZED;
    }

    /**
     * Sets the current state without notifying the observers.
     *
     * @param state The new state of the owner.
     */
    public void markState(State state) {
        this.state = state;
    }

    /**
     * Handles lifecycle event dispatched by the owner. It figures out what should
     * be the current state of the Lifecycle and notifies observers.
     *
     * @param event The event that was received
     */
    public void handleLifecycleEvent(Event event) {
        state = getStateAfter(event);
        // The sync that is already running sees newEventOccurred and restarts with the updated
        // state, so nothing is lost by returning here.
        if (handlingEvent || addingObserverCounter != 0) {
            newEventOccurred = true;
            // we will figure out what to do on upper level.
            return;
        }
        handlingEvent = true;
        sync();
        handlingEvent = false;
    }

    // true when there are no observers or all of them are in the current state
    private boolean isSynced() {
        if (observerMap.size() == 0) {
            return true;
        }
        // Synced only when the eldest and newest observers both match the current state.
        State eldestObserverState = observerMap.eldest().getValue().state;
        State newestObserverState = observerMap.newest().getValue().state;
        return eldestObserverState == newestObserverState && state == newestObserverState;
    }

    private void popParentState() {
        parentStates.remove(parentStates.size() - 1);
    }

    private void pushParentState(State state) {
        parentStates.add(state);
    }

    /**
     * State reached after the event, e.g. ON_STOP gives CREATED and ON_PAUSE gives STARTED.
     */
    static State getStateAfter(Event event) {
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
    private static Event downEvent(State state) {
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
    private static Event upEvent(State state) {
        // INITIALIZED and DESTROYED both go up through ON_CREATE; forwardPass only calls this for
        // states below the current one, so RESUMED is never passed.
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
    private void forwardPass() {
        Iterator<Map.Entry<Object, ObserverWithState>> iterator =
                observerMap.iteratorWithAdditions();
        while (iterator.hasNext() && !newEventOccurred) {
            Map.Entry<Object, ObserverWithState> entry = iterator.next();
            ObserverWithState observer = entry.getValue();
            // The key is checked again on every step because a callback may have removed this
            // observer.
            while ((observer.state.compareTo(state) < 0 && !newEventOccurred
                    && observerMap.contains(entry.getKey()))) {
                pushParentState(observer.state);
                observer.dispatchEvent(lifecycleOwner, upEvent(observer.state));
                popParentState();
            }
        }
    }

    // moves observers that are ahead of the current state down to it
    private void backwardPass() {
        Iterator<Map.Entry<Object, ObserverWithState>> iterator =
                observerMap.descendingIterator();
        while (iterator.hasNext() && !newEventOccurred) {
            Map.Entry<Object, ObserverWithState> entry = iterator.next();
            ObserverWithState observer = entry.getValue();
            while ((observer.state.compareTo(state) > 0 && !newEventOccurred
                    && observerMap.contains(entry.getKey()))) {
                Event event = downEvent(observer.state);
                pushParentState(getStateAfter(event));
                observer.dispatchEvent(lifecycleOwner, event);
                popParentState();
            }
        }
    }

    private void sync() {
        while (!isSynced()) {
            // Cleared before each round so that only events arriving during this round force
            // another one.
            newEventOccurred = false;
            if (state.compareTo(observerMap.eldest().getValue().state) < 0) {
                backwardPass();
            }
            Map.Entry<Object, ObserverWithState> newest = observerMap.newest();
            // The up pass is skipped when an event arrived during the down pass, since the loop
            // restarts anyway.
            if (!newEventOccurred && newest != null
                    && state.compareTo(newest.getValue().state) > 0) {
                forwardPass();
            }
        }
        newEventOccurred = false;
    }

    /**
     * Lower of the two states, or state1 when state2 is null; min(RESUMED, STARTED) gives STARTED.
     */
    static State min(@NonNull State state1, @Nullable State state2) {
        return state2 != null && state2.compareTo(state1) < 0 ? state2 : state1;
    }

    /**
     * Adds the observer and brings it up to the current state at once, one event at a time.
     */
    @Override
    public void addObserver(@NonNull LifecycleObserver observer) {
        ObserverWithState statefulObserver = new ObserverWithState();
        statefulObserver.state = state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED;
        statefulObserver.lifecycleObserver = Lifecycling.getCallback(observer);
        if (observerMap.putIfAbsent(observer, statefulObserver) != null) {
            return;
        }
        // An observer added from inside a callback or another addObserver leaves the sync to the
        // outer call.
        boolean reentrance = addingObserverCounter != 0 || handlingEvent;
        State targetState = calculateTargetState(observer);
        addingObserverCounter++;
        while (statefulObserver.state.compareTo(targetState) < 0 && observerMap.contains(observer)) {
            pushParentState(statefulObserver.state);
            statefulObserver.dispatchEvent(lifecycleOwner, upEvent(statefulObserver.state));
            popParentState();
            targetState = calculateTargetState(observer);
        }
        if (!reentrance) {
            sync();
        }
        addingObserverCounter--;
    }

    // state a new observer may reach: not past the observer added before it, nor past the one
    // being notified
    private State calculateTargetState(Object observer) {
        Map.Entry<Object, ObserverWithState> previous = observerMap.ceil(observer);
        State siblingState = previous != null ? previous.getValue().state : null;
        State parentState = !parentStates.isEmpty() ? parentStates.get(parentStates.size() - 1) : null;
        return min(min(state, siblingState), parentState);
    }

    @Override
    public void removeObserver(@NonNull LifecycleObserver observer) {
        observerMap.remove(observer);
    }

    @NonNull
    @Override
    public State getCurrentState() {
        return state;
    }

    static class ObserverWithState {
        State state;
        GenericLifecycleObserver lifecycleObserver;

        void dispatchEvent(LifecycleOwner owner, Event event) {
            State newState = getStateAfter(event);
            // During the callback the observer holds the lower of old and new state: CREATED plus
            // ON_START stays CREATED until the callback returns, while RESUMED plus ON_PAUSE is
            // already STARTED.
            state = min(state, newState);
            lifecycleObserver.onStateChanged(owner, event);
            state = newState;
        }
    }
}
