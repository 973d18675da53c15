/*
 * Opens and versions the app's SQLite database through ORMLite and hands out one lazily built DAO
 * per model class. A fresh install runs onCreate, which creates the five tables and seeds default
 * services and tariffs. An older file runs onUpgrade instead, which steps through the schema
 * changes from its stored version; if any step fails, it drops every table and rebuilds from
 * onCreate. The DAO fields are shared cache state: each getter fills its field on first use, and
 * close() clears them all. Schema failures are logged, reported through ACRA and shown to the user
 * as a toast posted to the main thread.
 */
package DataBase;

import DataBase.Models.FeedbackModel;
import DataBase.Models.ServiceModel;
import DataBase.Models.TariffModel;
import DataBase.Models.TripModel;
import DataBase.Models.TripPointModel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Iterator;

import org.acra.ACRA;

import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.TaxApplication;

public class DatabaseHelper  extends OrmLiteSqliteOpenHelper
{
    // name of the database file
    private static final String DATABASE_NAME = "quanetro_db.db";
    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 3;
    // cached DAO objects, created on first access
    private TripModelDAO    tripDao = null;
    private ServiceModelDAO servDao = null;
    private TariffModelDAO  tarDao=null;
    private TripPointModelDAO tripPointDao=null;
    private FeedbackModelDAO feedBackDao=null;
    /**
     * Context kept from the constructor; the seeding helpers getName and getIconName read string
     * texts and resource entry names through it.
     */
    private Context mContext;

//-------------------------------------------------------------------------//

    public DatabaseHelper(Context context)
    {
        // No cursor factory is passed. The framework compares the version given here with the one
        // stored in the file, and a higher value here makes it call onUpgrade with the stored
        // number as oldVersion.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

//-------------------------------------------------------------------------//

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
    {
        try
        {
            // All five model tables are created before any seed row is written, because the
            // inserts below need the service and tariff tables to exist.
            TableUtils.createTable(connectionSource, TripPointModel.class);
            TableUtils.createTable(connectionSource, TripModel.class);
            TableUtils.createTable(connectionSource, ServiceModel.class);
            TableUtils.createTable(connectionSource, TariffModel.class);
            TableUtils.createTable(connectionSource, FeedbackModel.class);
            // Seeds four default services, each storing the localized name text and the drawable's
            // entry name rather than its numeric resource id.
            DatabaseHelperFactory.getHelper().getServiceModelDAO().addService(new ServiceModel(getName(R.string.service_luggage), 100F,getIconName(R.drawable.service_luggage)));
            DatabaseHelperFactory.getHelper().getServiceModelDAO().addService(new ServiceModel(getName(R.string.service_stoppage), 100F,getIconName(R.drawable.service_parking)));
            DatabaseHelperFactory.getHelper().getServiceModelDAO().addService(new ServiceModel(getName(R.string.service_animal), 100F,getIconName(R.drawable.service_pet)));
            DatabaseHelperFactory.getHelper().getServiceModelDAO().addService(new ServiceModel(getName(R.string.service_child_seat), 100F,getIconName(R.drawable.service_baby)));
            // Seeds four default tariffs; the numeric arguments are fixed constructor values whose
            // meaning is defined by TariffModel.
            DatabaseHelperFactory.getHelper().getTariffModelDAO().addTariff(new TariffModel(getName(R.string.tariff_time),getIconName(R.drawable.tariff_time_icon),0F,0F,0F,true,0F,10F,true,5F,2F,0,100,5F,5F));
            DatabaseHelperFactory.getHelper().getTariffModelDAO().addTariff(new TariffModel(getName(R.string.tariff_distance),getIconName(R.drawable.tariff_distance_icon),0F,0F,0F,true,10F,0F,true,5F,2F,0,100,5F,5F));
            DatabaseHelperFactory.getHelper().getTariffModelDAO().addTariff(new TariffModel(getName(R.string.tariff_distandtime),getIconName(R.drawable.tariff_basic_icon),0F,0F,0F,true,7F,7F,true,5F,2F,0,100,9F,9F));
            DatabaseHelperFactory.getHelper().getTariffModelDAO().addTariff(new TariffModel(getName(R.string.tariff_distordowntime),getIconName(R.drawable.tariff_basic_icon),0F,0F,0F,true,10F,5F,false,5F,2F,15,100,5F,5F));
        }
        catch (java.sql.SQLException e)
        {
            // Any SQL failure during table creation or seeding lands here. It is logged, a toast
            // is queued, and the exception is rethrown unchecked, so opening the database fails
            // instead of going on with a half-built schema.
            Log.e("TaxLogUserInfo", "error creating DB " + DATABASE_NAME);
            showCriticalException();
            throw new RuntimeException(e);
        }
    }
//-------------------------------------------------------------------------//

    private void showCriticalException() {
        // Posts the toast to the main looper, so this can be called from whichever thread opens
        // the database; Toast needs a thread with a looper.
        new Handler(TaxApplication.getAppContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TaxApplication.getAppContext(), R.string.dialog_critical_db_exception, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Resolves a string resource id to its text in the current locale.
     */
    private String getName(int id)
    {
        return mContext.getString(id);
    }

    /**
     * Returns the entry name of a resource id, so a drawable id becomes its file name string; this
     * string is what the seed rows store for icons.
     */
    private String getIconName(int id)
    {
        return mContext.getResources().getResourceEntryName(id);
    }
//-------------------------------------------------------------------------//

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
        try
        {
            // The cases fall through on purpose. A file at version 1 runs the version 1 step and
            // then the version 2 step, and a file at version 2 runs only the latter. Any other
            // oldVersion matches no case, so nothing changes.
            switch (oldVersion)
            {
                case 1:
                {
                    TableUtils.createTable(connectionSource, FeedbackModel.class);
                    // Advances oldVersion so that, if the next step fails, the error log in the
                    // catch block reports the step that was reached.
                    oldVersion = 2;
                    //здесь нет break, чтобы обновление могло происходить последовательно
                }
                case 2: {
                    try{
                        // Probes the feedback table by reading it; the result is discarded and
                        // only a thrown exception matters.
                        DatabaseHelperFactory.getHelper().getFeedBackModelDAO().getAllFeedBacks();
                    }
                    catch(Exception exp)
                    {
                        exp.printStackTrace();
                        ACRA.getErrorReporter().handleSilentException(exp);
                        // A failed read is reported silently and taken to mean the table is
                        // missing, so it is created here. This covers files at version 2 that lack
                        // the table.
                        TableUtils.createTable(connectionSource, FeedbackModel.class);

                    }
                    // The country columns are added only when neither already exists, so running
                    // this step again on a file that has them does not attempt a duplicate ALTER
                    // TABLE.
                    if(!isCountryFieldsExist()) {
                        // Existing tariff rows receive 3 in both new columns through the DEFAULT
                        // clause.
                        DatabaseHelperFactory.getHelper().getTariffModelDAO().executeRaw("ALTER TABLE 'tariffs' ADD COLUMN pricePerCountryKilometer REAL DEFAULT 3;");
                        DatabaseHelperFactory.getHelper().getTariffModelDAO().executeRaw("ALTER TABLE 'tariffs' ADD COLUMN pricePerCountryMinute REAL DEFAULT 3;");
                    }


                }


            }
        }
        catch (SQLException e)
        {
            // Recovery path: after logging and a toast, every table is dropped, with missing
            // tables ignored, and onCreate rebuilds and reseeds them. Stored trips, points,
            // feedback and edited tariffs are lost.
            Log.e("TaxLogUserInfo", "error upgrading db " + DATABASE_NAME+ "from ver " + oldVersion);
            showCriticalException();
            try
            {
                TableUtils.dropTable(connectionSource, FeedbackModel.class, true);
                TableUtils.dropTable(connectionSource, ServiceModel.class, true);
                TableUtils.dropTable(connectionSource, TariffModel.class, true);
                TableUtils.dropTable(connectionSource, TripModel.class, true);
                TableUtils.dropTable(connectionSource, TripPointModel.class, true);
                // после удаления всех таблиц, можно опять запустить обновление схемы
                onCreate(database, connectionSource);
            } catch (SQLException e1) {
                e1.printStackTrace();
               ACRA.getErrorReporter().handleSilentException(e1);
                throw new RuntimeException(e1);
            }
            // The original upgrade failure is reported only after the rebuild succeeds; if the
            // rebuild throws, the rebuild error is reported and rethrown instead.
            ACRA.getErrorReporter().handleSilentException(e);
        }
    }
    /**
     * Reads the column list of the tariffs table and returns true if either
     * pricePerCountryKilometer or pricePerCountryMinute appears in it.
     */
    private boolean isCountryFieldsExist() throws SQLException {
        DatabaseHelper dataBase= DatabaseHelperFactory.getHelper();
        GenericRawResults<String[]> results= dataBase.getTariffModelDAO().queryRaw("PRAGMA table_info(tariffs)");
        Iterator<String[]> res= results.getResults().iterator();
        Boolean isExist=false;
        while (res.hasNext())
        {
            String[] columnInfo=res.next();
            for(String field:columnInfo)
            {
                if(field!=null)
                {
                    // The non-short-circuit or keeps a match across rows: once true, it stays
                    // true, and the break only ends the scan of the current row.
                    isExist|=field.equals("pricePerCountryKilometer")|field.equals("pricePerCountryMinute");
                    if(isExist)
                        break;
                }
            }
        }
        return isExist;
    }
//-------------------------------------------------------------------------//

    /**
     * Returns the Database Access Object (DAO) for our TripModel class. It will create it or just give the cached
     * value.
     */
    public TripModelDAO getTripModelDAO() throws SQLException
    {
        if (tripDao == null)
        {
            tripDao = new TripModelDAO(getConnectionSource(), TripModel.class);
        }
        return tripDao;
    }

//-------------------------------------------------------------------------//

    public ServiceModelDAO getServiceModelDAO() throws SQLException
    {
        // Same lazy pattern as the trip getter; the cached instance is reused until close() sets
        // the field back to null.
        if (servDao == null)
        {
            servDao = new ServiceModelDAO(getConnectionSource(), ServiceModel.class);
        }
        return servDao;
    }

    public TariffModelDAO getTariffModelDAO() throws SQLException
    {
        if (tarDao == null)
        {
            tarDao = new TariffModelDAO(getConnectionSource(), TariffModel.class);
        }
        return tarDao;
    }

    public TripPointModelDAO getTripPointModelDAO() throws SQLException
    {
        if (tripPointDao == null)
        {
            tripPointDao = new TripPointModelDAO(getConnectionSource(), TripPointModel.class);
        }
        return tripPointDao;
    }

    public FeedbackModelDAO getFeedBackModelDAO() throws SQLException
    {
        if (feedBackDao == null)
        {
            feedBackDao = new FeedbackModelDAO(getConnectionSource(), FeedbackModel.class);
        }
        return feedBackDao;
    }


//-------------------------------------------------------------------------//

    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close()
    {
        // The connections are closed first, then each cached DAO is dropped, so the getters build
        // new ones bound to the next connection source.
        super.close();
        tripDao = null;
        servDao = null;
        tarDao  = null;
        tripPointDao=null;
        feedBackDao=null;
    }

//-------------------------------------------------------------------------//
}
