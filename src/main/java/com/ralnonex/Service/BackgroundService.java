/*
 * Runs one tracked phone call from start to finish as a started, foreground service.
 * onStartCommand records the call direction in a new CallLog, registers it in pendingEndCallTask
 * under the current tasknumber, shows an ongoing notification and calls startCall. startCall
 * builds fresh suggestion and feedback managers, hooks observers onto the phone, suggestion and
 * feedback states, takes a wake lock and starts sampling. When the phone state returns to idle,
 * endCall undoes this and hands a connected call's log to EndCallAsyncTask, which analyzes, stores
 * and uploads it off the main thread. Each finished task removes its entry through
 * endCallTaskHandler, and the service stops itself once no entries remain.
 */
package com.ralnonex.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.bugsense.trace.BugSenseHandler;
import com.ralnonex.DeviceManager.ModelValues;
import com.ralnonex.Engage.PostCallInviteActivity;
import com.ralnonex.MainActivity;
import com.ralnonex.R;
import com.ralnonex.RememberLocationActivity;
import com.ralnonex.Samplers.AudioRouteSampler;
import com.ralnonex.Samplers.PhoneStateSampler;
import com.ralnonex.Samplers.Sampler;
import com.ralnonex.Samplers.SamplersManager;
import com.ralnonex.Samplers.States.AudioRouteState;
import com.ralnonex.Samplers.States.FeedbackState;
import com.ralnonex.Samplers.States.LocationState;
import com.ralnonex.Samplers.States.PhoneState;
import com.ralnonex.Samplers.States.State;
import com.ralnonex.Samplers.States.SuggestionState;
import com.ralnonex.Server.AppServer;
import com.ralnonex.Server.GetPostCallInvitePolicyTask;
import com.ralnonex.Server.ServerUpdaterUtil;
import com.ralnonex.Service.DB.LocationDBInterface;
import com.ralnonex.Service.DB.StatisticsDBInterface;
import com.ralnonex.Service.Logic.Feedback.FeedbackManager;
import com.ralnonex.Service.Logic.Suggestion.SuggestionManager;
import com.ralnonex.Service.Statistics.CallAnalyzer;
import com.ralnonex.Service.Statistics.CallLog;
import com.ralnonex.Service.Statistics.CallStatistics;
import com.ralnonex.Service.UI.Dialoger;
import com.ralnonex.Service.UI.Notificationer;
import com.ralnonex.RalnonexApplication;
import com.ralnonex.utils.Log;
import com.ralnonex.utils.RalnonexFlurry;
import com.ralnonex.utils.RalnonexUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

public class BackgroundService extends Service
{
	/**
	 * Returned from onBind so clients in the same process can call this instance's public methods
	 * directly.
	 */
	public class LocalBinder extends Binder
	{
		public BackgroundService getService()
		{
			return BackgroundService.this;
		}
	}

	/**
	 * Processes one finished call on a worker thread, then reports its number back so the service
	 * can drop the matching pendingEndCallTask entry.
	 */
	public class EndCallAsyncTask extends AsyncTask<CallLog, Void, Integer>
	{
		public static final int TASK_FINISHED = 1111;
		private CallLog callLog;
		private String TAG = "EndCallTask";
		private CallStatistics callStatistics = null;
		/**
		 * Taken from the static service reference when the task is constructed, which happens
		 * inside endCall while the service is alive.
		 */
		private Context context = getBackgroundService();
		/**
		 * Field initializers run at construction, before endCall increments tasknumber, so this
		 * equals the key onStartCommand used. Example: the first call is put under 0, the task
		 * captures 0, tasknumber becomes 1, and the finish message carries 0.
		 */
		private final int bgTaskNumber = tasknumber;

		@Override
		protected Integer doInBackground(CallLog... params)
		{
			callLog = params[0];
			Log.d(TAG, TAG + " endcall task number: " + bgTaskNumber);
			try
			{
				// get call analysis
				CallAnalyzer analyzer = new CallAnalyzer(callLog);
				callStatistics = analyzer.analyze();
				// check if show invite dialog
				sendPostCallInvite(callStatistics);
				// add statistics on device
				LocationState loc = (LocationState) callLog.getLatestState(LocationState.class);
				// Statistics are aggregated on the device whether or not the network is up; only
				// the upload path below depends on connectivity.
				StatisticsDBInterface.aggregateData(context, callStatistics);
				String callUuid = "";
				if (RalnonexUtils.isNetworkAvailable(context))
				{
					Log.d(TAG, "Network is available!,sending request");
					// The same UUID is passed to both uploads below, so their records share one
					// identifier.
					callUuid = ServerUpdaterUtil.generateUUID();
					Log.d(TAG, "callUuid: " + callUuid);
					boolean status_endcall = AppServer.updateEndCall(callLog, callStatistics, callUuid, context,
							loc.currentLon, loc.currentLat, app);
					boolean status_inCall = AppServer.updateInCall(callLog, callUuid, context);
					// The non-short-circuit & means both updates above have already run; a failure
					// is only logged and is not retried here.
					boolean status = status_endcall & status_inCall;
					if (!status)
						Log.e(TAG, "sending data to server not successful!");
				} else
				{
					Log.d(TAG, "No network available right now, write statistics to files");
					// With no network, the same statistics and location are written to files
					// through AppServer instead.
					AppServer.writeEndcallFile(callStatistics, callLog, context, loc.currentLon, loc.currentLat, app);
				}
				Log.d(TAG, "task finished (number): " + bgTaskNumber);
			} catch (Exception e)
			{
				Log.e(TAG, "task excepted!!!");
				if (e != null)
				{
					if (e.getLocalizedMessage() != null)
					{
						Log.e(TAG, e.getLocalizedMessage());
					} else
						Log.e(TAG, "e == null!!");
				}
			}
			// Sent on every path, so the entry for bgTaskNumber is removed whether processing
			// succeeded or not.
			Message msg = Message.obtain();
			msg.what = TASK_FINISHED;
			msg.obj = bgTaskNumber;
			// sendMessage queues the message on the handler's looper, so HandlerListener runs on
			// the main thread instead of this worker thread.
			endCallTaskHandler.sendMessage(msg);

			// The result is not used; completion is signalled only through the handler message.
			return null;
		}

		private void sendPostCallInvite(CallStatistics callStatistics)
		{
			// The invite screen is shown unless both the precall alert count and the suggestion
			// count equal exactly 1.
			if (!(callStatistics.precallAlertNumber == 1 && callStatistics.suggestionsNumber == 1))
			{
				Intent intent = new Intent(BackgroundService.this, PostCallInviteActivity.class);
				intent.putExtra("afterFeedbackTime", callStatistics.afterFeedbackTime);
				intent.putExtra("afterAlertTime", callStatistics.suggestionsLaunched);
				// NEW_TASK is needed to start an activity from a service context; CLEAR_TOP clears
				// activities above an existing instance instead of stacking another.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}

	}

	/**
	 * Runs on the main thread and keeps the service alive until every registered call has been
	 * processed.
	 */
	private class HandlerListener implements Handler.Callback
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			boolean handled = false;
			Log.d(TAG, "handle Message " + msg.what);
			// A null map means onDestroy already ran, so the message is dropped and the service is
			// asked to stop.
			if (pendingEndCallTask == null)
			{
				Log.e(TAG, "pendingEndCallTask is null in message handler");
				stopSelf();
				handled = true;
			} else if (msg.what == EndCallAsyncTask.TASK_FINISHED)
			{
				Log.d(TAG, "end call task finished, task id: " + msg.obj);

				int remainingSize = -1;
				if (pendingEndCallTask != null)
				{
					// msg.obj is the boxed Integer task number, matching the Integer keys put in
					// onStartCommand.
					pendingEndCallTask.remove(msg.obj);
					remainingSize = pendingEndCallTask.size();
				}
				Log.d(TAG, "remaining job size: " + remainingSize);
				// Example: with entries {0, 1}, finishing 0 leaves one entry and the service keeps
				// running; finishing 1 then empties the map and calls stopSelf.
				if (pendingEndCallTask != null && pendingEndCallTask.isEmpty())
				{
					Log.d(TAG, "all pendingEndCallTask is done");
					stopSelf();
					handled = true;
				} else
				{
					if (remainingSize == -1)
					{
						Log.i(TAG, "service was killed before msg was handled");
					}
					Log.i(TAG, remainingSize + " tasks remaining");
					handled = true;
				}
			}

			// Messages with any other what value return false, so the Handler treats them as
			// unhandled.
			return handled;
		}
	}
	private static final String TAG = BackgroundService.class.getSimpleName();
	/**
	 * Static so isStarted and isIncall answer without a service instance; onCreate and onDestroy
	 * toggle started, startCall and endCall toggle inCall.
	 */
	private static boolean started = false;

	private static boolean inCall = false;

	/**
	 * Keeps its value across calls; onStartCommand overwrites it only when the intent carries a
	 * direction.
	 */
	public static boolean isOutgoing = false;
	public static final String EXTRA_PHONE_NUMBER = "phone_number";

	public static final String EXTRA_CALL_TYPE = "android.phone.extra.calltype";
	public static final String EXTRA_IS_INCOMING = "call_direction_incoming";

	public static final int CALL_TYPE_VOICE = 1;

	public static final int CALL_TYPE_VIDEO = 2;

	/**
	 * Set in onCreate and cleared in onDestroy; EndCallAsyncTask uses it as its Context.
	 */
	private static BackgroundService masterBackgroundService;
	private long startedTimestamp;
	private static CallLog activeCallLog = null;
	private final IBinder binder = new LocalBinder();
	RalnonexApplication app;
	public static final int NOTIFICATION_ID = 111;

	private SamplersManager samplersManager;

	private FeedbackManager feedbackManager = null;

	private SuggestionManager suggestionManager = null;

	private Notificationer notificationer = null;

	private NotificationManager notificationManager = null;

	private Dialoger dialoger = null;

	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Set by flagRememberLocation during a call, then consumed and cleared by askRememberLocation
	 * at call end.
	 */
	private LocationDBInterface.RalnonexLocation askRememberLocation = null;

	/**
	 * Outlives single calls and is passed to each SuggestionManager and PrecallSuggestionManager;
	 * old records are cleaned through AlertedLocationHelper at call end.
	 */
	private ArrayList<LocationDBInterface.RalnonexLocation> alertedLocations = null;
	/**
	 * Key for pendingEndCallTask; it advances only when an EndCallAsyncTask is launched.
	 */
	public static int tasknumber = 0;
	/**
	 * Handler(Callback) binds to the looper of the thread constructing the service, so finish
	 * messages are handled there.
	 */
	private Handler endCallTaskHandler = new Handler(new HandlerListener());

	/**
	 * Maps task number to the CallLog of each call started but not yet processed; an empty map
	 * lets the service stop.
	 */
	private HashMap<Integer, CallLog> pendingEndCallTask;

	/**
	 * Observer for phone state offhook
	 */
	private Observer phoneOffhookStateObserver = new Observer()
	{

		@Override
		public void update(Observable observable, Object data)
		{
			PhoneState phoneState = (PhoneState) observable;
			// The offhook and idle observers share one observable, so each filters for its own
			// state and ignores the other.
			if (phoneState.currentPhoneState == PhoneState.PhoneStates.OFFHOOK)
			{
				Log.d(TAG, "call started");
				// endCall checks getCallStartTime() != 0 to decide whether the call connected
				// before setting an end time or launching analysis.
				activeCallLog.setStartCallTime(System.currentTimeMillis());

				// phone was started
				suggestionManager.startCall(activeCallLog);
			}
		}

	};

	/**
	 * Observer for phone state idle
	 */
	private Observer phoneIdleStateObserver = new Observer()
	{

		@Override
		public void update(Observable observable, Object data)
		{
			Log.d(TAG, "phoneIdleStateObserver - update");
			PhoneState phoneState = (PhoneState) observable;
			Log.d(TAG, "current state = " + phoneState.currentPhoneState);
			if (phoneState.currentPhoneState == PhoneState.PhoneStates.IDLE)
			{
				Log.d(TAG, "call ended");
				// phone quit from call
				endCall();
			}
		}

	};

	private Observer suggestionObserver = new Observer()
	{

		@Override
		public void update(Observable observable, Object data)
		{
			SuggestionState state = (SuggestionState) observable;
			// Only launched suggestions that are not precall open a dialog; other updates are
			// ignored.
			if (state.launched && !state.isPrecall)
			{
				int currentSuggestion = ((SuggestionState) observable).currentSuggestion;
				// create dialog
				dialoger.createSuggestionDialog(currentSuggestion);
			}
		}
	};

	private Observer feedbackObserver = new Observer()
	{

		@Override
		public void update(Observable observable, Object data)
		{
			FeedbackState feedbackState = (FeedbackState) observable;
			int currentFeedback = feedbackState.currentFeedback;
			// currentFeedback is a string resource id, used both to load the text and to pick the
			// peripheral template below.
			String feedbackStr = getResources().getString(currentFeedback);

			AudioRouteState.AudioRoute currentAudioRoute = (((AudioRouteState) activeCallLog
					.getLatestState(AudioRouteState.class)).CurrentAudioRoute);

			// Example: on the headset route the peripheral template is formatted with the headset
			// label; a route other than the three below leaves the unformatted template text.
			if (currentFeedback == R.string.feedback_peripheral_1)
			{
				// insert currentAudioRoute to feedbackStr
				if (currentAudioRoute == AudioRouteState.AudioRoute.Headset)
				{
					feedbackStr = String.format(getResources().getString(R.string.feedback_peripheral_1), getResources()
							.getString(R.string.audioroute_headset));
				} else if (currentAudioRoute == AudioRouteState.AudioRoute.Speaker)
				{
					feedbackStr = String.format(getResources().getString(R.string.feedback_peripheral_1), getResources()
							.getString(R.string.audioroute_speaker));
				} else if (currentAudioRoute == AudioRouteState.AudioRoute.Bluetooth)
				{
					feedbackStr = String.format(getResources().getString(R.string.feedback_peripheral_1), getResources()
							.getString(R.string.audioroute_bluetooth));
				}
			}

			// Log feedback
			RalnonexFlurry.logFeedbackEvent(currentFeedback, currentAudioRoute);

			// create dialog
			PhoneState phoneState = (PhoneState) getStateForSampler(PhoneStateSampler.class);
			// No dialog while ringing or when the phone state is unavailable; the analytics event
			// above is logged either way.
			if (phoneState != null && (phoneState.currentPhoneState != PhoneState.PhoneStates.RINGING))
				dialoger.createFeedbackDialog(currentFeedback, feedbackStr);

		}
	};

	/**
	 * Add notification observers for phone state, suggestions and feedback
	 */
	private void addNotificationObservers()
	{
		Log.d(TAG, "addNotificationObservers()");
		// Must run after startCall creates both managers, since their current states are
		// dereferenced below.
		State phoneStateSampler = samplersManager.getSamplerState((PhoneStateSampler.class));
		if (phoneStateSampler != null)
		{
			Log.d(TAG, "added phone state observers");
			phoneStateSampler.addObserver(phoneOffhookStateObserver);
			phoneStateSampler.addObserver(phoneIdleStateObserver);
		} else
		{
			Log.e(TAG, "phoneState == null");
		}

		((SuggestionState) suggestionManager.getCurrentState()).addObserver(suggestionObserver);
		((FeedbackState) feedbackManager.getCurrentState()).addObserver(feedbackObserver);
	}

	private void askRememberLocation()
	{
		Intent startInt = new Intent(this, RememberLocationActivity.class);
		startInt.putExtra("location_longitude_attribute", askRememberLocation.lon);
		startInt.putExtra("location_latitude_attribute", askRememberLocation.lat);
		// NEW_TASK because the activity is launched from the service, not from an activity.
		startInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startInt);

		RalnonexFlurry.logLogcationWarningEvent();

		// Cleared so the prompt appears once per flagged location.
		askRememberLocation = null;
	}

	public static BackgroundService getBackgroundService()
	{
		return masterBackgroundService;
	}

	/**
	 * Do some initialize things
	 */
	private void initService()
	{
		Log.i(TAG, "initService()");

		// Set first because onStartCommand and EndCallAsyncTask read app.
		app = (RalnonexApplication) getApplicationContext();

		// assign samplersManager after app is ready
		samplersManager = new SamplersManager(getApplicationContext());

		// init bug sense
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");

		// get wake lock
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off; it is acquired in
		// startCall and released in endCall.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "call_lock");

		// init alerted locations
		alertedLocations = new ArrayList<LocationDBInterface.RalnonexLocation>();

		// init notificationer
		notificationer = new Notificationer(this);

		// init notificationManager
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The invite policy is fetched in the background only when post-call invites are active.
		if (app.getPostInviteActive())
		{
			Log.i(TAG, "Invite Policy Check");
			new GetPostCallInvitePolicyTask(this, app).execute();
		} else
		{
			Log.i(TAG, "Invite Policy Check not needed");

		}

	}

	/**
	 * check if there's call on going
	 */
	public static boolean isIncall()
	{
		return inCall;
	}

	/**
	 * Check if the background service is started
	 */
	public static boolean isStarted()
	{
		return started;
	}

	/**
	 * Remove notification observers for phone state, suggestions and feedback
	 */
	private void removeNotificationObservers()
	{
		Log.d(TAG, "removeNotificationObservers()");
		// Runs in endCall before the managers are nulled, because deleting observers needs their
		// current states.
		State phoneStateSampler = samplersManager.getSamplerState((PhoneStateSampler.class));
		if (phoneStateSampler != null)
		{
			phoneStateSampler.deleteObserver(phoneOffhookStateObserver);
			phoneStateSampler.deleteObserver(phoneIdleStateObserver);
		}

		((SuggestionState) suggestionManager.getCurrentState()).deleteObserver(suggestionObserver);
		((FeedbackState) feedbackManager.getCurrentState()).deleteObserver(feedbackObserver);
	}

	/**
	 * Start the sampling after phone start building
	 */
	private void startCall()
	{
		// create suggestion manager
		suggestionManager = new SuggestionManager(getApplicationContext(), this, new Hashtable<>(),
				this.alertedLocations);

		// create feedback manager
		feedbackManager = new FeedbackManager(suggestionManager, new Hashtable<>(),
				(AudioRouteState) samplersManager.getSamplerState(AudioRouteSampler.class));

		// init dialoger
		dialoger = new Dialoger(this, samplersManager);

		// Observers are attached before preCall, so any notification those calls raise already
		// reaches the dialogs.
		addNotificationObservers();

		// call pre call managers
		suggestionManager.preCall(activeCallLog);
		feedbackManager.preCall(activeCallLog);

		Log.d(TAG, "start call");

		// Log Event
		RalnonexFlurry.logStartCallEvent();

		inCall = true;

		// get wake lock
		wakeLock.acquire();

		// The log is set before sampling starts so the first samples land in this call's CallLog.
		samplersManager.setCallLog(activeCallLog);

		// start the sampling mechanism
		samplersManager.startSampling();

		// start call managers
		feedbackManager.startCall(activeCallLog);
	}

	/**
	 * Stop the sampling after phone quit call
	 */
	public void endCall()
	{
		Log.d(TAG, "end call");
		// Repeated idle updates after teardown only log here, since the managers are already null.
		if (!inCall)
		{
			Log.e(TAG, "entered endCall while not in call!!!");
		} else
		{
			// A start time of 0 means the phone never went offhook, so no end time is recorded.
			if (activeCallLog != null && activeCallLog.getCallStartTime() != 0)
			{
				activeCallLog.setEndTime(System.currentTimeMillis());
			}

			// Log Event
			RalnonexFlurry.logEndCallEvent(suggestionManager.getHistory().size(), feedbackManager.getFeedbackCounter());

			// The counters were read above, before the managers are reset and nulled below.
			inCall = false;

			removeNotificationObservers();

			// end call managers
			feedbackManager.endCall();
			suggestionManager.endCall();

			// Managers are per call; startCall builds new ones.
			suggestionManager.reset();
			suggestionManager = null;
			feedbackManager.reset();
			feedbackManager = null;

			// stop the sampling
			samplersManager.stopSampling();

			// release wakelock
			wakeLock.release();

			// cancel here
			notificationManager.cancel(NOTIFICATION_ID);
			Log.i(TAG, "notification canceled");

			// periodically empty alertedLocations from old records
			AlertedLocationHelper.cleanOldRecords(this);

			// if need to alert remember location
			if (askRememberLocation != null)
			{
				askRememberLocation();
			}

			// Only connected calls get an EndCallAsyncTask; the next call then registers under the
			// incremented number.
			if ((activeCallLog != null && activeCallLog.getCallStartTime() != 0))
			{
				new EndCallAsyncTask().execute(activeCallLog);
				tasknumber++;
			} else
			{
				// No task reports back for a call that never connected, so its entry is done now.
				endCallTaskHandler.obtainMessage(EndCallAsyncTask.TASK_FINISHED, tasknumber).sendToTarget();
			}

			// true also removes the ongoing notification set by startForeground.
			stopForeground(true);
		}
	}

	/**
	 * Save the remember location for later use until call ends
	 * 
	 * @param ralnonexLocation
	 */
	public void flagRememberLocation(LocationDBInterface.RalnonexLocation ralnonexLocation)
	{
		this.askRememberLocation = ralnonexLocation;
	}

	public FeedbackState getFeedbackState()
	{
		// Null outside a call, since feedbackManager exists only between startCall and endCall.
		return (feedbackManager == null) ? null : (FeedbackState) feedbackManager.getCurrentState();
	}

	public State getStateForSampler(Class<? extends Sampler> clazz)
	{
		return samplersManager.getSamplerState(clazz);
	}

	public SuggestionState getSuggestionState()
	{
		// Meant for use during a call; suggestionManager is null before startCall and after
		// endCall.
		return (SuggestionState) suggestionManager.getCurrentState();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.i(TAG, "onCreate()");
		started = true;
		masterBackgroundService = this;
		// Created before initService and before any onStartCommand, which puts entries in it.
		pendingEndCallTask = new HashMap<Integer, CallLog>();

		initService();
	}

	@Override
	public void onDestroy()
	{
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		RalnonexFlurry.onEndSession(this);
		BugSenseHandler.closeSession(this);
		// Clearing the statics makes isStarted false and getBackgroundService return null.
		masterBackgroundService = null;
		started = false;

		if (dialoger != null)
		{
			dialoger.reset();
			dialoger = null;
		}

		if (notificationer != null)
		{
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
			notificationer = null;
		}

		if (samplersManager != null)
		{
			samplersManager.destory();
			samplersManager = null;
		}
		// Late finish messages then take the null branch in HandlerListener.
		pendingEndCallTask = null;
		alertedLocations = null;
		Log.d(TAG, "service destoryed");
	}

	/**
	 * Implementation of low memory requests
	 */
	@Override
	public void onLowMemory()
	{
		Log.d(TAG, "onLowMemory");
		super.onLowMemory();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.i(TAG, "onStartCommand");
		RalnonexFlurry.onStartSession(this);
		startedTimestamp = System.currentTimeMillis();
		// Incoming when the flag is true, outgoing when a phone number is present, otherwise
		// isOutgoing keeps its previous value.
		if (intent.hasExtra(EXTRA_IS_INCOMING) && intent.getBooleanExtra(EXTRA_IS_INCOMING, false))
		{
			Log.i(TAG, "incoming call!!");
			isOutgoing = false;
		} else if (intent.hasExtra(EXTRA_PHONE_NUMBER))
		{
			Log.i(TAG, "ougoing call!!");
			Log.i(TAG, "calltype: " + intent.getIntExtra(EXTRA_CALL_TYPE, 1));
			isOutgoing = true;
		}
		// start pre call managers
		activeCallLog = new CallLog(isOutgoing);
		// Registered before any processing, so the service stays alive until this call's finish
		// message arrives.
		pendingEndCallTask.put(tasknumber, activeCallLog);
		boolean hasCallPermission = intent.getBooleanExtra("has_call_permission", false);
		Log.d(TAG, "hasCallPermission = " + hasCallPermission);
		// Precall suggestions run only for outgoing calls with the permission extra set, on a
		// model that supports them.
		if (isOutgoing && hasCallPermission && ModelValues.isOutgoingPrecallSupported())
		{
			// outgoing, triger precall alert
			String phoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER);
			new PrecallSuggestionManager(this, samplersManager, phoneNumber, intent.getIntExtra(EXTRA_CALL_TYPE,
					CALL_TYPE_VOICE), alertedLocations, startedTimestamp, app.isPrecallAlertTurnedOn());
		} else
		{
			Log.d(TAG, "device incoming precall alert is disabled");
		}
		long when = System.currentTimeMillis();

		Notification notification = new Notification(R.drawable.notification_icon, "", when);
		// NO_CLEAR and ONGOING_EVENT keep the user from dismissing the notification while the call
		// runs.
		notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

		CharSequence contentTitle = getString(R.string.notification_title);
		CharSequence contentText = getString(R.string.notification_body);
		Intent notificationIntent = new Intent(this, MainActivity.class).setAction(Intent.ACTION_MAIN).setFlags(
				Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 with UPDATE_CURRENT reuses one PendingIntent across calls, and it fires
		// on every tap.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
		// NOTIFICATION_ID is reused by the cancel calls in endCall and onDestroy.
		startForeground(NOTIFICATION_ID, notification);
		startCall();
		// NOT_STICKY: once killed, the service is not recreated unless new start intents are
		// pending.
		return START_NOT_STICKY;
	}

	// notify precallsuggestion is updated
	public void precallUpdateSuggestion(boolean firstPrecall)
	{
		// Updates arriving before startCall or after endCall are dropped.
		if (suggestionManager != null)
			suggestionManager.precallUpdate(firstPrecall, isOutgoing);
	}

}
