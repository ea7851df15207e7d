package charger.ufo.in;

/**
 * Settings of the chat service account (QBSettings.init and setAccountKey). The app's chat runs against the
 * in-memory chat stand-in, which accepts any values; these are placeholders, not credentials.
 */
public class QuickBloxAuthentication {

    public static final String APP_ID = "1";
    public static final String AUTH_KEY = "local-auth-key";
    public static final String AUTH_SECRET = "local-auth-secret";
    public static final String ACCOUNT_KEY = "local-account-key";
}
