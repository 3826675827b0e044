/*
 * Runs the in-app billing flow that removes ads, as a short-lived screen. onCreate binds the
 * billing service. Once it connects, SkuQueryTask fetches the item's details off the main thread,
 * and onPostExecute checks stored and owned purchases, then either finishes or launches the buy
 * flow. The buy flow's result returns to onActivityResult under request code 1001. A completed or
 * restored purchase is saved as 1 under its product id in "pcinfo", which isPurchased and
 * AppUtils.hasAnyPurchase read. onPostExecute fills purchasedItems before restoreIfOwned reads it.
 */
package com.pelbezo.sudoku;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.vending.billing.IInAppBillingService;
import com.pelbezo.sudoku.data.StringPair;
import com.pelbezo.sudoku.data.StringTriple;

/**
 * Handle in-app-billing
 */
public class ShopActivity extends Activity {

	/**
	 * Null until onServiceConnected and again after onServiceDisconnected. The billing calls below
	 * use it without a null check.
	 */
	IInAppBillingService billingService;
	final String itemIdListKey = "ITEM_ID_LIST";

	/**
	 * Only the first entry is offered for purchase, while onActivityResult and
	 * AppUtils.hasAnyPurchase walk the whole array.
	 */
	static  String[] productIds = new String[] { "remove_ads" };
	List<StringTriple> purchasedItems;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
	}

	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			billingService = IInAppBillingService.Stub.asInterface(service);
			// Starting the query here means billingService is already set when the task begins.
			new SkuQueryTask(getPackageName()).execute();
		}
	};

	private class SkuQueryTask extends AsyncTask<Void, Void, Bundle> {

		String packageName;

		public SkuQueryTask(String packageName) {
			this.packageName = packageName;
		}

		/**
		 * Asks the service, with billing API version 3 and type "inapp", for the details of the
		 * one sku. A RemoteException is logged and null is returned.
		 */
		protected Bundle doInBackground(Void... params) {
			DebugLog.logDebug("****ShopActivity", "doInBackground");
			ArrayList<String> skuList = new ArrayList<String>();
				skuList.add("remove_ads");

			Bundle querySkuDetailsBundle = new Bundle();
			querySkuDetailsBundle.putStringArrayList(itemIdListKey, skuList);

			Bundle skuDetails = null;
			try {
				skuDetails = billingService.getSkuDetails(3, packageName, "inapp",
						querySkuDetailsBundle);
				DebugLog.logDebug("****ShopActivity", "skuDetails = " + skuDetails.toString());
			} catch (RemoteException e) {
				DebugLog.logDebug("****ShopActivity", "RemoteException = " + e.toString());
			}
			return skuDetails;
		}

		protected void onPostExecute(Bundle skuDetails) {

			List<StringPair> items = new ArrayList<StringPair>();

			// The code treats 0 as success. Any other code leaves items empty, so unless the item
			// is already purchased the "Can't purchase" toast follows.
			int response = skuDetails.getInt("RESPONSE_CODE");
			DebugLog.logDebug("****ShopActivity", "onPostExecute response = " + response);
			if (response == 0) {
				ArrayList<String> detailsJson = skuDetails
						.getStringArrayList("DETAILS_LIST");
				if (detailsJson != null) {
					// Each entry is parsed on its own, so a malformed JSON string drops only that
					// item.
					for (String str : detailsJson) {
						try {
							JSONObject jsonItem = new JSONObject(str);
							String productId = jsonItem.getString("productId");
							String price = jsonItem.getString("price");
							items.add(new StringPair(productId, price));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			Bundle ownedItems = fetchPurchases();
			purchasedItems = parseOwnedItems(ownedItems);

			// The stored flag is checked first. Only when it is absent does restoreIfOwned search
			// the service's owned items, and a match there also writes the flag.
			if (isPurchased(productIds[0]) || restoreIfOwned(productIds[0])) {
				DebugLog.logDebug("------", "purchased 0");
				finish();
			} else {
				if (containsSku(items, productIds[0])) {
					// Billing support is checked only after the item is found in the listed
					// details.
					if (!isBillingSupported()) {
						showToast(ShopActivity.this,"IAP doesn't support");
						finish();
						return;
					}

					launchPurchase("remove_ads");
					
				}
				else
				{
					showToast(ShopActivity.this,"Can't purchase this time");
					finish();
				}
			}
		}
	}

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  public void onDestroy() {
    super.onDestroy();
    // The service is unbound only while billingService is non-null, meaning it connected and no
    // disconnect has been reported since.
    if (billingService!=null)
      unbindService(serviceConnection);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 1001 is the request code passed in launchPurchase.
    if (requestCode == 1001) {
      int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
      String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
      String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

      // Any result other than RESULT_OK closes the screen. On success, a sku found in productIds
      // gets flag 1. For example, "remove_ads" becomes 1, so isPurchased is true and the screen
      // shows the toast and finishes. A JSON error or an unknown sku leaves the screen open.
      if (resultCode == RESULT_OK) {
        try {
          JSONObject jo;
          jo = new JSONObject(purchaseData);
          String sku = jo.getString("productId");
          String purchaseToken = jo.getString("purchaseToken");

          for (int i = 0; i < productIds.length; i++) {
            if (productIds[i].equals(sku))
              AppUtils.setPreference(productIds[i], 1, "pcinfo");
          }

          if (isPurchased(productIds[0])) {
              showToast(this, "Congratulation. Ads is removed completely");
              finish();
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else {
        finish();
      }
    }
  }

  /**
   * response starts at 1, so a RemoteException reports no support. A returned 0 gives true and any
   * positive code gives false.
   */
  public boolean isBillingSupported() {
    int response = 1;
    try {
      response = billingService.isBillingSupported(3, getPackageName(), "inapp");
    } catch (RemoteException e) {
      e.printStackTrace();
    }

    return response <= 0;
  }

  /**
   * A null list gives false. Otherwise the method returns true at the first pair whose first
   * element equals sku.
   */
  private boolean containsSku(List<StringPair> list, String sku) {
    boolean isContained = false;
    if (list != null) {
        for (int i=0; i<list.size(); i++)
            if (list.get(i).getFirst().equals(sku))
                return true;

    }
    return isContained;
  }

    public void showToast(Context context, String message)
    {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

  public boolean isPurchased(String productId) {
    return (AppUtils.getPreferenceInt(productId, 0, "pcinfo")>0);
  }

	/**
	 * Relies on purchasedItems from parseOwnedItems. A matching sku saves flag 1, so later
	 * isPurchased checks succeed without the service.
	 */
	public boolean restoreIfOwned(String productId) {
		if (purchasedItems != null) {
			for (int i = 0; i < purchasedItems.size(); i++) {
				if (purchasedItems.get(i).getFirst().equals(productId)) {
          AppUtils.setPreference(productId, 1, "pcinfo");
          return true;
				}
			}
		}

		return false;
	}

	/**
	 * Requests a buy intent with a new 36-character random payload and starts it for a result
	 * under code 1001. A failure in either step is only logged and the screen stays open.
	 */
	private void launchPurchase(String sku) {
    DebugLog.logDebug("****ShopActivity", "purchaseItem sku=" + sku);
		String payload = generatePayload();

		try {

			Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
					sku, "inapp", payload);
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			try {
				startIntentSenderForResult(pendingIntent.getIntentSender(),
						1001, new Intent(), 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private String generatePayload() {
		return new RandomStringGenerator(36).nextString();
	}

	/**
	 * Lookup table of 36 characters. Indices 0–9 hold '0'–'9' and indices 10–35 hold 'a'–'z', so
	 * index 10 is 'a' and index 35 is 'z'.
	 */
	private static final char[] ALPHANUMERIC;
	static {
		ALPHANUMERIC = new char[10 + 26];
		for (int i = 0; i < 10; i++) {
			ALPHANUMERIC[i] = (char) ('0' + i);
		}

		for (int i = 10; i < 36; i++) {
			ALPHANUMERIC[i] = (char) ('a' + i - 10);
		}
	}

	/**
	 * Each call refills a fixed-size buffer with characters drawn uniformly from ALPHANUMERIC. The
	 * buffer is reused across calls, but each returned String is copied from it, so earlier
	 * results don't change.
	 */
	public class RandomStringGenerator {

		private final char[] chars;
		private final Random random = new Random();

		public RandomStringGenerator(int length) {
			// A length of zero or less is rejected before the buffer is allocated.
			if (length < 1) {
				throw new IllegalArgumentException("length < 1: " + length);
			}
			chars = new char[length];
		}

		public String nextString() {
			for (int i = 0; i < chars.length; ++i) {
				chars[i] = ALPHANUMERIC[random.nextInt(ALPHANUMERIC.length)];
			}
			return new String(chars);
		}
	}

	public static String[] getProductIds() {
		return productIds;
	}

	/**
	 * Returns null when the remote call throws a RemoteException.
	 */
	public Bundle fetchPurchases() {
		Bundle ownedItems = null;
		try {
			ownedItems = billingService.getPurchases(3, getPackageName(),
					"inapp", null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return ownedItems;
	}

	/**
	 * Builds (sku, purchase JSON, signature) triples from three parallel lists that share an
	 * index. A nonzero response code or a missing data list gives an empty list.
	 */
	public List<StringTriple> parseOwnedItems(Bundle ownedItems) {
		List<StringTriple> purchaseDataList = new ArrayList<StringTriple>();

		int response = ownedItems.getInt("RESPONSE_CODE");
		if (response == 0) {

			ArrayList<String> ownedSkus = ownedItems
					.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			ArrayList<String> purchaseJsonList = ownedItems
					.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems
					.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			String continuationToken = ownedItems
					.getString("INAPP_CONTINUATION_TOKEN");

			if (purchaseJsonList != null) {
				for (int i = 0; i < purchaseJsonList.size(); ++i) {
					String purchaseData = purchaseJsonList.get(i);
					// The signature and sku lists are read at the same index as the data list, so
					// they must be at least as long as it.
					String signature = signatureList.get(i);
					String sku = ownedSkus.get(i);

					purchaseDataList.add(
						new StringTriple(sku, purchaseData, signature));
				}

			}

		}

		return purchaseDataList;
	}
}
