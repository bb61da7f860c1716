package com.samsung.smcl.utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Holds a collection of callbacks. Callbacks are removed when no longer in use
 * by the client or holder.
 * 
 * 
 * @param <T>
 *            The type of callback objects being managed
 */
public class CallbackList<T> {
    /** List of callback objects */
    private Collection<WeakReference<T>> mCbRefs;
    
    /**
     * Creates an object for managing callback objects.
     */
    public CallbackList() {
        // Holds weak references, so the list never keeps a callback alive; a caller must keep its
        // own strong reference or the callback drops out.
        mCbRefs = new ArrayList<WeakReference<T>>();
    }

    /**
     * Adds a callback object to the list. The callback object is added only if
     * it does not already exist in the list.
     * 
     * @param cb The callback object to add to the list.
     */
    public void add(T cb) {
        // Assume initially that we aren't already managing this object
        boolean found = false;

        /*
         * Loop through all entries in the list and remove any that have become
         * stale, i.e. the object is no longer in use, and check whether this
         * object is already in here
         */
        Iterator<WeakReference<T>> it = mCbRefs.iterator();
        while (it.hasNext()) {
            WeakReference<T> ref = it.next();

            // Get the callback. If it has become stale, remove it from the list
            if (ref.get() == null) {
                it.remove();
            }
            // If it is active, compare it with the one to be added
            else {
                // Matching is by identity, not equals, so two equal but distinct objects are both
                // kept.
                if (ref.get() == cb) {
                    // No break, so the whole list is still walked and every cleared entry pruned.
                    found = true;
                }
            }
        }

        // Add the callback if it isn't already being managed
        if (!found) {
            // A null callback is stored as a reference whose get() is null, so it is pruned on the
            // next walk.
            mCbRefs.add(new WeakReference<T>(cb));
        }
    }

    /**
     * Removes a callback object from the list.
     * 
     * @param cb
     *            The callback object to remove from the list
     */
    public void remove(T cb) {
        /*
         * Loop through all entries in the list and remove any that have become
         * stale, i.e. the object is no longer in use. Additionally, remove
         * the one that matches the input parameter.
         */
        Iterator<WeakReference<T>> it = mCbRefs.iterator();
        while (it.hasNext()) {
            WeakReference<T> ref = it.next();

            // Get the callback. If it has become stale, remove it from the list
            if (ref.get() == null) {
                it.remove();
            }
            // If it is active but matches the input parameter, remove it from
            // the list
            else {
                if (ref.get() == cb) {
                    // Removes by identity; a callback not in the list leaves it unchanged apart
                    // from pruning.
                    it.remove();
                }
            }
        }
    }
    
    /**
     * Retrieves a list of callback objects from the list
     * 
     * @return Collection of active callback objects currently held of type T
     */
    public Collection<T> getList() {
        Iterator<WeakReference<T>> it = mCbRefs.iterator();
        // Returns a fresh collection, so callers may add or remove callbacks while iterating the
        // result.
        Collection<T> cbList = new ArrayList<T>();

        // Get list of active callback objects
        while (it.hasNext()) {
            WeakReference<T> ref = it.next();

            if (ref.get() == null) {
                it.remove();
            }
            else {
                cbList.add(ref.get());
            }
        }

        return cbList;
    }
}
