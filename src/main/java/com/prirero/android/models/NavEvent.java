package com.prirero.android.models;

/**
 * One entry of a function's "on" list: what to run when the function ends with a given outcome.
 */
public class NavEvent {

    /**
     * The outcome an event answers to.
     */
    public enum NavEventType {
        Success,
        Fail
    }
}
