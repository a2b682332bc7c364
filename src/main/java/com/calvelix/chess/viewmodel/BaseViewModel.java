/*
 * Base for view models that report changes to two kinds of observers: property listeners, which
 * get only a property name, and value listeners, which get an id plus up to two values. Every
 * notification and toast is posted to a Handler created in the constructor. Callbacks therefore
 * run later on that handler's thread, not inside the notifying call. Subclasses extend saveState
 * and restoreState to keep their own state in a Bundle.
 */
package com.calvelix.chess.viewmodel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.calvelix.chess.AnalyticsTracker;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseViewModel {

    private static final String logTag = "ViewModel";

    protected List<PropertyListener> stateListeners;
    protected List<ValueListener> listeners;

    protected final Activity activity;
    protected final Handler handler;
    protected final AnalyticsTracker reporter;

    /**
     * The no-argument Handler binds to the constructing thread's looper, so instances must be
     * created on a thread that has one.
     */
    protected BaseViewModel(Activity activity) {
        stateListeners = new ArrayList<>();
        listeners = new ArrayList<>();

        this.activity = activity;
        this.handler = new Handler();
        this.reporter = AnalyticsTracker.getInstance(activity);
    }

    protected void notifyPropertyChanged(String propertyName) {
        // Iterates over a copy, so listeners added or removed during this loop affect only later
        // notifications; each listener gets its own posted callback.
        for (PropertyListener listener : Lists.newArrayList(stateListeners)) {
            handler.post(() -> listener.onPropertyChanged(propertyName));
        }
    }

    protected void notifyChanged(String id) {
        notifyValueChanged(id, null);
    }

    /**
     * Value listeners receive the value as the first argument and null as the second.
     */
    protected void notifyValueChanged(String id, Object value) {
        notifyListeners(id, value, null);
    }

    protected void notifyListeners(String id, Object arg1, Object arg2) {
        for (ValueListener listener : Lists.newArrayList(listeners)) {
            handler.post(() -> listener.onValueChanged(id, arg1, arg2));
        }
    }

    /**
     * Errors from showing the toast are logged rather than thrown, because they occur later on the
     * handler thread, where no caller could catch them.
     */
    protected void showToast(String text, int duration) {
        handler.post(() -> {
            if (activity != null && activity.getApplicationContext() != null) {
                try {
                    Toast.makeText(activity.getApplicationContext(), text, duration).show();
                } catch (Exception ex) {
                    Log.e(logTag, "Unable to show toast: " + ex.getMessage());
                }
            }
        });
    }

    public void addStateListener(PropertyListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void addListener(ValueListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeStateListener(PropertyListener listener) {
        if (stateListeners.contains(listener)) {
            stateListeners.remove(listener);
        }
    }

    public void removeListener(ValueListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns a new empty Bundle, which subclasses fill after calling super.
     */
    public Bundle saveState() {
        return new Bundle();
    }

    public void restoreState(Bundle state) {

    }
}
