/*
 * Robolectric tests of ActionActivity's main menu. Each test first commits default
 * SharedPreferences, then builds the menu and presses its buttons. It then checks which buttons
 * show, what activity or dialog opens and whether GpsManager is registered for location updates.
 * Settings have to be committed before menu() because the menu reads them while it is created and
 * resumed. menu() keeps its controller, so a test can pause and resume the same menu to make it
 * apply changed settings.
 */
package quanetro.app.com.quanetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import quanetro.app.com.quanetro.Dialogs.FeedBackDialog;
import quanetro.app.com.quanetro.Utilities.Managers.Base.AccountManager;
import quanetro.app.com.quanetro.Utilities.Managers.Base.GpsManager;
import quanetro.app.com.quanetro.Utilities.Managers.Trip.ShiftManager;

/** What the main menu does, each driven through the buttons the layout binds. */
@RunWith(RobolectricTestRunner.class)
public class ActionActivityTest {

    /**
     * Preferences, the package manager and the location service are all reached through this
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Holds the last menu built by menu(), and pause().resume() acts on it.
     */
    private ActivityController<ActionActivity> controller;

    /**
     * The tests write the menu's settings here. The assertions show the menu reads them from the
     * same store.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Opens the menu; what its start opens (check-list, permission requests) is dropped. */
    private ActionActivity menu() {
        // setup() runs the menu through creation and resume. Clearing the started activities
        // afterwards means the next one reported comes from a click.
        controller = Robolectric.buildActivity(ActionActivity.class).setup();
        ActionActivity menu = controller.get();
        shadowOf(menu).clearNextStartedActivities();
        return menu;
    }

    private static Button button(ActionActivity menu, int id) {
        return (Button) menu.findViewById(id);
    }

    /**
     * Fails if the button is hidden or has no click listener. Idling the main looper lets posted
     * work finish, and the result is the activity the click started, or null if none.
     */
    private static Intent click(ActionActivity menu, int id) {
        assertEquals(View.VISIBLE, button(menu, id).getVisibility());
        assertTrue(button(menu, id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(menu).getNextStartedActivity();
    }

    /**
     * Any value under shift_shift counts as an open shift, as the ShiftManager checks further down
     * show.
     */
    private void openShift() {
        prefs().edit().putString(app.getString(R.string.shift_shift), "shift-1").commit();
    }

    /**
     * Each button follows its own setting: the open shift plus key_menu_closeshift shows BtShifts,
     * and the three false flags hide their buttons. server_menu and allow_menu_register show
     * theirs, and allow_chat changes the send-letter label to action_support.
     */
    @Test
    public void menuShowsButtonsAsTheSettingsSay() {
        openShift();
        prefs().edit().putBoolean("key_menu_closeshift", true).putBoolean("key_menu_statistics", false)
                .putBoolean("key_menu_navigation", false).putBoolean("key_menu_documentation", false)
                .putBoolean("server_menu", true).putBoolean("allow_menu_register", true)
                .putBoolean("allow_chat", true).commit();
        ActionActivity menu = menu();
        assertEquals(View.VISIBLE, button(menu, R.id.BtShifts).getVisibility());
        assertEquals(View.GONE, button(menu, R.id.BtStatistics).getVisibility());
        assertEquals(View.GONE, button(menu, R.id.BtNavigation).getVisibility());
        assertEquals(View.GONE, button(menu, R.id.BtDocumentation).getVisibility());
        assertEquals(View.VISIBLE, button(menu, R.id.BtServer).getVisibility());
        assertEquals(View.VISIBLE, button(menu, R.id.BtRegister).getVisibility());
        assertEquals(app.getString(R.string.action_support), button(menu, R.id.BtSendLetter).getText().toString());
    }

    @Test
    public void menuDefaultsAndTheCloseShiftRuleNeedBothSettingAndShift() {
        // Fresh settings: the defaults show statistics, navigation and documentation only.
        ActionActivity menu = menu();
        assertEquals(View.GONE, button(menu, R.id.BtShifts).getVisibility());
        assertEquals(View.VISIBLE, button(menu, R.id.BtStatistics).getVisibility());
        assertEquals(View.VISIBLE, button(menu, R.id.BtNavigation).getVisibility());
        assertEquals(View.VISIBLE, button(menu, R.id.BtDocumentation).getVisibility());
        assertEquals(View.GONE, button(menu, R.id.BtServer).getVisibility());
        assertEquals(View.GONE, button(menu, R.id.BtRegister).getVisibility());
        assertEquals(app.getString(R.string.action_mail_to_developer), button(menu, R.id.BtSendLetter).getText().toString());

        // An open shift alone shows the button only while key_menu_closeshift is on; resuming
        // applies the settings again.
        openShift();
        prefs().edit().putBoolean("key_menu_closeshift", false).commit();
        menu = menu();
        assertEquals(View.GONE, button(menu, R.id.BtShifts).getVisibility());
        prefs().edit().putBoolean("key_menu_closeshift", true).commit();
        // Resuming without recreating the menu applies the new setting to the same views.
        controller.pause().resume();
        assertEquals(View.VISIBLE, button(menu, R.id.BtShifts).getVisibility());
        // Removing the key closes the shift as far as the menu can tell, so BtShifts hides again.
        prefs().edit().remove(app.getString(R.string.shift_shift)).commit();
        controller.pause().resume();
        assertEquals(View.GONE, button(menu, R.id.BtShifts).getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeSpreadsTheVisibleButtonsOverTwoColumns() {
        ActionActivity menu = menu();
        GridLayout grid = (GridLayout) button(menu, R.id.BtStart).getParent();
        // Landscape lays the buttons out in two columns.
        assertEquals(2, grid.getColumnCount());
        // Visible in order: Start, Settings, Navigation, Statistics, Documentation, Send letter, Exit.
        int[] visible = {R.id.BtStart, R.id.BtSettings, R.id.BtNavigation, R.id.BtStatistics,
                R.id.BtDocumentation, R.id.BtSendLetter, R.id.BtExit};
        // i % 2 puts the visible buttons into columns 0, 1, 0, 1 and so on, so they fill the grid
        // row by row, each with weight 1.
        for (int i = 0; i < visible.length; i++) {
            GridLayout.LayoutParams params = (GridLayout.LayoutParams) button(menu, visible[i]).getLayoutParams();
            assertEquals(GridLayout.spec(i % 2, 1, 1.f), params.columnSpec);
        }
        // A hidden button gets a span of 0, so it takes up no column.
        GridLayout.LayoutParams hidden = (GridLayout.LayoutParams) button(menu, R.id.BtServer).getLayoutParams();
        assertEquals(GridLayout.spec(0, 0, 1.f), hidden.columnSpec);
    }

    @Test
    public void closeShiftYesClosesTheShiftAndHidesTheButton() {
        openShift();
        prefs().edit().putBoolean("key_menu_closeshift", true).commit();
        ActionActivity menu = menu();
        click(menu, R.id.BtShifts);
        // The close-shift question is a DialogFragment found by its tag.
        DialogFragment question = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("QuestionDialogTag");
        ((android.support.v7.app.AlertDialog) question.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Yes closes the shift; the button then hides and the dialog is removed.
        assertFalse(ShiftManager.getInstance().isShiftExist());
        assertEquals(View.GONE, button(menu, R.id.BtShifts).getVisibility());
        assertNull(menu.getSupportFragmentManager().findFragmentByTag("QuestionDialogTag"));
    }

    @Test
    public void closeShiftAsksOnceAndNoKeepsTheShift() {
        openShift();
        prefs().edit().putBoolean("key_menu_closeshift", true).commit();
        ActionActivity menu = menu();
        click(menu, R.id.BtShifts);
        // A second click while the question is open adds no second dialog, so one fragment is
        // present.
        click(menu, R.id.BtShifts);
        assertEquals(1, menu.getSupportFragmentManager().getFragments().size());
        DialogFragment question = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("QuestionDialogTag");
        // The dialog is not cancelable, so only its buttons close it.
        assertFalse(question.isCancelable());
        ((android.support.v7.app.AlertDialog) question.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No keeps the shift open and the button visible.
        assertTrue(ShiftManager.getInstance().isShiftExist());
        assertEquals(View.VISIBLE, button(menu, R.id.BtShifts).getVisibility());
        assertNull(menu.getSupportFragmentManager().findFragmentByTag("QuestionDialogTag"));
    }

    @Test
    public void navigationOpensTheChosenAppOrItsStorePage() {
        // With navigation setting "3" and its app not installed, the click opens that app's market
        // details page.
        prefs().edit().putString(app.getString(R.string.key_navigation), "3").commit();
        ActionActivity menu = menu();
        Intent store = click(menu, R.id.BtNavigation);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.waze", store.getDataString());

        // After the package and a launcher activity are registered, the same click launches that
        // activity directly in a new task.
        PackageInfo waze = new PackageInfo();
        waze.packageName = "com.waze";
        shadowOf(app.getPackageManager()).installPackage(waze);
        ComponentName main = new ComponentName("com.waze", "com.waze.MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        Intent open = click(menu, R.id.BtNavigation);
        assertEquals(main, open.getComponent());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void documentationOpensTheGuidePage() {
        // The click starts DocumentationActivity. Building that activity from the intent loads the
        // guide into its webView.
        Intent intent = click(menu(), R.id.BtDocumentation);
        assertEquals(DocumentationActivity.class.getName(), intent.getComponent().getClassName());
        DocumentationActivity docs = Robolectric.buildActivity(DocumentationActivity.class, intent).setup().get();
        WebView web = (WebView) docs.findViewById(R.id.webView);
        assertEquals("http://fleetdocs.example/files/quanetro/guide-ru.htm", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void registerOpensTheRegistrationPageWithGuidLanguageAndTheme() {
        // The theme and language settings pass through unchanged as theme=3 and language=2, and
        // lang comes from the default locale.
        prefs().edit().putBoolean("allow_menu_register", true).putString("key_color_theme", "3")
                .putString("key_language", "2").commit();
        Intent intent = click(menu(), R.id.BtRegister);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The menu's start stores the dispatch server's address, here the stand-in's.
        assertEquals(prefs().getString("server_api_url", null) + "registration?guid=" + AccountManager.getInstance().getUniqueIdentifier()
                + "&lang=" + Locale.getDefault().getLanguage() + "&theme=3&language=2&sign=1", intent.getDataString());
    }

    @Test
    public void sendLetterWithChatOpensTheChatAndClearsTheUnreadFlag() {
        // With chat allowed and a message unread, the menu opens with a new-message dialog. Its
        // positive button only closes it, and the button label shows the unread mark.
        prefs().edit().putBoolean("allow_chat", true).putBoolean("chat_unreaded", true).commit();
        ActionActivity menu = menu();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.action_support_ball), button(menu, R.id.BtSendLetter).getText().toString());
        // The click opens ChatActivity and clears chat_unreaded, and the chat page loads for this
        // device's guid.
        Intent intent = click(menu, R.id.BtSendLetter);
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(prefs().getBoolean("chat_unreaded", true));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertTrue(shadowOf((WebView) chat.findViewById(R.id.webView)).getLastLoadedUrl()
                .startsWith(prefs().getString("server_api_url", null) + "chat?guid=" + AccountManager.getInstance().getUniqueIdentifier() + "&"));
        // Once resumed with the flag cleared, the label goes back to action_support.
        controller.pause().resume();
        assertEquals(app.getString(R.string.action_support), button(menu, R.id.BtSendLetter).getText().toString());
    }

    @Test
    public void sendLetterWithoutChatShowsTheFeedbackDialog() {
        // Without allow_chat, no dialog shows at start even though a message is unread. The click
        // starts no activity and opens FeedBackDialog, and the flag stays set.
        prefs().edit().putBoolean("chat_unreaded", true).commit();
        ActionActivity menu = menu();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(click(menu, R.id.BtSendLetter));
        assertTrue(menu.getSupportFragmentManager().findFragmentByTag(FeedBackDialog.FEEDBACK_DIALOG_TAG) instanceof FeedBackDialog);
        assertTrue(prefs().getBoolean("chat_unreaded", false));
    }

    @Test
    public void newMessageDialogOnStartOpensTheChat() {
        prefs().edit().putBoolean("allow_chat", true).putBoolean("chat_unreaded", true).commit();
        ActionActivity menu = menu();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.newmessage_title), shadowOf(dialog).getTitle().toString());
        // The negative button carries the "open" text and starts the chat.
        Button open = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.newmessage_open), open.getText().toString());
        open.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(ChatActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // Opening the chat from the dialog clears the unread flag.
        assertFalse(prefs().getBoolean("chat_unreaded", true));
    }

    @Test
    public void newMessageDialogLaterKeepsTheMessageUnread() {
        prefs().edit().putBoolean("allow_chat", true).putBoolean("chat_unreaded", true).commit();
        ActionActivity menu = menu();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button closes the dialog only: nothing starts and the message stays unread.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertTrue(prefs().getBoolean("chat_unreaded", false));
    }

    /** The menu with GPS monitoring on from the "always enable" setting. */
    private ActionActivity monitoringMenu() {
        // Location permission and the always-enable setting together make the menu register
        // GpsManager for location updates at start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        prefs().edit().putBoolean(app.getString(R.string.key_gps_always_enable), true).commit();
        ActionActivity menu = menu();
        assertTrue(shadowOf(location()).getLocationUpdateListeners().contains(GpsManager.getInstance()));
        return menu;
    }

    private LocationManager location() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void gpsMonitoringStartsOnceTheLocationPermissionIsGranted() {
        prefs().edit().putBoolean(app.getString(R.string.key_gps_always_enable), true).commit();
        menu(); // first start, before the user grants the location permission
        // Without the permission the first start registers nothing; monitoringMenu then grants it
        // and builds a second menu, which does register.
        assertFalse(shadowOf(location()).getLocationUpdateListeners().contains(GpsManager.getInstance()));
        monitoringMenu();
    }

    @Test
    public void exitFinishesTheMenuAndStopsGpsMonitoring() {
        ActionActivity menu = monitoringMenu();
        // Exit finishes the menu and unregisters GpsManager.
        click(menu, R.id.BtExit);
        assertTrue(menu.isFinishing());
        assertFalse(shadowOf(location()).getLocationUpdateListeners().contains(GpsManager.getInstance()));
    }

    @Test
    public void backAlsoStopsGpsMonitoring() {
        ActionActivity menu = monitoringMenu();
        // Back has the same effect as Exit on both the menu and the location listener.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
        assertFalse(shadowOf(location()).getLocationUpdateListeners().contains(GpsManager.getInstance()));
    }
}
