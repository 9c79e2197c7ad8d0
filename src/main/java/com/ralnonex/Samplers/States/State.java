/*
 * Base for the sampled states: each carries a millisecond timestamp, is ordered by it, and is
 * Observable so a change can be announced to listeners.
 */
package com.ralnonex.Samplers.States;

import java.io.Serializable;
import java.util.Observable;

public abstract class State extends Observable implements Serializable, Comparable<State>{
	private static final long serialVersionUID = 6096702452155929907L;

	protected long timestamp;

	public State(){}
	
	protected State(long timestamp){
		this.timestamp = timestamp;
	}
	
	@Override
	public int compareTo(State another) {
		if (this.timestamp == another.getTimestamp()){
			return  0;
		} else if (this.timestamp > another.getTimestamp()){
			return 1;
		} else {
			return -1;
		}
	}

	public long getTimestamp(){
		return timestamp;
	}
		
	@Override
	public abstract State clone();

	public void update(){
		update(null);
	}

	public void update(Object obj){
		// Restamps before notifying so observers see the new time; without setChanged, Observable
		// would skip the notification.
		this.timestamp = System.currentTimeMillis();
		setChanged();
		if (obj == null){
			notifyObservers();
		} else {
			notifyObservers(obj);
		}
	}

}
