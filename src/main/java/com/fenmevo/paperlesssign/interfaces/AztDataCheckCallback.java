/*
 * Callback pair: getResult gets control and response data, and errorData gets an error text.
 */
package com.fenmevo.paperlesssign.interfaces;

public interface AztDataCheckCallback {
    void getResult(String controlData, String responseData);
    void errorData(String errorData);
}
