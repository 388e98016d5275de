/*
 * Robolectric tests of the trial and subscription flow. They cover the ended-trial block on Home,
 * reminder dialogs on chosen trial days, the store and its edition details, billing through a
 * market billing service run in-process, and purchase broadcasts. Trial age is advanced by
 * backdating the server's trial for this device through Accounts and relaunching with
 * StartTest.launch. runBillingService drives the billing side by hand, running each BillingService
 * start the app asked for. Results are then read from the activity's log lines, shown dialogs and
 * started activities, and expired and store bring a test to an ended trial or to the store.
 */
package com.zaltador.agweather;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.zaltador.agweather.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import com.android.vending.billing.MarketBillingService;
import com.soldafen.library.APIRequest;
import com.soldafen.library.APIRequest.RequestMethod;
import com.soldafen.library.ServiceResponse;
import com.soldafen.library.ServiceResponse.ResponseExceptionType;
import com.zaltador.agweather.asynctasks.ServiceCallAsyncTask;
import com.zaltador.agweather.home.activity.HomeScreenActivity;
import com.zaltador.agweather.subscription.activity.SubscriptionDetailsActivity;
import com.zaltador.agweather.subscription.activity.SubscriptionMainActivity;
import com.zaltador.agweather.subscription.activity.SubscriptionPurchaseActivity;
import com.zaltador.agweather.subscription.bean.Registration;
import com.zaltador.agweather.subscription.helper.Consts;
import com.zaltador.agweather.subscription.helper.ResponseHandler;
import com.zaltador.agweather.subscription.helper.Security;
import com.zaltador.agweather.subscription.service.BillingService;
import com.zaltador.agweather.utils.Prefs;

import weatherservice.Accounts;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

	/**
	 * Every Home entry that an ended trial must block.
	 */
	private static final int[] HOME_BUTTONS = { R.id.btnHomeMap, R.id.btnHomeForecast, R.id.btnHomeNews,
			R.id.btnHomeAppSetting, R.id.btnHomeDashboard, R.id.btnHomeAlerts };

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Start id passed to each BillingService.startCommand; JUnit makes a new instance per test, so
	 * ids count from 1 within each test.
	 */
	private int startId;

	@Rule
	public final TestRule host = Host.rule();

	/**
	 * Only a trial can end here: the server never makes a product paid, so subscription_expire_msg
	 * cannot be reached.
	 */
	@Test
	public void anEndedTrialBlocksEveryHomeButtonAndSubscribeOpensTheStore() {
		// Launching with no days left shows the trial-ended dialog at once; its negative button
		// closes it.
		HomeScreenActivity home = expired();
		Host.saying(app.getString(R.string.trial_expire_msg)).getButton(BUTTON_NEGATIVE).performClick();
		// Each Home button brings the dialog back instead of opening its screen, and nothing is
		// started.
		for (int id : HOME_BUTTONS) {
			home.findViewById(id).performClick();
			Host.saying(app.getString(R.string.trial_expire_msg)).getButton(BUTTON_NEGATIVE).performClick();
			assertNull(shadowOf(app).getNextStartedActivity());
		}
		home.findViewById(R.id.btnHomeNews).performClick();
		// The positive button leads to the store.
		Host.saying(app.getString(R.string.trial_expire_msg)).getButton(BUTTON_POSITIVE).performClick();
		Host.next(SubscriptionMainActivity.class);
	}

	/** After the trial has ended, a service call whose token has expired signs in once and ends, told so. */
	@Test
	public void aServiceCallWhoseTokenExpiredAfterTheTrialEndedEndsToldSo() {
		HomeScreenActivity home = expired();
		Accounts.expireTokens();
		// A one-element array lets the callback lambda hand the response out to the waiting test.
		ServiceResponse[] answer = new ServiceResponse[1];
		new ServiceCallAsyncTask(home, (response, name) -> answer[0] = response, "locations", RequestMethod.GET)
				.execute(new APIRequest("https://online.example/online/rest/common/locations"));
		// Polls until the task's callback has stored its response.
		Host.until(() -> answer[0] != null);
		assertEquals(ResponseExceptionType.TOKEN_EXPIRED, answer[0].getResponseExceptionType());
	}

	@Test
	public void remindersShowOnTheirDaysUntilNotNowForThatDay() {
		StartTest.launch();
		// A new device first gets the disclaimer, then the 30-day reminder, whose positive button
		// opens the store.
		Host.dialog(app.getString(R.string.soldafen_disclaimer)).getButton(BUTTON_POSITIVE).performClick();
		Host.saying(reminder(30)).getButton(BUTTON_POSITIVE).performClick();
		Host.next(SubscriptionMainActivity.class);
		int left = 30;
		for (int day : new int[] { 29, 28, 27, 25, 20, 10 }) {
			// Only the gap from the previous day is backdated, so the trial ages step by step: 30
			// to 29 needs 1 day, 27 to 25 needs 2, 20 to 10 needs 10.
			Accounts.backdateTrial(Prefs.getDeviceId(app), left - day);
			left = day;
			StartTest.launch();
			// Day 27 brings no reminder, and day 25 is answered with not now. On the other days
			// the dialog is only dismissed. Day 20 still shows after day 25's not now, so that
			// answer holds for one day only.
			if (day == 27) {
				assertFalse(showing());
			} else if (day == 25) {
				Host.saying(reminder(day)).getButton(BUTTON_NEGATIVE).performClick();
			} else {
				Host.saying(reminder(day)).dismiss();
			}
		}
		// Still at 10 days, another launch shows the reminder again because a dismiss does not
		// count; not now then keeps it away on the last launch.
		StartTest.launch();
		Host.saying(reminder(10)).getButton(BUTTON_NEGATIVE).performClick();
		StartTest.launch();
		assertFalse(showing());
	}

	@Test
	public void theStoreShowsEachEditionAndTheMarketStandInLeavesAPurchaseUnpaid() {
		// The billing service runs in-process and is registered with the shadow as the bind target
		// for its component, so the app's bind reaches it.
		MarketBillingService market = Robolectric.setupService(MarketBillingService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", MarketBillingService.class.getName()), market.onBind(null));
		store().findViewById(R.id.btn_viewDetails_standard).performClick();
		SubscriptionDetailsActivity details = Host.next(SubscriptionDetailsActivity.class);
		Host.until(() -> true);
		assertEquals(app.getString(R.string.app_standard_version), text(details, R.id.txtAppVersion));
		assertEquals(app.getString(R.string.standard_month_price), text(details, R.id.txtView_subscriptionPrice));

		// Buying one month requests BillingService starts; once they run, the activity logs the
		// product as canceled by the user, and no dialog or screen follows.
		details.findViewById(R.id.relativeLayout_subscriptionsOneMonth).performClick();
		runBillingService();
		assertTrue(logged("agweatherstd1month: RESULT_USER_CANCELED"));
		assertFalse(showing());
		assertNull(shadowOf(app).getNextStartedActivity());

		// The back key is sent through onKeyDown to return to the store, where the professional
		// edition is opened next.
		details.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.next(SubscriptionMainActivity.class).findViewById(R.id.btn_viewDetails_professional).performClick();
		details = Host.next(SubscriptionDetailsActivity.class);
		assertEquals(app.getString(R.string.app_pro_version), text(details, R.id.txtAppVersion));
		assertEquals(app.getString(R.string.pro_month_price), text(details, R.id.txtView_subscriptionPrice));
	}

	@Test
	public void withoutTheMarketTheStoreCannotConnectNorBuyAndLearnMoreOpensHelp() {
		// With no service bindable for the billing action, the details screen reports it cannot
		// connect, and a purchase then reports billing unsupported; that dialog's negative button
		// opens the help page.
		shadowOf(app).declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
		store().findViewById(R.id.btn_viewDetails_standard).performClick();
		SubscriptionDetailsActivity details = Host.next(SubscriptionDetailsActivity.class);
		Host.dialog(app.getString(R.string.cannot_connect_title)).getButton(BUTTON_POSITIVE).performClick();
		details.findViewById(R.id.relativeLayout_subscriptionsOneMonth).performClick();
		Host.dialog(app.getString(R.string.billing_not_supported_title)).getButton(BUTTON_NEGATIVE).performClick();
		Host.until(() -> true);
		Intent help = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("https://www.farm-portal.example/help?hl=en&gl=us", help.getDataString());
	}

	/**
	 * The server refuses the register of a bought product (no receipt); the app goes on all the same,
	 * and the trial has still ended.
	 */
	@Test
	public void aPurchaseIsRegisteredAndShownButTheServiceKeepsTheTrial() throws Exception {
		expired();
		Host.saying(app.getString(R.string.trial_expire_msg)).getButton(BUTTON_POSITIVE).performClick();
		Host.next(SubscriptionMainActivity.class).findViewById(R.id.btn_viewDetails_standard).performClick();
		SubscriptionDetailsActivity details = Host.next(SubscriptionDetailsActivity.class);
		String token = Prefs.getAuthToken(app);

		// Calls the purchase response path directly for a PURCHASED one-month standard order,
		// which opens the purchase screen.
		ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, "agweatherstd1month",
				System.currentTimeMillis(), "agweatherstd1month");
		SubscriptionPurchaseActivity purchase = Host.next(SubscriptionPurchaseActivity.class);
		// registration is private in SubscriptionDetailsActivity and read by reflection; it holds
		// the server's answer to registering the purchase.
		Field registration = SubscriptionDetailsActivity.class.getDeclaredField("registration");
		registration.setAccessible(true);
		Registration answer = (Registration) registration.get(details);
		// The server refuses for lack of a receipt, yet the auth token is replaced and the stored
		// version becomes standard.
		assertFalse(answer.getStatus());
		assertEquals("no receipt for product agweatherstd1month", answer.getError());
		assertNotEquals(token, Prefs.getAuthToken(app));
		assertEquals(app.getString(R.string.standardVersion), Prefs.getAppVersion(app));
		assertEquals(app.getString(R.string.txt_subscription_standard_version),
				text(purchase, R.id.txtView_versionName));

		// Starting the app from the purchase screen reaches Home, where the trial-ended dialog
		// still shows because the server kept the trial.
		purchase.findViewById(R.id.btn_start_app).performClick();
		Host.next(HomeScreenActivity.class);
		Host.saying(app.getString(R.string.trial_expire_msg));
	}

	@Test
	public void aPurchasedOrderWhoseSignatureDoesNotVerifyNeverReachesTheObserver() {
		store().findViewById(R.id.btn_viewDetails_standard).performClick();
		Host.next(SubscriptionDetailsActivity.class);
		// An empty signature, a signature that does not verify, then an unsigned cancellation;
		// only the cancellation is expected to reach onPurchaseStateChange.
		sendPurchaseState(Consts.PurchaseState.PURCHASED, "");
		sendPurchaseState(Consts.PurchaseState.PURCHASED, "c2lnbmF0dXJl");
		sendPurchaseState(Consts.PurchaseState.CANCELED, "");
		runBillingService();
		List<String> heard = new ArrayList<String>();
		// The activity's log under its class name is the trace of what reached the observer; other
		// lines are ignored.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SubscriptionDetailsActivity")) {
			if (item.msg.startsWith("onPurchaseStateChange()")) {
				heard.add(item.msg);
			}
		}
		assertEquals(List.of("onPurchaseStateChange() itemId: agweatherstd1month CANCELED"), heard);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A device whose trial has no days left, launched again. */
	private HomeScreenActivity expired() {
		StartTest.launch();
		// Backdating a new 30-day trial by 30 leaves none, and the relaunch sees the ended trial.
		Accounts.backdateTrial(Prefs.getDeviceId(app), 30);
		return StartTest.launch();
	}

	/** The store, reached from a new device's reminder. */
	private SubscriptionMainActivity store() {
		StartTest.launch();
		Host.dialog(app.getString(R.string.soldafen_disclaimer)).getButton(BUTTON_POSITIVE).performClick();
		Host.saying(reminder(30)).getButton(BUTTON_POSITIVE).performClick();
		return Host.next(SubscriptionMainActivity.class);
	}

	private String reminder(int days) {
		// Two resource strings around the day count, separated by spaces, so each day's reminder
		// has its own text.
		return app.getString(R.string.subscription_msg1) + " " + days + " " + app.getString(R.string.subscription_msg2);
	}

	private static boolean showing() {
		// The always-true wait is made only for what Host.until does before testing its condition;
		// then the latest alert dialog is checked.
		Host.until(() -> true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing();
	}

	private static boolean logged(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SubscriptionDetailsActivity")) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	/** The Market's broadcast of one order's state, signed as given, under a nonce the app issued. */
	private void sendPurchaseState(Consts.PurchaseState state, String signature) {
		// The nonce comes from Security.generateNonce so the app has issued it; purchaseState
		// carries the enum's ordinal, so Consts.PurchaseState's declaration order decides the
		// number sent.
		String data = "{\"nonce\":" + Security.generateNonce() + ",\"orders\":[{\"purchaseState\":" + state.ordinal()
				+ ",\"productId\":\"agweatherstd1month\",\"packageName\":\"" + app.getPackageName()
				+ "\",\"purchaseTime\":" + System.currentTimeMillis() + "}]}";
		// The broadcast is limited to the app's package and carries the data and signature in the
		// extras named by Consts.
		app.sendBroadcast(new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED).setPackage(app.getPackageName())
				.putExtra(Consts.INAPP_SIGNED_DATA, data).putExtra(Consts.INAPP_SIGNATURE, signature));
	}

	/** Runs the BillingService starts that the app asked for, as Android would, then the main looper. */
	private void runBillingService() {
		Host.until(() -> true);
		// Each started service is taken off the queue. A BillingService start is run by creating
		// the service with its intent and a fresh start id, and any other start is dropped.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			if (started.getComponent() != null
					&& BillingService.class.getName().equals(started.getComponent().getClassName())) {
				Robolectric.buildService(BillingService.class, started).create().startCommand(0, ++startId);
			}
		}
		Host.until(() -> true);
	}
}
