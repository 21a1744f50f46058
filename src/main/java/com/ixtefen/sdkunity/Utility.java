/*
 * Maps numeric login type codes to session providers: 1, 3, 4 and 5 map to providers, and any
 * other value, including 2, yields null.
 */
package com.ixtefen.sdkunity;

import com.zalsabex.sdk.GGLoginSession;

public class Utility {
    public static GGLoginSession.SessionProvider getProvider(final int loginType) {
        switch (loginType) {
            case 1:
                return GGLoginSession.SessionProvider.GARENA;
            case 5:
                return GGLoginSession.SessionProvider.VK;
            case 3:
                return GGLoginSession.SessionProvider.FACEBOOK;
            case 4:
                return GGLoginSession.SessionProvider.GUEST;
            default:
                return null;
        }
    }
}
