/*
 * A single-method interface, so a lambda can stand for it.
 */
package com.ixlerio.app.core;

// Receives the result of an asynchronous step, such as the text typed into a prompt.

public interface Callback<T> {
    void call(T result);
}
