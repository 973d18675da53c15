package quanetro.app.com.quanetro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import Core.Utilities.Distance.KmWarden;
import DataBase.DatabaseHelperFactory;
import DataBase.Models.TripModel;
import DataBase.TripModelDAO;
import quanetro.app.com.quanetro.Service.SaveTripIntentService;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;
import quanetro.app.com.quanetro.Utilities.Managers.Trip.ShiftManager;
import quanetro.app.com.quanetro.Utilities.TripInfoMessage;

/**
 * Saved trips as months, shifts and trips; editing a trip's price; deleting a trip or a
 * shift. Trips are saved as the result screen saves them, through SaveTripIntentService, one shift
 * after another.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticActivityTest {

    private TripModelDAO dao;
    private ActivityController<StatisticActivity> controller;

    @Before
    public void setUp() throws Exception {
        dao = DatabaseHelperFactory.getHelper().getTripModelDAO();
        dao.deleteBuilder().delete();
        // February: one shift of one trip. March: a shift of two trips, then a shift of one.
        save("c1", 70, 4, 2020, Calendar.FEBRUARY, 20, 10);
        ShiftManager.getInstance().closeShift();
        save("a1", 100, 5, 2020, Calendar.MARCH, 5, 10);
        save("a2", 50, 3, 2020, Calendar.MARCH, 5, 12);
        ShiftManager.getInstance().closeShift();
        save("b1", 30, 2, 2020, Calendar.MARCH, 9, 10);
        controller = Robolectric.buildActivity(StatisticActivity.class).setup();
    }

    @Test
    public void monthsShiftsAndTripsShowTheirTotalsAndOpenOnTap() {
        assertEquals(Arrays.asList("03 2020: " + info(180, 10), "02 2020: " + info(70, 4)), rows());

        click(0, 0);
        assertEquals(Arrays.asList("03 2020: " + info(180, 10), "09 Mar: " + info(30, 2),
                "05 Mar: " + info(150, 8), "02 2020: " + info(70, 4)), rows());
        click(2, 0);
        assertEquals(Arrays.asList("03 2020: " + info(180, 10), "09 Mar: " + info(30, 2),
                "05 Mar: " + info(150, 8), "10:00-10:20 " + info(100, 5), "12:00-12:20 " + info(50, 3),
                "02 2020: " + info(70, 4)), rows());

        // Closing the month hides its shifts and trips, and opening it shows the shift still open.
        click(0, 0);
        assertEquals(2, rows().size());
        click(0, 0);
        assertEquals(6, rows().size());
    }

    @Test
    public void editingATripChangesItsShiftAndMonthByTheDifference() throws Exception {
        click(0, 0);
        click(2, 0);
        click(3, R.id.imgStatEdit);
        AlertDialog dialog = dialog("DiscountDialogTag");
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("80");
        ok(dialog);

        assertEquals(80f, trip("a1").getCost(), 0f);
        assertEquals(Arrays.asList("03 2020: " + info(160, 10), "09 Mar: " + info(30, 2),
                "05 Mar: " + info(130, 8), "10:00-10:20 " + info(80, 5), "12:00-12:20 " + info(50, 3),
                "02 2020: " + info(70, 4)), rows());
    }

    @Test
    public void deletingATripOrAShiftRemovesItAndItsEmptyParents() throws Exception {
        click(0, 0);
        click(1, 0);
        click(2, R.id.imgStatDel);
        ok(dialog("DeleteStatisticItemQuestionDialogTag"));
        // The deleted trip was the shift's only one: the shift goes too.
        assertEquals(null, trip("b1"));
        assertEquals(Arrays.asList("03 2020: " + info(150, 8), "05 Mar: " + info(150, 8),
                "02 2020: " + info(70, 4)), rows());

        click(2, 0);
        click(3, R.id.imgStatDel);
        ok(dialog("DeleteStatisticItemQuestionDialogTag"));
        // The shift was February's only one: its trip leaves the database, the month the list.
        assertEquals(null, trip("c1"));
        assertEquals(2, dao.queryForAll().size());
        assertEquals(Arrays.asList("03 2020: " + info(150, 8), "05 Mar: " + info(150, 8)), rows());
    }

    @Test
    public void openNodesSurviveRecreationAndAStaleStateStillShowsTheTree() {
        click(0, 0);
        controller.recreate();
        assertEquals(Arrays.asList("03 2020: " + info(180, 10), "09 Mar: " + info(30, 2),
                "05 Mar: " + info(150, 8), "02 2020: " + info(70, 4)), rows());

        // A trip saved meanwhile makes the saved state shorter than the tree: the nodes past its
        // end stay closed.
        save("d1", 10, 1, 2020, Calendar.MARCH, 9, 14);
        controller.recreate();
        assertEquals(Arrays.asList("03 2020: " + info(190, 11), "09 Mar: " + info(40, 3),
                "05 Mar: " + info(150, 8), "02 2020: " + info(70, 4)), rows());
    }

    /** Saves a 20-minute trip as the result screen does, in the current shift. */
    private void save(String id, float cost, float km, int year, int month, int day, int hour) {
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(year, month, day, hour, 0);
        TripInfoMessage report = new TripInfoMessage(id, cost, km, km, start.getTimeInMillis(), 1200, 1200,
                false, false, false, 0f, 0, false, false, 0f, 0, 0, 0, 3, 0, 0f, null,
                new KmWarden(RuntimeEnvironment.getApplication()));
        SaveTripIntentService.startTripServiceRequest(RuntimeEnvironment.getApplication(), report);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(SaveTripIntentService.class, intent).create().handleIntent();
    }

    private TripModel trip(String id) throws Exception {
        return dao.queryBuilder().where().eq(TripModel.COLUMN_TRIP_ID, id).queryForFirst();
    }

    private static String info(float cost, float km) {
        return String.format("(%.2f%s - %.2f%s)", cost, SettingsManager.getInstance().getCurrencyName(),
                km, SettingsManager.getInstance().getUnitOfDistanceName());
    }

    private RecyclerView list() {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.rvStatistic);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The shown rows, each as its name and its totals. */
    private List<String> rows() {
        RecyclerView list = list();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.tvStatName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvStatInfo)).getText());
        }
        return rows;
    }

    /** Taps a row (id 0) or one of its buttons. */
    private void click(int position, int id) {
        View row = list().findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
    }

    private AlertDialog dialog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Presses the dialog's OK or Yes button. */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
