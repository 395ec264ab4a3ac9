/*
 * Holds a single shared list of Observer objects in the order they were added; duplicates and null
 * are not stored, and removal reports whether an entry was present. The Observer interface
 * declares no methods.
 */
package com.calridor.framework;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds registered observers.
 */
public class ObserverRegistry
{
    public static interface Observer
    {

    };

    private static ObserverRegistry instance;

    private final List< Observer > listeners = new LinkedList< Observer >();

    private ObserverRegistry()
    {
    }

    public static ObserverRegistry getInstance()
    {
        if ( instance == null )
        {
            instance = new ObserverRegistry();
        }
        return instance;
    }

    public void addListener( Observer listener )
    {
        if ( listener != null && !listeners.contains( listener ) )
        {
            listeners.add( listener );
        }
    }

    public boolean removeListener( Observer listener )
    {
        if ( listener == null )
        {
            return false;
        }

        return listeners.remove( listener );
    }
}
