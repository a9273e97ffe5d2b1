/*
 * Decodes Base64 text and turns the IllegalArgumentException raised by malformed input into an
 * IOException, so callers catch one checked type.
 */
package com.norvavel.payment.ui;

import android.util.Base64;

import java.io.IOException;

/**
 * 解码服务器以Base64传送的文字(消费记录的金额和描述)
 */
public final class TextDecoder {
    public static byte[] decode(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage());
        }
    }
}
