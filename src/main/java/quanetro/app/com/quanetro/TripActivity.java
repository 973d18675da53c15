/*
 * Hosts a running trip. It needs a tariff id in the launching intent and closes at once without
 * one. Otherwise it reuses or creates a MainTripFragment under a fixed tag and forwards
 * question-dialog answers and service add, remove and clear clicks to it. Pressing back asks for
 * confirmation. A positive answer to that question clears MyIntentService.tripactive and tells the
 * fragment to finish the trip. A start sound is queued only on a fresh creation while TaxService
 * is not running.
 */
package quanetro.app.com.quanetro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.acra.ACRA;

import quanetro.app.com.quanetro.Dialogs.Interface.IOnAddingServiceDialogListener;
import quanetro.app.com.quanetro.Dialogs.Interface.IOnQuestionDialogListener;
import quanetro.app.com.quanetro.Dialogs.QuestionDialog;
import quanetro.app.com.quanetro.Fragments.MainTripFragment;
import quanetro.app.com.quanetro.Interfaces.IOnFragmentInteractionListener;
import quanetro.app.com.quanetro.Service.MyIntentService;
import quanetro.app.com.quanetro.Service.SoundService;
import quanetro.app.com.quanetro.Service.TaxService;
import quanetro.app.com.quanetro.Utilities.Managers.Base.ThemeManager;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;
import quanetro.app.com.quanetro.Utilities.Types.QuestionDialogTypes;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TripActivity extends BaseAppCompatActivity implements
        IOnFragmentInteractionListener,
        IOnQuestionDialogListener,
        IOnAddingServiceDialogListener
{

    /**
     * Target of every forwarded callback; it is never assigned when onCreate exits early for a
     * missing tariff.
     */
    private MainTripFragment mFragment;
    /**
     * Request code for the settings screen; onActivityResult matches it to restart with the new
     * theme.
     */
    public static final int SETTINGS_ID = 12345;
    /**
     * Intent extra key for the tariff id; onCreate reads it with -1 as the "absent" value.
     */
    public static final String TRIP_TARIFF_ID = "SetTypeOfTrip";

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip);

        int tariffId = this.getIntent().getIntExtra(TRIP_TARIFF_ID, -1);
        // Without a tariff there is nothing to show; the return keeps the fragment from being
        // created.
        if(tariffId == -1)
        {
            finish();
            return;
        }

        // After recreation, such as rotation, the fragment manager already holds the fragment
        // under this tag, so looking it up avoids adding a second one.
        mFragment = (MainTripFragment)getSupportFragmentManager().findFragmentByTag("MainTripFragmentTag");
        if(mFragment == null)
        {
            mFragment = MainTripFragment.newInstance(tariffId);
            getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment, "MainTripFragmentTag").commit();
        }

        // A null savedInstanceState means a fresh start, so a rotation does not replay the sound.
        if(savedInstanceState == null && !TaxService.isServiceRunning())
            playSound();

        // Set on every creation; only a confirmed finish resets it to 0.
        MyIntentService.tripactive = 1;
	}

    @Override protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
	
    @Override
    public void onBackPressed()
    {
        // Back never finishes the activity directly; it only opens the confirmation dialog.
        showFinishQuestionDialog();
    }

	@Override
	public void showFinishQuestionDialog()
	{
		showQuestionDialog(QuestionDialogTypes.AskFinish.name(), R.string.dialog_finish_trip, R.string.dialog_attention, R.string.dialog_finish, R.string.dialog_continue);
	}

    @Override
    public void showQuestionDialog(String key, int message, int title, int positive, int negative)
    {
        // The tag check keeps repeated taps from stacking a second dialog.
        if(getSupportFragmentManager().findFragmentByTag("QuestionDialogTag") == null)
        {
            QuestionDialog fragment = QuestionDialog.newInstance(key, message, title, positive, negative);
            try
            {
                fragment.show(getSupportFragmentManager(), "QuestionDialogTag");
            }
            catch (Exception e)
            {
                // Any exception from show is reported silently, and no dialog appears.
                ACRA.getErrorReporter().handleSilentException(e);
            }
        }
    }

    @Override
	public void onPositiveClick(String key)
	{
        if(mFragment != null)
        {
            // The key round-trips through name() and valueOf, e.g. "AskFinish" becomes AskFinish;
            // a name that is not in QuestionDialogTypes would throw here.
            QuestionDialogTypes value = QuestionDialogTypes.valueOf(key);
            switch (value)
            {
                case AskFinish:
                    // The trip flag is cleared before the fragment ends the trip.
                    MyIntentService.tripactive = 0;
                    mFragment.finishCurrentTrip();
                    break;
                case AskHurryUp:
                    mFragment.setHurryUpState();
                    break;
                default:
                    break;
            }
        }
	}

    @Override
    public void onNegativeClick(){}

    @Override
    public void onAddServiceClick(int position)
    {
        // These three handlers pass the list position through to the fragment unchanged.
        mFragment.onAddServiceClick(position);
    }

    @Override
    public void onRemoveServiceClick(int position)
    {
        mFragment.onRemoveServiceClick(position);
    }

    @Override
    public void onClearServiceClick(int position)
    {
        mFragment.onClearServiceClick(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for SETTINGS_ID, including a cancel, triggers the theme restart.
        if(requestCode == SETTINGS_ID)
        {
            ThemeManager.restartActivityWithNewTheme(this);
        }
    }

    private void queueSound(String sound)
    {
        SoundService.startSoundRequest(TaxApplication.getAppContext(), sound);
    }

    private void playSound() {
        // Uses the user's custom sound URI if one is set, otherwise the built-in default name. If
        // reading the URI fails, the error is reported silently and the default is queued instead.
        if(SettingsManager.getInstance().needStartSound())
        {
            try
            {
                Uri uri = SettingsManager.getInstance().getStartSoundUri();
                if(uri != null)
                {
                    queueSound(uri.toString());
                }
                else
                {
                    queueSound("pozhaluysta_pristegnite_remni_bezopasnosti");
                }
            }
            catch (Exception exc)
            {
                ACRA.getErrorReporter().handleSilentException(exc);
                queueSound("pozhaluysta_pristegnite_remni_bezopasnosti");
            }
        }
    }
}
