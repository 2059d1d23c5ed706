package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.oblafen.service.OblafenService;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Android's part for the app's own services, once AppStart has started the app: a service is
 * created when it is first bound or started, a bind gets what the service's onBind returns for its
 * intent, each start command reaches the service, and a created service is listed as running, all
 * on the main thread as Android runs them. Robolectric keeps its record of the starts.
 */
@Implements(Instrumentation.class)
public class AppServices extends ShadowInstrumentation {

    /** Set by AppStart.launch(): the app's services run from then on in this test. */
    boolean running;
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
    private final Set<ServiceConnection> connections = new HashSet<>();
    private final List<ActivityManager.RunningServiceInfo> listed = new ArrayList<>();
    private int startId;

    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName started = super.startService(intent);
        ComponentName component = ownService(intent);
        if (component != null) {
            Intent command = new Intent(intent);
            new Handler(Looper.getMainLooper()).post(() -> service(component).withIntent(command).startCommand(0, ++startId));
        }
        return started;
    }

    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        return bind(intent, connection, Runnable::run) || super.bindService(intent, connection, flags);
    }

    @Override
    protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
        return bind(intent, connection, executor) || super.bindService(intent, flags, executor, connection);
    }

    @Override
    protected void unbindService(ServiceConnection connection) {
        if (!connections.remove(connection)) {
            super.unbindService(connection);
        }
    }

    private boolean bind(Intent intent, ServiceConnection connection, Executor executor) {
        ComponentName component = ownService(intent);
        if (component == null) {
            return false;
        }
        connections.add(connection);
        Intent bind = new Intent(intent);
        new Handler(Looper.getMainLooper()).post(() -> {
            IBinder binder = binders.computeIfAbsent(new Intent.FilterComparison(bind), key -> service(component).get().onBind(bind));
            executor.execute(() -> {
                if (!connections.contains(connection)) {
                    return;
                }
                if (binder != null) {
                    connection.onServiceConnected(component, binder);
                } else {
                    connection.onNullBinding(component);
                }
            });
        });
        return true;
    }

    /** The app's own service that the intent names, once the app runs; else null. */
    private ComponentName ownService(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = running ? app.getPackageManager().resolveService(intent, 0) : null;
        if (info == null || info.serviceInfo == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
            return null;
        }
        return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> service(ComponentName component) {
        ServiceController<? extends Service> service = services.get(component);
        if (service == null) {
            try {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(component.getClassName()),
                        new Intent().setComponent(component));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(component, service);
            if (service.get() instanceof OblafenService) {
                AppStart.service = (ServiceController<OblafenService>) service;
            } else if (service.get() instanceof SyncService) {
                AppStart.messaging = (SyncService) service.get();
            }
            service.create();
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = component;
            listed.add(info);
            Application app = RuntimeEnvironment.getApplication();
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(listed);
        }
        return service;
    }
}
