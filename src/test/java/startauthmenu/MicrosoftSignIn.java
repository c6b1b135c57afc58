package startauthmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import com.google.gson.JsonObject;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.IPublicClientApplication.IMultipleAccountApplicationCreatedListener;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for Microsoft's sign-in service (Azure AD's sign-in page in the browser and its token endpoint), which
 * can't be had here. MSAL creates the app's MSAL application as it does on a device (from res/raw/msal_config.json,
 * with its checks of the app); that application's interactive acquireToken is answered as the sign-in of
 * {@link #login} in the tenant (directory) {@link #tenant}: the sign-in page's redirect to the configured redirect URI
 * goes to the app's activity that takes it, as the device's browser hands it on (none: the sign-in fails), and the
 * callback gets the signed-in user's result, whose access and ID tokens are JWTs of the user's claims (upn, oid, tid),
 * unsigned. Everything else goes to MSAL's application.
 */
@Implements(value = PublicClientApplication.class, isInAndroidSdk = false)
public class MicrosoftSignIn {
    /** The user who signs in on Microsoft's sign-in page. */
    public static String login;
    /** The tenant (directory id) of the user's company. */
    public static String tenant;

    @Implementation
    protected static void createMultipleAccountPublicClientApplication(
            Context context, int configuration, IMultipleAccountApplicationCreatedListener listener) {
        Shadow.directlyOn(PublicClientApplication.class, "createMultipleAccountPublicClientApplication",
                ClassParameter.from(Context.class, context), ClassParameter.from(int.class, configuration),
                ClassParameter.from(IMultipleAccountApplicationCreatedListener.class, new IMultipleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(IMultipleAccountPublicClientApplication application) {
                        listener.onCreated(signingIn(application));
                    }

                    @Override
                    public void onError(MsalException exception) {
                        listener.onError(exception);
                    }
                }));
    }

    private static IMultipleAccountPublicClientApplication signingIn(IMultipleAccountPublicClientApplication msal) {
        return (IMultipleAccountPublicClientApplication) Proxy.newProxyInstance(MicrosoftSignIn.class.getClassLoader(),
                new Class<?>[] {IMultipleAccountPublicClientApplication.class}, (proxy, method, args) -> {
                    if (method.getName().equals("acquireToken") && args.length == 3) {
                        signIn(msal, (Activity) args[0], (String[]) args[1], (AuthenticationCallback) args[2]);
                        return null;
                    }
                    try {
                        return method.invoke(msal, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    private static void signIn(IMultipleAccountPublicClientApplication msal, Activity activity, String[] scopes, AuthenticationCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        String redirectUri = msal.getConfiguration().getRedirectUri();
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUri + "?code=" + UUID.randomUUID()))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo taker = activity.getPackageManager().resolveActivity(redirect, 0);
        if (taker == null || !activity.getPackageName().equals(taker.activityInfo.packageName)) {
            main.post(() -> callback.onError(new MsalClientException("no_redirect_activity", "No activity of the app takes " + redirectUri)));
            return;
        }
        String oid = UUID.nameUUIDFromBytes(login.getBytes(StandardCharsets.UTF_8)).toString();
        JsonObject claims = new JsonObject();
        claims.addProperty("tid", tenant);
        claims.addProperty("oid", oid);
        claims.addProperty("upn", login);
        claims.addProperty("preferred_username", login);
        String idToken = jwt(claims);
        claims.addProperty("aud", "https://graph.microsoft.com");
        claims.addProperty("scp", String.join(" ", scopes));
        String accessToken = jwt(claims);
        IAccount account = new IAccount() {
            public String getId() { return oid + "." + tenant; }
            public String getAuthority() { return "https://login.microsoftonline.com/" + tenant; }
            public String getIdToken() { return idToken; }
            public Map<String, ?> getClaims() { return Map.of("tid", tenant, "oid", oid, "preferred_username", login); }
            public String getUsername() { return login; }
            public String getTenantId() { return tenant; }
        };
        IAuthenticationResult result = new IAuthenticationResult() {
            public String getAccessToken() { return accessToken; }
            public String getAuthorizationHeader() { return "Bearer " + accessToken; }
            public String getAuthenticationScheme() { return "Bearer"; }
            public Date getExpiresOn() { return new Date(System.currentTimeMillis() + 3600_000); }
            public String getTenantId() { return tenant; }
            public IAccount getAccount() { return account; }
            public String[] getScope() { return scopes; }
            public UUID getCorrelationId() { return UUID.randomUUID(); }
        };
        main.post(() -> callback.onSuccess(result));
    }

    private static String jwt(JsonObject claims) {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        return base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }
}
