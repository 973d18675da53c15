/*
 * Callbacks a view holder uses to reach its host. They give it strings, resources and the
 * activity, read and write access to the trip info, the trip tariff, plain messages to a service,
 * the content-shown switch, and the inherited question dialogs.
 */
package quanetro.app.com.quanetro.Interfaces;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import quanetro.app.com.quanetro.Utilities.Managers.Trip.TariffsHelperManager;
import quanetro.app.com.quanetro.Utilities.TripInfoMessage;

public interface IMainFragmentViewHolderCallback extends IOnFragmentInteractionListener{
    String getString(int resId);
    Resources getResources();
    void setTripFullInfo(TripInfoMessage trip);
    TripInfoMessage getTripFullInfo();
    TariffsHelperManager getTripTariff();
    void sendSimpleMessageToService(int what);
    void sendSimpleMessageToService(int what, int additionalArg);
    FragmentActivity getActivity();
    void setContentShown(boolean visible);
}
