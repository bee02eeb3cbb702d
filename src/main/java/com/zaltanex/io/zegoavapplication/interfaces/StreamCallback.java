/*
 * Notice that a removed stream belonged to a user ID starting with c_.
 */
package com.zaltanex.io.zegoavapplication.interfaces;

public interface StreamCallback {
    void onStreamUpdated();
}
