package com.android.vending.licensing;

/**
 * Stand-in for the licence server library (com.android.vending.licensing), which no package
 * registry serves. Only the type LicenseCheckActivity names is here.
 */
public interface Obfuscator {
}
