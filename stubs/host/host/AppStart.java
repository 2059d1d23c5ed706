package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblafen.service.OblafenService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's host under Robolectric: the part that Android plays when the app starts, and no more.
 * Robolectric has created the Application class that the manifest names; this binds the real
 * OblafenService for whoever asks (Robolectric hands a bound service's binder to the caller),
 * registers the phone's stand-in providers, launches the launcher activity, follows the activities
 * that it starts, lets the main looper run, prints the screen shown and writes a PNG of it.
 *
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        System.out.println("Screen: " + describe(screen));
        System.out.println("PNG: " + screenshot(screen, new File("target/start.png")).getAbsolutePath());
    }

    /** Starts the app as a phone does: service bindable, providers there, launcher activity up. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, OblafenService.class).setAction("com.oblafen.service.ACTION_BIND_APP_OBLAFEN_SERVICE");
        service = Robolectric.buildService(OblafenService.class, bind).create();
        IBinder binder = service.get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OblafenService.class), binder);
        PhoneProviders.register();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(launcher);
    }

    private static ServiceController<OblafenService> service;
    private static int startId;

    /** Hands the service the start commands that the app sent it, as Android would. */
    private static void deliverStartCommands() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent() != null && OblafenService.class.getName().equals(intent.getComponent().getClassName())) {
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches an activity from an intent, then each activity that the shown one starts. */
    public static Activity follow(Intent intent) {
        Activity shown = null;
        while (intent != null) {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(activityClass(intent), intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            deliverStartCommands();
            shown = controller.get();
            intent = shadowOf(shown).getNextStartedActivity();
        }
        return shown;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity, and the texts that its visible views show. */
    public static String describe(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return activity.getClass().getSimpleName() + " " + texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
