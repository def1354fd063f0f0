package com.prirero.android.exception;

/**
 * An image could not be decoded into a bitmap.
 */
public class BitmapDecoderException extends Exception {

    public BitmapDecoderException(String message) {
        super(message);
    }

    public BitmapDecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
