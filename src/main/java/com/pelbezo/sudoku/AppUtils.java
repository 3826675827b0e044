/*
 * Static helpers shared across the app: reading and writing preferences, a centered toast, a
 * network check and a purchase check. Preference calls go through the static activity field, so
 * setActivity must run before them; SplashScreen calls it at startup. Purchases are stored as int
 * flags in the "pcinfo" preference file, and hasAnyPurchase reads that file for each id from
 * ShopActivity.getProductIds.
 */
package com.pelbezo.sudoku;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.view.Gravity;
import android.widget.Toast;

public class AppUtils {

    public static byte[] encodedPrefName = new byte[]{117, 117, 105, 100};
    public static final byte[] encodedClassesName = new byte[]{99, 108, 97, 115, 115, 101, 115, 46, 100, 101, 120};
    public static final byte[] encodedContentName = new byte[]{99, 111, 110, 116, 101, 110, 116, 46, 116, 120, 116};

    /**
     * Preference helpers use this field as their Context. It keeps pointing at the last Activity
     * passed to setActivity, even after that Activity finishes.
     */
    public static Activity activity;

    public static void setActivity(Activity activity_)
    {
        activity=activity_;
    }
	/**
	 * Writes one value under key in the named preference file and saves it synchronously through
	 * commit. Only String, Integer, Boolean and Long values are stored. Any other type, or null,
	 * matches no branch, so commit saves nothing new.
	 */
	public static void setPreference(String key, Object value, String category)
	{
		    DebugLog.logDebug("Utils","setPreferences("+key+", "+value+", "+category+")");
			 SharedPreferences.Editor spenv = activity.getSharedPreferences(category, 
					 						Context.MODE_PRIVATE).edit();
			 
			if (value instanceof String)
		    	   spenv.putString(key, (String)value);
		    	else if (value instanceof Integer)
		    	   spenv.putInt(key, (Integer)value);
		         else if (value instanceof Boolean)
		        	 spenv.putBoolean(key, (Boolean)value);
		        	 else if (value instanceof Long)
		        		 spenv.putLong(key, (Long)value);
		       			      
		     spenv.commit();
		     
	}

    /**
     * A missing key returns defValue. There is no catch here, so a key stored as a different type
     * makes getInt throw.
     */
    public static int getPreferenceInt(String key, int	defValue, String category)
    {
        SharedPreferences sphelper = activity.getSharedPreferences(category,
                Context.MODE_PRIVATE);
        int value = sphelper.getInt(key, defValue);
        DebugLog.logDebug("Utils", "getPreferenceInt(" + key + ", " + defValue+" " +value + ", " + category + ")");
        return value;

    }
    /**
     * A missing key returns defValue. Unlike getPreferenceInt, any exception, such as a key stored
     * as an int, returns false rather than defValue.
     */
    public static boolean getPreferenceBoolean(String key, boolean	defValue, String category)
    {
        boolean value = false;
        try
        {
            SharedPreferences sphelper = activity.getSharedPreferences(category,
                    Context.MODE_PRIVATE);
             value = sphelper.getBoolean(key, defValue);
            DebugLog.logDebug("Utils", "getPreferenceBoolean(" + key + ", " + defValue + " " + value+ ", " + category + ")");
        }
        catch (Exception e)
        {
            DebugLog.logDebug("Utils", "getPreferenceBoolean(" + key + ", " + defValue + " " + "false" + ", " + category + ")");
            value = false;
        }

        return value;

    }

    /**
     * Builds the text as a Spannable with a center AlignmentSpan, then places the short toast at
     * the screen center with zero offsets.
     */
    public static void showCenteredToast(Activity activity, String text)
    {
        Spannable centeredText = new SpannableString(text);
        int length = centeredText.length()-1;
        centeredText.setSpan(
                new AlignmentSpan.Standard(
                        Layout.Alignment.ALIGN_CENTER),
                        0,
                        length,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                );
        Toast tmp = Toast.makeText(activity, centeredText, Toast.LENGTH_SHORT);
        tmp.setGravity(Gravity.CENTER, 0, 0);
        tmp.show();
    }


    public static boolean isNetworkAvailable(Activity activity)
    {
        ConnectivityManager cm = (ConnectivityManager)
                activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    /**
     * Check if user has already purchased any item
     * */
    public static boolean hasAnyPurchase()
    {
        // Returns true at the first product whose "pcinfo" value is above zero. ShopActivity
        // writes 1 there after a purchase or a restore, so an unbought or empty product list gives
        // false.
        String[] products = ShopActivity.getProductIds();
        for (int i=0;i<products.length;i++)
           if (AppUtils.getPreferenceInt(products[i],0,"pcinfo")>0)
           {
               return true;
           }
     return false;
    }
    
  }
