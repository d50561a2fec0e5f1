/*
 * Passes a list of id strings and a request to hide a progress overlay up to the host.
 */
package com.pridetra.listeners;

import java.util.ArrayList;

public interface FactContentFragmentListener {
    void updateUserView(ArrayList<String> ids);
    void hideProgressOverlap();
}
