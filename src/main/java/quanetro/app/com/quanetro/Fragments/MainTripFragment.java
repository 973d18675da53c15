/*
 * Runs the on-screen side of a taxi trip whose metering lives in a background TaxService, talking
 * to it over Messenger IPC. onCreate starts the service once, onResume binds to it and registers a
 * broadcast receiver, and onPause undoes both. On connection the fragment registers its own
 * Messenger as a client, and IncomingHandler passes each info message to the nested ViewHolder,
 * which renders it and stores it in tripFullInfo. Button and dialog actions go back to the service
 * as command messages. A report reply ends the trip by stopping the service, closing the activity
 * and opening the result screen.
 */
package quanetro.app.com.quanetro.Fragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.lang.ref.WeakReference;

import org.acra.ACRA;

import quanetro.app.com.quanetro.Dialogs.AddingServicesDialog;
import quanetro.app.com.quanetro.Dialogs.Interface.IOnAddingServiceDialogListener;
import quanetro.app.com.quanetro.Interfaces.IMainFragmentViewHolderCallback;
import quanetro.app.com.quanetro.Interfaces.IOnFragmentInteractionListener;
import quanetro.app.com.quanetro.Preferences.PrefGingerbreadActivity;
import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.Service.TaxService;
import quanetro.app.com.quanetro.TaxApplication;
import quanetro.app.com.quanetro.TripActivity;
import quanetro.app.com.quanetro.TripResultActivity;
import quanetro.app.com.quanetro.Utilities.Adapters.SpecialServicesAdapter;
import quanetro.app.com.quanetro.Utilities.ConvertersAndDescriptors.BaseTariffDescriptor;
import quanetro.app.com.quanetro.Utilities.ConvertersAndDescriptors.ITariffDescriptor;
import quanetro.app.com.quanetro.Utilities.Exceptions.NoTariffException;
import quanetro.app.com.quanetro.Utilities.Managers.Base.AccountManager;
import quanetro.app.com.quanetro.Utilities.Managers.NavigationAppManager;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;
import quanetro.app.com.quanetro.Utilities.Managers.Trip.TariffsHelperManager;
import quanetro.app.com.quanetro.Utilities.MathUtils;
import quanetro.app.com.quanetro.Utilities.OverridedViews.OverSpeedRedButton;
import quanetro.app.com.quanetro.Utilities.TripInfoMessage;
import quanetro.app.com.quanetro.Utilities.Types.QuestionDialogTypes;
import quanetro.app.com.quanetro.Utilities.Types.TaxServicesCommands;

/**
 * Implements both listener interfaces so the services dialog and the static ViewHolder both reach
 * the service through this fragment's sendSimpleMessageToService.
 */
public class MainTripFragment extends ProgressFragment implements IOnAddingServiceDialogListener,
		IMainFragmentViewHolderCallback{

	private IOnFragmentInteractionListener mListener;
	private TariffsHelperManager mTripTariff;
	private ViewHolder mViews;

	/**
	 * True from onServiceConnected until unbindService or onServiceDisconnected; it gates both
	 * message sending and the unbind call.
	 */
	private boolean bounded =false;
	public static final String MAIN_TRIP_FRAGMENT_TAG="MainTripFragmentTag";

	private Messenger mService = null;
	/**
	 * Attached as replyTo on every outgoing message, so the service answers into IncomingHandler.
	 */
	private final Messenger mMessenger = new Messenger(new IncomingHandler(this));
	
	/**
	 * Null until the first MSG_GET_INFO is rendered; because the instance is retained, a non-null
	 * value lets a recreated view redraw at once.
	 */
	private TripInfoMessage tripFullInfo=null;

	private View mContentView=null;
	private ServiceConnection mBindConnection;

	/**
	 * While the fragment is resumed, any broadcast with this action drops the binding and closes
	 * the host activity.
	 */
	private BroadcastReceiver tripBroadcastReceiver =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			unbindService();
			getActivity().finish();
		}
	};

	/**
	 * The index is stored under "param"; onCreate reads -1 as missing. Retaining the instance
	 * keeps mService, tripFullInfo and the tariff across configuration changes.
	 */
	public static MainTripFragment newInstance(int tariffIndex) {
		MainTripFragment fragment = new MainTripFragment();
		fragment.setRetainInstance(true);
		Bundle args = new Bundle();
		args.putInt("param", tariffIndex);
		fragment.setArguments(args);
		return fragment;
	}

	public MainTripFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			int startIndex=getArguments().getInt("param",-1);
			// A missing index goes to the catch below, which reports silently and calls
			// finishCurrentTrip; tripFullInfo is still null there, so the service is stopped and
			// the activity finished.
			if(startIndex==-1) throw new NoTariffException();
			mTripTariff = new TariffsHelperManager(startIndex);

			mBindConnection =new ServiceConnection() {
				public void onServiceConnected(ComponentName className,
											   IBinder service) {
					Log.d("TaxLogUserInfo","onServiceConnected");
					bounded = true;
					mService = new Messenger(service);
					// Registration tells the service where to push trip updates, so it is sent as
					// soon as the binder arrives.
					sendSimpleMessageToService(TaxServicesCommands.MSG_REGISTER_CLIENT);
				}

				public void onServiceDisconnected(ComponentName className) {
					Log.d("TaxLogUserInfo","onServiceDisconnected");
					bounded = false;
				}
			};
			Log.d("TaxLogUserInfo","TripFragment created");

			// The service is started only on a fresh creation; when restored from saved state, the
			// already running service is reused.
			if(savedInstanceState==null){
					Intent intent = new Intent(TaxApplication.getAppContext(), TaxService.class);
					intent.putExtra(TaxServicesCommands.INTENT_ACTION, TaxServicesCommands.INTENT_START_SERVICE);
					intent.putExtra(TaxServicesCommands.INTENT_TRIP_TYPE_PARAM, startIndex);
					getActivity().startService(intent);
			}
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			e.printStackTrace();
			finishCurrentTrip();
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		getActivity().registerReceiver(tripBroadcastReceiver,
				new IntentFilter("ServiceBroadcastAction"));
		Intent intent = new Intent(TaxApplication.getAppContext(),TaxService.class);
		// Flags of 0 omit BIND_AUTO_CREATE, so this binds only to a service already started in
		// onCreate and never creates one.
		getActivity().bindService(intent,mBindConnection,0);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(tripBroadcastReceiver);
		// Pairs with onResume; unbindService first sends MSG_UNREGISTER_CLIENT so the service
		// stops posting to this Messenger.
		unbindService();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The real layout is kept in mContentView and installed through setContentView in
		// onActivityCreated; super supplies the view returned to the framework.
		mContentView = inflater.inflate(R.layout.fragment_main_trip, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		// Built here so it exists before onActivityCreated may call updateUiElements on it.
		mViews = new ViewHolder(this,mContentView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		setContentView(mContentView);
		setEmptyText("Repeat");

		// With no trip data yet, progress stays visible until the first MSG_GET_INFO makes
		// updateUiElements call setContentShown(true).
		if(getTripFullInfo()==null)
			setContentShown(false);
		else
			mViews.updateUiElements(getTripFullInfo());
	}
	

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement IOnFragmentInteractionListener or this cast throws
		// ClassCastException.
		mListener = (IOnFragmentInteractionListener) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Static and holding only a WeakReference, so queued replies do not keep a destroyed fragment
	 * alive; replies that arrive when it is gone or not added are dropped.
	 */
	static private class IncomingHandler extends Handler{
		private final WeakReference<MainTripFragment> mFragment;

		IncomingHandler(MainTripFragment fragment){
			mFragment =new WeakReference<>(fragment);
		}
		@Override
		public void handleMessage(Message msg){
			MainTripFragment fragment=mFragment.get();
			if(fragment !=null && fragment.isAdded()){
				switch (msg.what) {
					case TaxServicesCommands.MSG_GET_INFO:
						TripInfoMessage tripInfo=(TripInfoMessage)msg.obj;
						fragment.mViews.updateUiElements(tripInfo);
						break;
					case TaxServicesCommands.MSG_GET_REPORT_INFO:
						TripInfoMessage tripResult=(TripInfoMessage)msg.obj;
						fragment.ShowResultActivity(tripResult);
						break;
					default: super.handleMessage(msg);
				}
			}
		}
	}

	/**
	 * Clearing bounded before unbinding makes a second call a no-op, so onPause, the broadcast
	 * receiver and ShowResultActivity may all call this.
	 */
	public synchronized void unbindService(){
		if(bounded){
			sendSimpleMessageToService(TaxServicesCommands.MSG_UNREGISTER_CLIENT);
			bounded = false;
			getActivity().unbindService(mBindConnection);
		}
	}

	public void sendSimpleMessageToService(int what){
		sendSimpleMessageToService(what,0);
	}

	/**
	 * The command is silently dropped unless a service Messenger exists and the binding is live;
	 * additionalArg travels in arg1, for example a service list position.
	 */
	public void sendSimpleMessageToService(int what, int additionalArg){
		if(mService !=null) {
			try {
				if(bounded){
					Message simpleMessage = Message.obtain(null, what);
					simpleMessage.replyTo = mMessenger;
					simpleMessage.arg1=additionalArg;
					mService.send(simpleMessage);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With no trip data there is nothing to report, so the service is stopped and the activity
	 * closed. Otherwise a report is requested, and the MSG_GET_REPORT_INFO reply reaches
	 * ShowResultActivity; while unbound, that request is dropped.
	 */
	public void finishCurrentTrip(){
		if(getTripFullInfo()==null){
			Intent intent = new Intent(TaxApplication.getAppContext(), TaxService.class);
			getActivity().stopService(intent);
			getActivity().finish();
		}
		else
			sendSimpleMessageToService(TaxServicesCommands.MSG_GET_REPORT_INFO);
	}

	/**
	 * Sends the same command the hurry-up button sends when the driver switches it off directly.
	 */
	public void setHurryUpState(){
		sendSimpleMessageToService(TaxServicesCommands.MSG_SET_HURRY_UP);
	}

	@Override
	public void onAddServiceClick(int position) {
		// position is the service index in the adapter, sent in arg1.
		sendSimpleMessageToService(TaxServicesCommands.MSG_INC_SERVICE, position);
	}

	@Override
	public void onRemoveServiceClick(int position) {
		sendSimpleMessageToService(TaxServicesCommands.MSG_DEC_SERVICE,position);
	}

	@Override
	public void onClearServiceClick(int position) {
		sendSimpleMessageToService(TaxServicesCommands.MSG_CLEAR_SERVICE,position);
	}

	public TripInfoMessage getTripFullInfo() {
		return tripFullInfo;
	}

	public void setTripFullInfo(TripInfoMessage tripFullInfo){
		this.tripFullInfo=tripFullInfo;
	}

	public TariffsHelperManager getTripTariff(){return mTripTariff;}


	/**
	 * Unbinding comes first so no further updates arrive during shutdown. finish() only schedules
	 * the close, so the fragment is still attached when startActivity runs and passes the report
	 * under the message class's canonical name.
	 */
	private void ShowResultActivity(TripInfoMessage tripInfoMessage) {
		unbindService();

		Intent intent = new Intent(TaxApplication.getAppContext(), TaxService.class);
		getActivity().stopService(intent);
		getActivity().finish();
		
		intent =new Intent(TaxApplication.getAppContext(),TripResultActivity.class);
		intent.putExtra(TripInfoMessage.class.getCanonicalName(), tripInfoMessage);
		startActivity(intent);
	}

	@Override
	public void showFinishQuestionDialog() {
		mListener.showFinishQuestionDialog();
	}

	@Override
	public void showQuestionDialog(String questionType, int stringQuestionId, int stringTitleId, int stringYesId, int stringNoId) {
		mListener.showQuestionDialog(questionType, stringQuestionId, stringTitleId,stringYesId,stringNoId);
	}

	/**
	 * Static holder that reaches the fragment only through the callback interface, including the
	 * string, resource and activity lookups at the bottom.
	 */
	private static class ViewHolder {
		private IMainFragmentViewHolderCallback mCallback;
		private View mContentView;

		private RecyclerView gvServices;
		private TextView tvGps;
		private TextView tvSpeed;
		private ToggleButton btPause;
		private ToggleButton btWaiting;
		private ToggleButton btCountryside;
		private OverSpeedRedButton btHurryUp;
		private TextView lbCost;
		private TextView lbTimeAndDistance;
		private TextView lbTariff;
		private LinearLayout tariffDescriptionBlock;
		private RelativeLayout profileBlock;
		private TextView lbMinCost;
		private TextView lbPrice;
		private TextView lbWaitingTime;
		private TextView lbPauseTime;

		private final ITariffDescriptor mTariffDescriptor;
		private SpecialServicesAdapter mServicesAdapter;
		/**
		 * Text color used for the GPS label once enough satellites are fixed.
		 */
		private final int darkColor = Color.parseColor("#336600");

		public ViewHolder(IMainFragmentViewHolderCallback callback,View contentView){
			mCallback=callback;
			mContentView=contentView;

			gvServices=(RecyclerView)mContentView.findViewById(R.id.gvServices);

			ImageView imgSettings=(ImageView)mContentView.findViewById(R.id.imgSettings);

			tvGps=(TextView) mContentView.findViewById(R.id.tvGps);
			tvSpeed=(TextView)mContentView.findViewById(R.id.tvSpeed);
			Button btNavigation=(Button)mContentView.findViewById(R.id.BtNavigation);
			btPause=(ToggleButton)mContentView.findViewById(R.id.BtPause);
			btWaiting=(ToggleButton)mContentView.findViewById(R.id.BtWaiting);
			btCountryside=(ToggleButton)mContentView.findViewById(R.id.BtCountryside);
			btHurryUp=(OverSpeedRedButton)mContentView.findViewById(R.id.BtHurryUp);
			Button btFinish=(Button)mContentView.findViewById(R.id.BtFinish);
			lbCost=(TextView)mContentView.findViewById(R.id.lbCost);
			lbTimeAndDistance=(TextView)mContentView.findViewById(R.id.lbTimeAndDistance);
			lbTariff=(TextView)mContentView.findViewById(R.id.lbTariff);
			tariffDescriptionBlock =(LinearLayout)mContentView.findViewById(R.id.tariffDescriptionBlock);
			profileBlock=(RelativeLayout)mContentView.findViewById(R.id.profileBlock);
			lbMinCost=(TextView)mContentView.findViewById(R.id.lbMinCost);
			lbPrice=(TextView)mContentView.findViewById(R.id.lbPrice);
			lbWaitingTime=(TextView)mContentView.findViewById(R.id.lbWaitingTime);
			lbPauseTime=(TextView)mContentView.findViewById(R.id.lbPauseTime);
			
			// Portrait configuration is 1 and landscape is 2, so portrait gives a horizontal
			// services strip and landscape a vertical list.
			gvServices.setLayoutManager(new LinearLayoutManager(mContentView.getContext(),
					getResources().getConfiguration().orientation % 2 ==1?LinearLayoutManager.HORIZONTAL:LinearLayoutManager.VERTICAL,
					false));
			// mTariffDescriptor is still null at this point, so the tariff labels are filled on
			// later setVisibleElements calls from updateUiElements.
			setVisibleElements(mCallback.getTripFullInfo());
			// Must run before any updateUiElements call, which writes checked states into
			// mServicesAdapter.
			generateAndSetServices();
			mTariffDescriptor = new BaseTariffDescriptor(this.getActivity().getBaseContext(),mCallback.getTripTariff().getUsingTariffItem());


			btNavigation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NavigationAppManager naviManager = new NavigationAppManager(v.getContext(),SettingsManager.getInstance().getNavigationType());
					naviManager.openApp();
				}
			});

			btFinish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallback.showFinishQuestionDialog();
				}
			});

			btWaiting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallback.sendSimpleMessageToService(TaxServicesCommands.MSG_SET_WAITING);
				}
			});

			btPause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallback.sendSimpleMessageToService(TaxServicesCommands.MSG_SET_PAUSE);
				}
			});

			btCountryside.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallback.sendSimpleMessageToService(TaxServicesCommands.MSG_SET_COUNTRYSIDE);
				}
			});

			btHurryUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The toggle has already flipped when onClick runs, so unchecked here means
					// the driver is turning hurry-up off, which goes straight to the service.
					// Either way the shown state is later overwritten from isInHurry().
					if(!btHurryUp.isChecked()){
						mCallback.sendSimpleMessageToService(TaxServicesCommands.MSG_SET_HURRY_UP);
					}
					else{
						// turning hurry-up on needs confirmation first
						btHurryUp.setChecked(false);
						mCallback.showQuestionDialog(QuestionDialogTypes.AskHurryUp.name(),
								R.string.dialog_turn_hurry_up,R.string.dialog_attention,R.string.yes,R.string.no);
					}
				}
			});

			imgSettings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(getActivity(),PrefGingerbreadActivity.class);
					intent.putExtra("activity_type", true);
					// Started through the activity with TripActivity.SETTINGS_ID, so the result is
					// delivered to the activity, not to this fragment.
					getActivity().startActivityForResult(intent, TripActivity.SETTINGS_ID);
				}
			});

		}
		
		View.OnClickListener mItemClickListener =new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// A negative position means the tapped view is no longer bound to an adapter item,
				// so the tap is ignored.
				final int position=gvServices.getChildAdapterPosition(v);
				if(position<0) return;
				// The tag check keeps rapid taps from stacking several dialogs. The title is built
				// as name, space, price and currency name in parentheses, and the dialog also gets
				// the position and current checked state.
				if(getActivity().getSupportFragmentManager().findFragmentByTag("AddingServicesDialog")==null) {
					AddingServicesDialog addingServiceDialog= AddingServicesDialog.newInstance(mServicesAdapter.getModel(position).getName()+ " (" +mServicesAdapter.getModel(position).getPrice()+
							SettingsManager.getInstance().getCurrencyName()+")",position,mServicesAdapter.getCheckedState(position));
					addingServiceDialog.show(getActivity().getSupportFragmentManager(), "AddingServicesDialog");
				}
			}
		};
			
		private void generateAndSetServices(){
			mServicesAdapter = new SpecialServicesAdapter(getActivity(), mItemClickListener);
			gvServices.setAdapter(mServicesAdapter);

		}
		private void updateUiElements(TripInfoMessage tripInfo){
			Context appContext=TaxApplication.getAppContext();
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TaxApplication.getAppContext());
			boolean hideDecimalPart=SettingsManager.getInstance().getBoolean("key_hidedecimal");
			// The rounding setting is stored as a string and parsed here; a non-numeric value
			// would throw NumberFormatException.
			int roundAmount=Integer.parseInt(sharedPreferences.getString(appContext.getString(R.string.key_round_amount), appContext.getString(R.string.def_round_amount)));

			// A whole number is shown for roundAmount 1 to 4, above 7, or when decimals are
			// hidden; 0 and 5 to 7 keep two decimals. Math.ceil rounds up, so a cost of 12.01
			// shows "13".
			if((roundAmount>0 && roundAmount<5)||roundAmount>7||hideDecimalPart){
				String strCost=String.format("%.0f",Math.ceil(tripInfo.getCost()));
				lbCost.setText(new SpannableString(strCost));
			}
			else{
				// decimal separator is dropped and the last two digits are drawn smaller
				String strCost=String.format("%.2f",tripInfo.getCost()).replace(",","").replace(".","");
				Spannable word = new SpannableString(strCost);
				// For a cost of 12.5, "12.50" becomes "1250" and the last two characters, "50",
				// are drawn at 60 percent size.
				word.setSpan(new RelativeSizeSpan(0.6f), strCost.length()-2, strCost.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				lbCost.setText(word);
			}

			String timeString=getString(R.string.trip_time);
			String distanceString=getString(R.string.trip_distance);
			SpannableString timeSpannableString=new SpannableString(timeString);
			SpannableString distanceSpannableStrings=new SpannableString(distanceString);

			TypedValue typedValue = new TypedValue();
			Resources.Theme theme = getActivity().getTheme();
			// The theme attribute additionalColor supplies the color applied to the time and
			// distance captions.
			theme.resolveAttribute(R.attr.additionalColor, typedValue, true);
			int color = typedValue.data;
			timeSpannableString.setSpan(new ForegroundColorSpan(color),0, timeString.length(),SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			distanceSpannableStrings.setSpan(new ForegroundColorSpan(color),0, distanceString.length(),SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Produces the time caption, the formatted total time, two spaces, the distance
			// caption, the distance to two decimals, and the unit name.
			CharSequence timeAndDistance = TextUtils.concat(
					timeSpannableString,MathUtils.convertSecondToHHMMString(tripInfo.getTotalSecTime()),
					"  ",distanceSpannableStrings,String.format("%.2f",tripInfo.getTotalDistance()),
					SettingsManager.getInstance().getUnitOfDistanceName());
			lbTimeAndDistance.setText(timeAndDistance);


			// These labels are only ever made visible here and updated while the value is
			// positive; once shown, they keep their last text.
			if(tripInfo.getWaitingSecTime()>0L){
				lbWaitingTime.setVisibility(View.VISIBLE);
				lbWaitingTime.setText(getString(R.string.trip_waiting_time)+MathUtils.convertSecondToHHMMString(tripInfo.getWaitingSecTime()));
			}
			if(tripInfo.getPauseTime()>0L){
				lbPauseTime.setVisibility(View.VISIBLE);
				lbPauseTime.setText(" "+getString(R.string.trip_pause_time)+MathUtils.convertSecondToHHMMString(tripInfo.getPauseTime()));
			}

			setSatellitesInfo(tripInfo);
			setSpeedInfo(tripInfo);

			btPause.setChecked(tripInfo.isInPause());
			btWaiting.setChecked(tripInfo.isInWaiting());
			btCountryside.setChecked(tripInfo.isInCountryside());
			btHurryUp.setChecked(tripInfo.isInHurry());
			btHurryUp.setOverSpeed(tripInfo.isOverSpeed());
			// Writes the service's per-item additional state into the adapter so the list matches
			// the service.
			mServicesAdapter.setCheckedState(tripInfo.getAdditional());
			setVisibleElements(tripInfo);

			mCallback.setContentShown(true);
			// Stores the latest message, which finishCurrentTrip and onActivityCreated read.
			mCallback.setTripFullInfo(tripInfo);
		}

		public void setSatellitesInfo(TripInfoMessage tripInfo){
			int fixedSatellites= tripInfo.getFixedSatellites();
			tvGps.setText(String.format(getString(R.string.trip_GPS),fixedSatellites));
			// Zero fixed satellites shows red, 1 to 4 yellow, and 5 or more a transparent
			// background with darkColor text.
			if(fixedSatellites < 1){
				tvGps.setBackgroundResource(R.drawable.small_rounded_corner_red);
				tvGps.setTextColor(Color.WHITE);
			}
			else if(fixedSatellites < 5){
				tvGps.setBackgroundResource(R.drawable.small_rounded_corner_yellow);
				tvGps.setTextColor(Color.WHITE);
			}
			else {
				tvGps.setBackgroundColor(Color.TRANSPARENT);
				tvGps.setTextColor(darkColor);
			}
		}

		public void setSpeedInfo(TripInfoMessage tripInfo){
			// The int cast truncates toward zero, so 42.9 is shown as "42".
			tvSpeed.setText(String.valueOf((int)tripInfo.getCurrentSpeed()));
		}

		public void setVisibleElements(TripInfoMessage tripInfo){
			SettingsManager prefManager =SettingsManager.getInstance();
			if(mTariffDescriptor!=null)
				setTariffDescription(prefManager, tripInfo==null || !tripInfo.isInCountryside());
			tvSpeed.setVisibility(prefManager.needShowSpeedometer()?View.VISIBLE:View.GONE);
			btPause.setVisibility(prefManager.needShowPauseButton()?View.VISIBLE:View.GONE);
			btCountryside.setVisibility(prefManager.needShowCountrysideButton()?View.VISIBLE:View.GONE);
			btHurryUp.setVisibility(prefManager.needShowHurryUpButton()?View.VISIBLE:View.GONE);
			completeProfilePanel(prefManager);
		}

		private void setTariffDescription(SettingsManager prefManager, boolean isCity){
			// Any exception is printed and swallowed; labels after the failing call keep their
			// previous content.
			try{
				lbTariff.setText(mCallback.getTripTariff().getUsingTariffName());
				lbMinCost.setText(mTariffDescriptor.getMinCostDescription());
				String priceDescription=isCity?mTariffDescriptor.getPriceDescription():mTariffDescriptor.getCountrysidePriceDescription();
				lbPrice.setText(priceDescription);
				tariffDescriptionBlock.setVisibility(prefManager.needShowTariffDescription()?View.VISIBLE:View.GONE);
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}

		private void completeProfilePanel(SettingsManager prefManager){
			if(prefManager.needShowDriverProfile()){
				profileBlock.setVisibility(View.VISIBLE);
				// With an empty account, lbProfileEmpty keeps its layout state and the name and
				// photo are not filled.
				if(!AccountManager.getInstance().isAccountEmpty()){
					mContentView.findViewById(R.id.lbProfileEmpty).setVisibility(View.GONE);
					StringBuilder name=new StringBuilder(AccountManager.getInstance().getName());
					if(!TextUtils.isEmpty(AccountManager.getInstance().getLicense())){
						name.append("\n");
						// Only the licence title is shrunk: for name "A" and a title of length 7,
						// the title spans 2 to 9, after the "A\n" prefix.
						int licenceTitleStart=name.length();
						name.append(getString(R.string.trip_licence));
						int licenceTitleEnd=name.length();
						name.append("\n").append(AccountManager.getInstance().getLicense());
						Spannable word = new SpannableString(name);
						word.setSpan(new RelativeSizeSpan(0.8f), licenceTitleStart, licenceTitleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						((TextView)mContentView.findViewById(R.id.lbProfileInfo)).setText(word);
					}
					else ((TextView)mContentView.findViewById(R.id.lbProfileInfo)).setText(name.toString());

					ImageView imgProfile=(ImageView)mContentView.findViewById(R.id.imgProfile);
					Bitmap bitmapImage=AccountManager.getInstance().getPhoto();
					// Falls back to the app icon when the account has no photo.
					if(bitmapImage!=null)
						imgProfile.setImageBitmap(bitmapImage);
					else
						imgProfile.setImageResource(R.drawable.icon);
				}
			}
			else
				profileBlock.setVisibility(View.GONE);
		}

		/**
		 * These three helpers resolve through the callback on every call, so they need the
		 * fragment still attached to an activity.
		 */
		public final String getString(int resId){
			return mCallback.getString(resId);
		}

		public final Resources getResources(){
			return mCallback.getResources();
		}

		public final FragmentActivity getActivity(){
			return mCallback.getActivity();
		}
	}
}
