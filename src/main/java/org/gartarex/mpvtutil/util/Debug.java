package org.gartarex.mpvtutil.util;

/**
 * This is a compile-time constant, so classes using it inline the value and must be recompiled
 * when it changes.
 */
public class Debug {

    /**
    * <code>true</code> the env is set up to perform development build
    * <code>false</code> the env is set up to perform a full production build
    */
    public final static boolean DEBUGBUILD = false;
}
