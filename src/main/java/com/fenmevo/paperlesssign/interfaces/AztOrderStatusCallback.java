/*
 * Single callback with no arguments, so a finished order status carries no result data.
 */
package com.fenmevo.paperlesssign.interfaces;

public interface AztOrderStatusCallback {
    void onFinish();
}
