/*
 * Single callback that reports, as a boolean, whether the permission check completed.
 */
package com.fenmevo.paperlesssign.interfaces;

public interface AztOpenListener {
    void onPermissionCheck(boolean isComplete);
}
