/*
 * Lets an avatar view tell registered java.util.Observer instances that its state changed.
 * setChanged must come first, because notifyObservers does nothing unless the object is marked as
 * changed.
 */
package com.ralnonex.ui;

import com.ralnonex.utils.Log;

import java.util.Observable;

public class RalnonexHappyMomentAvatarObservable extends Observable {

    private final String TAG = RalnonexHappyMomentAvatarObservable.class.getSimpleName();

    public void update() {

        Log.d(TAG, "update()");

        super.setChanged();
        super.notifyObservers();
    }
}
