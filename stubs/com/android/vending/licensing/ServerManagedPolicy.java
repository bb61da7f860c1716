package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licence server library (com.android.vending.licensing), which no package
 * registry serves. It holds no cached grant, so it never lets a check pass.
 */
public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
