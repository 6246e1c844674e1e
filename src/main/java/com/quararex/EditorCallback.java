/*
 * Declares a single no-argument action for callers to implement and invoke.
 */
package com.quararex;

public interface EditorCallback {
    void onAction();
}
