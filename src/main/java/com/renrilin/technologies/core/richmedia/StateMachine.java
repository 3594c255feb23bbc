/*
 * Tracks a rich media ad through five states. Each transition method acts only from its allowed
 * source states and otherwise ignores the call. changeState notifies the listener with the old and
 * new states before it updates the field, so during the callback getState still returns the old
 * state.
 */
package com.renrilin.technologies.core.richmedia;

public class StateMachine {
	
	public interface StateChangeListener {
		public void onStateChanged(State oldState, State newState);
	}

	private StateChangeListener stateChangeListener;
	
	public enum State {
		DEFAULT,
		RESIZED,
		HIDDEN,
		EXPANDED,
		LOADING;
		
		public boolean isLoading() {
			// Enum constants are singletons, so compareTo returning 0 means this constant is
			// LOADING.
			return (compareTo(LOADING) == 0);
		}
		
		public boolean isDefault() {
			return (compareTo(DEFAULT) == 0);
		}
		
		public boolean isResized() {
			return (compareTo(RESIZED) == 0);
		}
		
		public boolean isHidden() {
			return (compareTo(HIDDEN) == 0);
		}
		
		public boolean isExpanded() {
			return (compareTo(EXPANDED) == 0);
		}
		
		public String getJavascriptName() {
			// Gives the form the page expects, such as "resized" for RESIZED.
			return name().toLowerCase();
		}
	}

	private State state = State.DEFAULT;
	
	public StateMachine(State initialState) {
		// No listener can be set yet at this point, so this initial change notifies nobody.
		changeState(initialState);
	}
	
	public StateMachine() {
		this(State.LOADING);
	}
	
	public void ready() {
		if (state.isLoading()) {
			changeState(State.DEFAULT);
		}
	}
	
	public void expand() {
		// EXPANDED is reachable only from DEFAULT or RESIZED. Calls from any other state are
		// ignored.
		if (state.isDefault() || state.isResized()) {
			changeState(State.EXPANDED);
		}
	}
	
	public void resize() {
		if (state.isDefault() || state.isExpanded()) {
			changeState(State.RESIZED);
		}
	}
	
	public void close() {
		// Closing twice from EXPANDED first returns to DEFAULT and then hides the ad.
		if (state.isDefault()) {
			changeState(State.HIDDEN);
		} else if (state.isExpanded() || state.isResized()) {
			changeState(State.DEFAULT);
		}
	}
	
	public void show() {
		if (state.isHidden()) {
			changeState(State.DEFAULT);
		}
	}
	
	public State getState() {
		return state;
	}
	
	private void changeState(State newState) {
		if (stateChangeListener != null) {
			stateChangeListener.onStateChanged(state, newState);
		}
		state = newState;
	}
	
	public void setStateChangeListener(StateChangeListener listener) {
		stateChangeListener = listener;
	}
	
}
