package com.zaltador.agweather.alerts.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Holds a partial wake lock from sendWakefulWork until onHandleIntent returns, so queued work runs
 * with the CPU awake.
 */
public abstract class WakeUpIntentService extends IntentService {

	private static final String LOCK_NAME_STATIC = "com.zaltador.agweather.alerts.service.WakeUpIntentService";
	/**
	 * A single process-wide lock that is reference counted. Each acquire must be matched by
	 * exactly one release in onHandleIntent.
	 */
	private static volatile PowerManager.WakeLock lockStatic = null;

	public WakeUpIntentService(String name) {
		super(name);
		this.setIntentRedelivery(true);
	}

	private static synchronized PowerManager.WakeLock getLock(Context context) {
		if (lockStatic == null) {
			PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			lockStatic = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
			lockStatic.setReferenceCounted(true);
		}
		return (lockStatic);
	}

	/**
	 * Acquire the wake lock and start the given Service
	 * 
	 * @param context
	 *            the context
	 * @param intent
	 *            the Service intent
	 */
	public static void sendWakefulWork(Context context, Intent intent) {
		// The lock is acquired before startService, so the CPU cannot sleep between the caller
		// returning and the work starting.
		getLock(context.getApplicationContext()).acquire();
		context.startService(intent);
	}

	/**
	 * Acquire the wake lock and start the specified IntentService
	 * 
	 * @param context
	 *            the context
	 * @param clazz
	 *            the Service to launch
	 */
	public static void sendWakefulWork(Context context, Class<?> clazz) {
		sendWakefulWork(context, new Intent(context, clazz));
	}

	/**
	 * Subclasses put their work in here; the wake lock is released afterwards.
	 * 
	 * @param intent
	 *            the intent on which the service was started
	 */
	abstract protected void doBackgroundProcessing(Intent intent);

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			doBackgroundProcessing(intent);
		} finally {
			getLock(this.getApplicationContext()).release();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A redelivered intent comes from a killed process whose acquire was lost. Acquiring again
		// balances the release in onHandleIntent.
		if ((flags & START_FLAG_REDELIVERY) != 0) {
			getLock(this.getApplicationContext()).acquire();
		}

		super.onStartCommand(intent, flags, startId);

		return (START_REDELIVER_INTENT);
	}
}
