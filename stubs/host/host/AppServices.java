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
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.oblafen.service.OblafenService;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowService;

/**
 * Android's part for the app's own services, once AppStart has started the app: a service is
 * created when it is first bound or started, a bind gets what the service's onBind returns for its
 * intent, each start command reaches the service, and a created service is listed as running with
 * its process and pid, all on the main thread as Android runs them. A service stopped (stopSelf,
 * stopService) with no bind left is destroyed, and a later start creates a new one. Process.killProcess
 * of the app's own process ends its binds; of a service's process, its services go with no more of
 * their code run (AppStart.newServiceProcess drops what that process held, the app's process keeps its
 * own) and their binds are disconnected, then connected to the service created anew, as Android does
 * for a bind that creates. Robolectric keeps its record of the starts.
 */
@Implements(Instrumentation.class)
public class AppServices extends ShadowInstrumentation {

    /** Set by AppStart.launch(): the app's services run from then on in this test. */
    boolean running;
    /** Read by a service's stopSelf on the service's own threads too. */
    private final Map<ComponentName, Running> services = new ConcurrentHashMap<>();
    private final Map<ServiceConnection, Bind> connections = new HashMap<>();
    /** The app's processes, by name: the pid of each is the app's own pid plus its place here. */
    private final List<String> processes = new ArrayList<>();

    /** A created service: its controller, its process, whether it is started, and its binders by intent. */
    private static class Running {
        ServiceController<? extends Service> controller;
        String process;
        boolean started;
        int lastStartId;
        final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
    }

    /** A bind of one of the app's connections. */
    private static class Bind {
        ComponentName component;
        Intent intent;
        Executor executor;
    }

    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName started = super.startService(intent);
        ComponentName component = ownService(intent);
        if (component != null) {
            Intent command = new Intent(intent);
            post(() -> {
                Running service = service(component);
                service.started = true;
                service.controller.withIntent(command).startCommand(0, ++service.lastStartId);
            });
        }
        return started;
    }

    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        // The flags are not passed on, so a bind here always creates the service. Android creates
        // a service for a bind only when the flags hold BIND_AUTO_CREATE; otherwise the bind waits
        // until something else creates the service.
        return bind(intent, connection, Runnable::run) || super.bindService(intent, connection, flags);
    }

    @Override
    protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
        return bind(intent, connection, executor) || super.bindService(intent, flags, executor, connection);
    }

    @Override
    protected void unbindService(ServiceConnection connection) {
        Bind bind = connections.remove(connection);
        if (bind == null) {
            super.unbindService(connection);
        } else {
            // onUnbind is never called here. Android calls a service's onUnbind once every client
            // bound with an intent has unbound, and then calls onRebind for a later bind if
            // onUnbind returned true.
            post(() -> stopIfUnused(bind.component));
        }
    }

    private boolean bind(Intent intent, ServiceConnection connection, Executor executor) {
        ComponentName component = ownService(intent);
        if (component == null) {
            return false;
        }
        Bind bind = new Bind();
        bind.component = component;
        bind.intent = new Intent(intent);
        bind.executor = executor;
        connections.put(connection, bind);
        connect(connection, bind);
        return true;
    }

    /** The service's binder for the bind's intent reaches the connection, unless it has unbound since. */
    private void connect(ServiceConnection connection, Bind bind) {
        post(() -> {
            if (connections.get(connection) != bind) {
                return;
            }
            Running service = service(bind.component);
            IBinder binder = service.binders.computeIfAbsent(new Intent.FilterComparison(bind.intent),
                    key -> service.controller.get().onBind(bind.intent));
            bind.executor.execute(() -> {
                if (connections.get(connection) != bind) {
                    return;
                }
                if (binder != null) {
                    connection.onServiceConnected(bind.component, binder);
                } else {
                    connection.onNullBinding(bind.component);
                }
            });
        });
    }

    /** stopSelf(startId) or stopService: the service is no longer started (a stale startId stops nothing). */
    boolean stop(Service stopped, int startId) {
        for (Map.Entry<ComponentName, Running> service : services.entrySet()) {
            if (service.getValue().controller.get() == stopped && (startId < 0 || startId == service.getValue().lastStartId)) {
                service.getValue().started = false;
                post(() -> stopIfUnused(service.getKey()));
                return true;
            }
        }
        return false;
    }

    /** Android destroys a service that is stopped and no longer bound. */
    private void stopIfUnused(ComponentName component) {
        Running service = services.get(component);
        for (Bind bind : connections.values()) {
            if (bind.component.equals(component)) {
                return;
            }
        }
        if (service != null && !service.started) {
            destroy(component);
        }
    }

    private void destroy(ComponentName component) {
        Running service = services.remove(component);
        list();
        service.controller.destroy();
    }

    /**
     * Process.killProcess: the process's services go; the app's own process also ends its binds, and
     * the next activity started starts a new one (AppStart.killed).
     */
    void kill(int pid) {
        if (pid == Process.myPid()) {
            Set<ComponentName> bound = new HashSet<>();
            for (Bind bind : connections.values()) {
                bound.add(bind.component);
            }
            connections.clear();
            AppStart.killed = true;
            post(() -> bound.forEach(this::stopIfUnused));
        }
        // A killed service that was started but not bound is never created again here, because the
        // value its onStartCommand returned is not read. Android restarts a killed service that
        // returned START_STICKY or START_REDELIVER_INTENT.
        for (ComponentName component : new ArrayList<>(services.keySet())) {
            if (pid(services.get(component).process) == pid) {
                // no onDestroy: a killed process runs no more code, and what it held goes with it
                services.remove(component);
                list();
                if (pid != Process.myPid()) {
                    AppStart.newServiceProcess();
                }
                for (Map.Entry<ServiceConnection, Bind> bind : new ArrayList<>(connections.entrySet())) {
                    if (bind.getValue().component.equals(component)) {
                        post(() -> bind.getValue().executor.execute(() -> bind.getKey().onServiceDisconnected(component)));
                        connect(bind.getKey(), bind.getValue());
                    }
                }
            }
        }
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
    private Running service(ComponentName component) {
        Running service = services.get(component);
        if (service == null) {
            service = new Running();
            try {
                service.controller = Robolectric.buildService((Class<? extends Service>) Class.forName(component.getClassName()),
                        new Intent().setComponent(component));
                service.process = RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(component, 0).processName;
            } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(component, service);
            if (service.controller.get() instanceof OblafenService) {
                AppStart.service = (ServiceController<OblafenService>) service.controller;
            } else if (service.controller.get() instanceof SyncService) {
                AppStart.messaging = (SyncService) service.controller.get();
            }
            service.controller.create();
            list();
        }
        return service;
    }

    /** What ActivityManager.getRunningServices lists: each created service, its process and pid. */
    private void list() {
        List<ActivityManager.RunningServiceInfo> listed = new ArrayList<>();
        for (Map.Entry<ComponentName, Running> service : services.entrySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = service.getKey();
            info.process = service.getValue().process;
            info.pid = pid(info.process);
            listed.add(info);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(listed);
    }

    private int pid(String process) {
        if (processes.isEmpty()) {
            processes.add(RuntimeEnvironment.getApplication().getPackageName());
        }
        if (!processes.contains(process)) {
            processes.add(process);
        }
        return Process.myPid() + processes.indexOf(process);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static AppServices get() {
        return (AppServices) Shadow.extract(ShadowInstrumentation.getInstrumentation());
    }

    /** A service's stopSelf, as Android's activity manager takes it. */
    @Implements(Service.class)
    public static class Stops extends ShadowService {
        @RealObject
        private Service real;

        @Override
        @Implementation
        protected void stopSelf() {
            stopSelf(-1);
        }

        @Override
        @Implementation
        protected void stopSelf(int startId) {
            super.stopSelf(startId);
            get().stop(real, startId);
        }

        @Override
        @Implementation
        protected boolean stopSelfResult(int startId) {
            super.stopSelfResult(startId);
            return get().stop(real, startId);
        }
    }

    /**
     * Context.stopService of the app's own service, as Android's activity manager takes it. Robolectric
     * takes one shadow of a class, so this one keeps Broadcasts' part of the context too.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class StopService extends Broadcasts {
        @Override
        @Implementation
        protected boolean stopService(Intent name) {
            boolean stopped = super.stopService(name);
            AppServices services = get();
            ComponentName component = services.ownService(name);
            Running service = component == null ? null : services.services.get(component);
            return service == null ? stopped : services.stop(service.controller.get(), -1);
        }
    }

    /** Process.killProcess of one of the app's processes. */
    @Implements(Process.class)
    public static class Kills extends ShadowProcess {
        @Implementation
        protected static void killProcess(int pid) {
            ShadowProcess.killProcess(pid);
            get().kill(pid);
        }
    }
}
