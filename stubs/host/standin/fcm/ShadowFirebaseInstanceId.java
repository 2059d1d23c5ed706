/*
 * Unlike the library, getInstance here needs no initialized default FirebaseApp, and getToken
 * never returns null: it returns a random UUID, made on the first call and kept until reset, where
 * the library's may return null while a token is still being fetched.
 */
package standin.fcm;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;

import java.util.UUID;
import java.util.concurrent.Executor;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for Firebase Instance ID, whose registration token comes from Google's registration
 * service for the app's Firebase project: neither the service nor the project's settings (made at
 * build time from the project's google-services file, which the sources lack) can be had. The app's
 * instance asks for its token and gets one, issued on the first request and kept for the process,
 * as the registration service issues it; the instance is not tied to a FirebaseApp.
 */
@Implements(className = "com.google.firebase.iid.FirebaseInstanceId", isInAndroidSdk = false)
public class ShadowFirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private static String token;

    @Implementation
    protected static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            try {
                instance = ReflectionHelpers.callConstructor(FirebaseInstanceId.class,
                        ClassParameter.from(FirebaseApp.class, null),
                        ClassParameter.from(Class.forName("com.google.firebase.iid.Metadata"), null),
                        ClassParameter.from(Executor.class, null),
                        ClassParameter.from(Executor.class, null),
                        ClassParameter.from(Provider.class, null),
                        ClassParameter.from(Provider.class, null),
                        ClassParameter.from(FirebaseInstallationsApi.class, null));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /** The instance holds nothing of a FirebaseApp: its project settings are not there. */
    @Implementation
    protected void __constructor__(FirebaseApp app, @ClassName("com.google.firebase.iid.Metadata") Object metadata,
            Executor networkIoExecutor, Executor fileIoExecutor, Provider<?> userAgentPublisher,
            Provider<?> heartBeatInfo, FirebaseInstallationsApi firebaseInstallations) {
    }

    @Implementation
    protected String getToken() {
        synchronized (ShadowFirebaseInstanceId.class) {
            if (token == null) {
                token = UUID.randomUUID().toString();
            }
            return token;
        }
    }

    @Resetter
    public static synchronized void reset() {
        instance = null;
        token = null;
    }
}
