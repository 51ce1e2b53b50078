package com.ixdetec.sop.api.client;

/**
 * Keeps the access token the API client was granted until a minute before it expires.
 */
public class TokenManager {

    public interface TokenStore {

        String getToken();

        void saveToken(String token, Integer expiresIn);

        void clearToken();
    }

    private static final long EXPIRY_MARGIN = 60 * 1000L;

    private static TokenManager instance;

    private final TokenStore tokenStore = new MemoryTokenStore();

    public static synchronized TokenManager getInstance() {
        if (instance == null) {
            instance = new TokenManager();
        }
        return instance;
    }

    public TokenStore getTokenStore() {
        return tokenStore;
    }

    public void invalidateToken() {
        tokenStore.clearToken();
    }

    public void resetToken() {
        tokenStore.clearToken();
    }

    static final class MemoryTokenStore implements TokenStore {
        private String token;
        private long expiresAt;

        /**
         * Returns null when no token is kept or the kept one has expired.
         */
        @Override
        public synchronized String getToken() {
            if (token == null || System.currentTimeMillis() >= expiresAt) {
                return null;
            }
            return token;
        }

        /**
         * expiresIn is the token's lifetime in seconds, as "/token" answers it.
         */
        @Override
        public synchronized void saveToken(String token, Integer expiresIn) {
            this.token = token;
            this.expiresAt = System.currentTimeMillis() + expiresIn * 1000L - EXPIRY_MARGIN;
        }

        @Override
        public synchronized void clearToken() {
            token = null;
            expiresAt = 0;
        }
    }
}
