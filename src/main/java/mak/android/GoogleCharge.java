/*
 * Handles in-app billing through the Play Store service at API version 3. initGoogleCharge binds
 * the service, whose connection callback fills the shared static mService, and starts an IabHelper
 * whose setup callback consumes owned purchases. Buy first consumes everything still owned, then
 * launches the purchase screen with request code 10000.
 */
package mak.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.syvebex.hometown.heroes.WallBreakerActivity;

import java.util.ArrayList;

import org.json.JSONObject;

import util.IabHelper;
import util.IabResult;

public class GoogleCharge {
	public static IInAppBillingService mService;
	/**
	 * mService stays null until binding completes and becomes null again on disconnect.
	 */
	public static ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	public static IabHelper mHelper;

	/**
	 * Consumes every owned inapp purchase by its purchaseToken. It does nothing when mService is
	 * null or RESPONSE_CODE is nonzero, and it only prints any error.
	 */
	public static void AlreadyPurchaseItems(Context c) {
		try 
		{
			if (mService == null) return;
			Bundle ownedItems = mService.getPurchases(3, c.getPackageName(), "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				String[] purchaseDataList = new String[ownedSkus.size()];

				for (int i = 0; i < ownedSkus.size(); ++i) {
					String purchaseData = ownedSkus.get(i);
					JSONObject jo = new JSONObject(purchaseData);
					String token = jo.getString("purchaseToken");
					purchaseDataList[i] = token;
					mService.consumePurchase(3, c.getPackageName(), purchaseDataList[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean Buy(Activity a, String itemName) {
		try {
			AlreadyPurchaseItems(a);

			// mService is not checked here; a NullPointerException is caught below, and Buy
			// returns false.
			Bundle buyIntentBundle = mService.getBuyIntent(3, //api version 
					a.getPackageName(), itemName, "inapp", "hovillage");

			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			if (pendingIntent != null) {
			
				// Set to 1 before the purchase screen opens; the result comes back to the activity
				// under request code 10000.
				WallBreakerActivity.activity_result_status=1;
				a.startIntentSenderForResult(pendingIntent.getIntentSender(), 10000, new Intent(), 0, 0, 0);
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	public static void initGoogleCharge(Context context) {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		context.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		
		mHelper = new IabHelper(context);
		mHelper.enableDebugLogging(false);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				// The setup result is not acted on, so consumption runs either way; it returns
				// early while mService is still null.
				result.isSuccess();
				AlreadyPurchaseItems(context);
			}
			
		});

	}
}
