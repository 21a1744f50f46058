package com.zalsabex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the sign-in SDK's session (replacement). The session is real state: the sign-in
 * service behind it is a plain stand-in that opens a session at once with a generated open id and
 * token. The last opened session is kept in SharedPreferences so that it survives a restart, and a
 * guest keeps its open id on the device until the guest is reset.
 */
public class GGLoginSession {
    public static final int ERROR_NO_PROVIDER = 1001;
    public static final int ERROR_CANCELLED = 1002;

    private static final String PREFS = "com.zalsabex.sdk.session";
    private static final String GUEST_OPEN_ID = "guest_open_id";

    public enum SessionProvider {
        GARENA(1), FACEBOOK(3), GUEST(4), VK(5);

        private final int value;

        SessionProvider(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public interface SessionCallback {
        void onSessionProcessed(GGLoginSession session, Exception exception);
    }

    public static class TokenValue {
        private final String authToken;
        private final String openId;

        TokenValue(String authToken, String openId) {
            this.authToken = authToken;
            this.openId = openId;
        }

        public String getAuthToken() {
            return authToken;
        }

        public String getOpenId() {
            return openId;
        }
    }

    public static class Builder {
        private final GGLoginSession session = new GGLoginSession();

        public Builder(Context context) {
            storage = context.getApplicationContext();
        }

        public Builder setApplicationId(String applicationId) {
            session.applicationId = applicationId;
            return this;
        }

        public Builder setApplicationKey(String applicationKey) {
            session.applicationKey = applicationKey;
            return this;
        }

        public Builder setAuthMode(AuthMode authMode) {
            session.authMode = authMode;
            return this;
        }

        public Builder setSessionProvider(SessionProvider provider) {
            session.provider = provider;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            session.requestCode = requestCode;
            return this;
        }

        public GGLoginSession build() {
            return session;
        }
    }

    static Context storage;
    private static GGLoginSession currentSession;
    static GGLoginSession bindSession;

    String applicationId;
    String applicationKey;
    AuthMode authMode;
    SessionProvider provider;
    int requestCode;
    private SessionStatus status = SessionStatus.CLOSED;
    private String openId;
    private TokenValue tokenValue;
    private int errorCode;
    private SessionCallback callback;

    public static GGLoginSession getCurrentSession() {
        return currentSession;
    }

    /** Forgets the current session, in memory and in storage. */
    public static void clearSession() {
        currentSession = null;
        if (storage != null) {
            prefs().edit().remove("provider").remove("open_id").remove("token").apply();
        }
    }

    /** Forgets a Facebook or VK session: the bind session and the current or stored one. */
    public static void clearThirdPartySession() {
        if (bindSession != null && isThirdParty(bindSession.provider)) {
            bindSession = null;
        }
        GGLoginSession last = currentSession != null ? currentSession : restore();
        if (last != null && isThirdParty(last.provider)) {
            clearSession();
        }
    }

    public SessionStatus getSessionStatus() {
        return status;
    }

    public String getOpenId() {
        return openId;
    }

    public int getPlatform() {
        return provider == null ? 0 : provider.getValue();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public SessionProvider getSessionProvider() {
        return provider;
    }

    public TokenValue getTokenValue() {
        return tokenValue;
    }

    private static boolean isThirdParty(SessionProvider provider) {
        return provider == SessionProvider.FACEBOOK || provider == SessionProvider.VK;
    }

    private static SharedPreferences prefs() {
        return storage.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored last session, or null when there is none. */
    static GGLoginSession restore() {
        if (storage == null) {
            return null;
        }
        SharedPreferences prefs = prefs();
        String provider = prefs.getString("provider", null);
        if (provider == null) {
            return null;
        }
        GGLoginSession session = new GGLoginSession();
        session.provider = SessionProvider.valueOf(provider);
        session.openId = prefs.getString("open_id", null);
        session.tokenValue = new TokenValue(prefs.getString("token", null), session.openId);
        session.status = SessionStatus.TOKEN_AVAILABLE;
        return session;
    }

    static void makeCurrent(GGLoginSession session) {
        currentSession = session;
    }

    /** Forgets the guest's open id, and the current or stored session when it is a guest. */
    static void resetGuest() {
        if (storage == null) {
            return;
        }
        prefs().edit().remove(GUEST_OPEN_ID).apply();
        GGLoginSession last = currentSession != null ? currentSession : restore();
        if (last != null && last.provider == SessionProvider.GUEST) {
            clearSession();
        }
    }

    /**
     * Opens the session through OPENING to TOKEN_AVAILABLE, or CLOSED_WITH_ERROR when it has no
     * provider, telling the callback at each step. A login session becomes the current one and is
     * stored; a failed login leaves no current session.
     */
    void open(SessionCallback callback, boolean login) {
        this.callback = callback;
        status = SessionStatus.OPENING;
        errorCode = 0;
        callback.onSessionProcessed(this, null);
        if (provider == null) {
            if (login) {
                currentSession = null;
            }
            close(ERROR_NO_PROVIDER);
            return;
        }
        if (openId == null && provider == SessionProvider.GUEST) {
            openId = prefs().getString(GUEST_OPEN_ID, null);
        }
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "");
        }
        tokenValue = new TokenValue(UUID.randomUUID().toString(), openId);
        status = SessionStatus.TOKEN_AVAILABLE;
        if (login) {
            currentSession = this;
            SharedPreferences.Editor editor = prefs().edit().putString("provider", provider.name())
                    .putString("open_id", openId).putString("token", tokenValue.getAuthToken());
            if (provider == SessionProvider.GUEST) {
                editor.putString(GUEST_OPEN_ID, openId);
            }
            editor.apply();
        }
        callback.onSessionProcessed(this, null);
    }

    /** Closes the session with an error code and tells the callback that opened it, if any. */
    void close(int errorCode) {
        status = SessionStatus.CLOSED_WITH_ERROR;
        this.errorCode = errorCode;
        tokenValue = null;
        if (currentSession == this) {
            clearSession();
        }
        if (callback != null) {
            callback.onSessionProcessed(this, null);
        }
    }

    boolean waitsFor(int requestCode) {
        return requestCode != 0 && this.requestCode == requestCode && status == SessionStatus.TOKEN_AVAILABLE;
    }
}
