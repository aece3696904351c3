/*
 * Holds the single read-only set of barcode formats the scanner accepts, which contains only QR
 * codes; the class cannot be instantiated.
 */
package com.fenmevo.paperlesssign.customer.zxing;

import com.google.zxing.BarcodeFormat;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * 可识别的码制集合
 */
public final class DecodeFormatManager {
    public static final Set<BarcodeFormat> QR_CODE_FORMATS = Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.QR_CODE));

    private DecodeFormatManager() {
    }
}
