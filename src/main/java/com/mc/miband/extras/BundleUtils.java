package com.mc.miband.extras;

import android.content.Intent;
import android.os.Bundle;

public final class BundleUtils {

    /**
     * A null intent or one without extras counts as not corrupt. Corrupt extras are emptied in
     * place, so later reads of the intent's bundle do not throw again.
     */
    public static boolean hasCorruptExtras(final Intent intent) {
        final Bundle extras = (intent == null) ? null : intent.getExtras();
        if (!clearIfCorrupted(extras)) {
            return false;
        }
        // getExtras gives a copy: the emptied copy replaces the intent's own extras
        intent.replaceExtras(extras);
        return true;
    }

    public static boolean clearIfCorrupted(final Bundle bundle) {
        boolean isCorrupt = false;
        try {
            if(bundle != null) {
                // Forces the bundle to unparcel; a failure means its content is unreadable
                bundle.containsKey(null);
            }
        } catch(Exception e) {
            bundle.clear();
            isCorrupt = true;
        }
        return isCorrupt;
    }
}
