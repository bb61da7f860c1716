package com.android.vending.licensing;

/**
 * Stand-in for the licence server library (com.android.vending.licensing), which no package
 * registry serves. Nothing is stored through it, so it keeps nothing.
 */
public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
