/*
 * Lazily created singleton that turns Base64 AES-CBC ciphertext back into strings. The constructor
 * first unwraps its own key material in two steps, after which decrypt uses the resulting key with
 * a fixed IV. A hand-written Base64 decoder feeds the cipher, and any decoding or cipher failure
 * yields an empty string instead of an exception.
 */
package com.zenvito.app;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ConfigDecryptor {
    private static ConfigDecryptor instance;
    /**
     * Slot 1 is both the first key and the IV for every decryption, and slot 3 is the charset for
     * the output. The constructor overwrites slots 0 and 2 with their plaintext.
     */
    private String[] encodedValues = new String[] {
            "Tzg5FXDY0KK6Ilq4vi8B/0kkzX/DI3CX1e6R7Q7G8v6eojUmiGxva6ynhKUV 5zAN",
            "h34TOlNoE09cJU==",
            "WxtwIqrzsJ2ZZKGIeaL8hsH5oE/SK6TDn/YXfJ2znrQ=",
            "UTF-8"
    };

    private ConfigDecryptor() {
        // Order matters: slot 2 must be decrypted first, because its plaintext is the key that
        // unlocks slot 0, and slot 0 then becomes the key decrypt uses.
        encodedValues[2] = aesDecrypt(encodedValues[1], encodedValues[2]);
        encodedValues[0] = aesDecrypt(encodedValues[2], encodedValues[0]);
    }
    private int base64Index(char c) {
        if (c >= 'A' && c <= 'Z') return c - 'A';
        if (c >= 'a' && c <= 'z') return c - 'a' + 26;
        if (c >= '0' && c <= '9') return c - '0' + 52;
        if (c == '+') return 62;
        if (c == '/') return 63;
        // Padding maps to zero bits; base64DecodeTo stops writing before any padded byte.
        if (c == '=') return 0;
        throw new RuntimeException(": " + c);
    }
    public static ConfigDecryptor getInstance() {
        if (instance == null) {
            instance = new ConfigDecryptor();
        }
        return instance;
    }
    private String aesDecrypt(String key, String value) {
        try {
            byte[] encrypted = base64Decode(value);
            // The IV must come to 16 bytes and the key to 16, 24 or 32 bytes from getBytes.
            // Otherwise init throws and the method returns "".
            IvParameterSpec iv = new IvParameterSpec(encodedValues[1].getBytes());
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] original = cipher.doFinal(encrypted);
            return new String(original, encodedValues[3]);
        }catch (Exception ex){

        }
        return "";
    }
    private void base64DecodeTo(String s, OutputStream out) throws IOException {
        int length = s.length();
        int i = 0;
        // Each pass decodes one four-character group into up to three bytes. For example, "QUJD"
        // gives 16<<18 + 20<<12 + 9<<6 + 3 = 0x414243, written as 0x41, 0x42, 0x43. A group cut
        // short by the end of the string throws StringIndexOutOfBoundsException.
        while (true) {
            // skip whitespace between 4-character groups
            while (i < length && s.charAt(i) <= ' ') {
                i++;
            }
            if (i == length) {
                return;
            }
            int bits = (base64Index(s.charAt(i)) << 18) + (base64Index(s.charAt(i + 1)) << 12)
                    + (base64Index(s.charAt(i + 2)) << 6) + base64Index(s.charAt(i + 3));
            out.write(bits >> 16 & 0xff);
            if (s.charAt(i + 2) == '=') {
                return;
            }
            out.write(bits >> 8 & 0xff);
            if (s.charAt(i + 3) == '=') {
                return;
            }
            out.write(bits & 0xff);
            i += 4;
        }
    }
    private byte[] base64Decode(String s){
        try{
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            base64DecodeTo(s, out);
            byte[] decoded = out.toByteArray();

            try {
                out.close();
            } catch (IOException closeException) {
                System.err.println(": " + closeException.toString());
            }

            return decoded;
        }
        catch(IOException decodeException) {
            throw new RuntimeException();
        }
    }
    /**
     * Null or empty input returns "" without touching the cipher; otherwise the key is slot 0, as
     * set by the constructor.
     */
    public String decrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return aesDecrypt(encodedValues[0], value);
    }
}
