/*
 * Callback reporting which navigation drawer position the user selected.
 */
package com.pelrevan.tasm2m.wind.callbacks;

public interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavigationDrawerItemSelected(int position);
}
