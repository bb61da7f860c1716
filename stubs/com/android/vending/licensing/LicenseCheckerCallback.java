package com.android.vending.licensing;

/**
 * Stand-in for the licence server library (com.android.vending.licensing), which no package
 * registry serves. The callback a licence check reports to, on the main thread.
 */
public interface LicenseCheckerCallback {

    public void allow();

    public void dontAllow();

    public void applicationError(ApplicationErrorCode errorCode);

    public enum ApplicationErrorCode {
        INVALID_PACKAGE_NAME,
        NON_MATCHING_UID,
        NOT_MARKET_MANAGED,
        CHECK_IN_PROGRESS,
        INVALID_PUBLIC_KEY,
        MISSING_PERMISSION
    }
}
