// Stand-in for the phone's service manager under Robolectric, which by itself creates no service:
// a service is created on its first start or bind, started services get onStartCommand, and a bind
// hands the caller the binder that the service's onBind returns; ActivityManager lists the running
// ones. Install it with
// @Config(shadows = Services.class).
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class Services extends ShadowContextImpl {
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static int startId;
    private static Application process;

    /**
     * The running services of this test's app, a new app being a new process: Robolectric resets no
     * shadow handed in by @Config.
     */
    private static Map<String, ServiceController<? extends Service>> running() {
        if (process != RuntimeEnvironment.getApplication()) {
            process = RuntimeEnvironment.getApplication();
            running.clear();
        }
        return running;
    }

    /** The running service of this class, or null. */
    public static <T extends Service> T get(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = running().get(serviceClass.getName());
        return controller == null ? null : serviceClass.cast(controller.get());
    }

    // A phone starts and binds from any thread; the service is made on the main one, as there.
    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> startService(intent));
            return intent.getComponent();
        }
        ComponentName name = super.startService(intent);
        ServiceController<? extends Service> controller = controller(intent);
        if (controller != null) {
            controller.get().onStartCommand(intent, 0, ++startId);
        }
        return name;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        ServiceController<? extends Service> controller =
                intent.getComponent() == null ? null : running().remove(intent.getComponent().getClassName());
        if (controller != null) {
            controller.destroy();
            listRunning();
        }
        return super.stopService(intent);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> bindService(intent, connection, flags));
            return true;
        }
        ServiceController<? extends Service> controller = controller(intent);
        if (controller != null) {
            IBinder binder = controller.get().onBind(intent);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, intent.getComponent(), binder);
        }
        return super.bindService(intent, connection, flags);
    }

    @Resetter
    public static void reset() {
        ShadowContextImpl.reset();
        running.clear();
    }

    /** Creates the intent's service on first use; null for a service of another package. */
    @SuppressWarnings("unchecked")
    private static ServiceController<? extends Service> controller(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return null;
        }
        ServiceController<? extends Service> controller = running().get(component.getClassName());
        if (controller == null) {
            try {
                Class<? extends Service> c = (Class<? extends Service>) Class.forName(component.getClassName());
                controller = Robolectric.buildService(c, intent).create();
            } catch (ClassNotFoundException e) {
                return null;
            }
            running.put(component.getClassName(), controller);
            listRunning();
        }
        return controller;
    }

    private static void listRunning() {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (ServiceController<? extends Service> controller : running.values()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(controller.get(), controller.get().getClass());
            infos.add(info);
        }
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(infos);
    }
}
