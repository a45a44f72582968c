/*
 * Declares one callback, updateDetails, that takes nothing and returns nothing.
 */
package com.garnevio;

interface CallActivity {
    void updateDetails();
}
