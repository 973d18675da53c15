package quanetro.app.com.quanetro;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import DataBase.DatabaseHelperFactory;
import dispatch.DispatchServer;
import quanetro.app.com.quanetro.Utilities.Managers.Base.AccountManager;
import quanetro.app.com.quanetro.Utilities.Managers.Base.GpsManager;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;
import quanetro.app.com.quanetro.Utilities.Managers.Trip.ShiftManager;

/**
 * TaxApplication as each test starts it. Robolectric builds a new application for every test,
 * while the app's singletons live as long as the class loader; before the real onCreate runs they
 * are rebuilt on the new application, as a new process would build them, each test gets a new
 * database. The dispatch server stand-in runs once for the whole run, on a free loopback port
 * that MyIntentService reads from quanetro.server.
 */
public class TestTaxApplication extends TaxApplication {

    public static final DispatchServer server;

    static {
        try {
            server = DispatchServer.start(0, 2);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("quanetro.server", "http://127.0.0.1:" + server.port());
    }

    @Override
    public void onCreate() {
        try {
            Field context = TaxApplication.class.getDeclaredField("context");
            context.setAccessible(true);
            context.set(null, this);
            renew(SettingsManager.getInstance());
            renew(AccountManager.getInstance());
            renew(ShiftManager.getInstance());
            renew(GpsManager.getInstance());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        SettingsManager.map.clear();
        // ORMLite keeps the last test's helper, and with it that test's database.
        if (DatabaseHelperFactory.getHelper() != null)
            DatabaseHelperFactory.getHelper().close();
        OpenHelperManager.setHelper(null);
        super.onCreate();
    }

    /** Copies the fields of a freshly constructed instance into the process-wide one. */
    private static void renew(Object singleton) throws Exception {
        Class<?> type = singleton.getClass();
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(singleton, field.get(fresh));
            }
        }
    }
}
