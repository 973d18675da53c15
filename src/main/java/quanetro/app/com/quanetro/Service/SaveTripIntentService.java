/*
 * Saves a finished trip to the database off the caller's thread. startTripServiceRequest puts the
 * TripInfoMessage parcel into an intent keyed by its class's canonical name, and onHandleIntent
 * reads it back with that key. It then builds a TripModel tied to ShiftManager's current shift and
 * stores it through the trip DAO.
 */
package quanetro.app.com.quanetro.Service;

import DataBase.DatabaseHelperFactory;
import DataBase.Models.TripModel;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import quanetro.app.com.quanetro.Utilities.Managers.Trip.ShiftManager;
import quanetro.app.com.quanetro.Utilities.TripInfoMessage;

/**
 * An {@link IntentService} subclass that saves finished trips to the database
 * on a separate handler thread.
 */
public class SaveTripIntentService extends IntentService {

    public static void startTripServiceRequest(Context context, TripInfoMessage message) {

        Intent intent = new Intent(context, SaveTripIntentService.class);
        intent.putExtra(TripInfoMessage.class.getCanonicalName(), message);
        context.startService(intent);

    }

    public SaveTripIntentService() {
        super("SaveTripIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            TripInfoMessage message =intent.getParcelableExtra(TripInfoMessage.class.getCanonicalName());
            if(message != null){
                try {

                    // The end time is start millis plus total seconds times 1000L. For example, a
                    // start of 1000000 and 90 s gives 1090000.
                    TripModel model = new TripModel(message.getTripId(),ShiftManager.getInstance().getCurrentShift(), message.getFullCost() ,message.getTotalDistance(),message.getStartMilsTime(),message.getStartMilsTime() + message.getTotalSecTime() * 1000L);
                    DatabaseHelperFactory.getHelper().getTripModelDAO().create(model);
                } catch (Exception e) {
                    // A failure is only printed, and the trip is not saved.
                    e.printStackTrace();
                }
            }

        }
    }
}
