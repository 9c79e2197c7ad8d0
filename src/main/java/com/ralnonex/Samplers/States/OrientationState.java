/*
 * Stores a device orientation as Vertical, Horizontal or Unknown, starting at Unknown.
 */
package com.ralnonex.Samplers.States;

public class OrientationState extends State {
	private static final long serialVersionUID = -3816202095688723522L;

	public static enum Orientation {
		Vertical, Horizontal, Unknown;
	}

	public OrientationState() {}
	
	/**
	 * Private, so outside this class a state with a chosen orientation comes from the no-argument
	 * constructor plus the public field, or from clone.
	 */
	private OrientationState(Orientation orientation, long timestamp) {
		super(timestamp);
		this.currentOrientation = orientation;
	}

	public Orientation currentOrientation = Orientation.Unknown;

	@Override
	public OrientationState clone() {
		return new OrientationState(currentOrientation, System.currentTimeMillis());
	}
}
