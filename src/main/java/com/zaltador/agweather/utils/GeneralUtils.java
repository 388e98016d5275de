/*
 * Static helpers for the weather screens. They format forecast strings for display (degree and
 * percent units, day names, times), load weather icon bitmaps from the assets folder, and read,
 * write and delete small text files in the app's internal files directory. They also navigate back
 * to HomeScreenActivity, hide the soft keyboard and build alert dialogs. The only shared state is
 * two lazily created static caches: an InputMethodManager and a DisplayMetrics instance. No call
 * order is required between methods.
 */
package com.zaltador.agweather.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.R;
import com.zaltador.agweather.home.activity.HomeScreenActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GeneralUtils {

	private static final String TAG = "GeneralUtils";

	/**
	 * Filled from the context of the first View passed to hideSoftKeyboard and reused for every
	 * later call, whatever view is passed.
	 */
	private static InputMethodManager imm = null;
	/**
	 * Created on the first decodeFile call and kept for the process lifetime; its densityDpi
	 * becomes the target density for every icon decode.
	 */
	private static DisplayMetrics displayMetrics = null;

	/**
	 * Method Description:To add degree with value.  
	 *	 
	 * @input: String value
	 * @return: String with value and degree symbol
	 * 
	 **/
	public static String addDegreeAsUnit(String value) {
		// Html.fromHtml turns the entity into a Spanned that is concatenated as text, so "72"
		// becomes "72°"; a null value gives "null°".
		return value + Html.fromHtml("&deg;");
	}

	/**
	 * Method Description: To add percentage unit with value.  
	 *	 
	 * @input: String value
	 * @return: String with value symbol and percentage symbol
	 * 
	 **/
	public static String addPercentageAsUnit(String value) {
		// Null and the placeholder "-" both map to "-", so missing data stays a bare dash instead
		// of becoming "-%"; "45" becomes "45%".
		return (value != null && !value.equals("-")) ? value + "%" : "-";
	}

	/**
	 * Method Description: To decode file from icons folder. 
	 *	
	 * @param: String file name
	 * @return: Bitmap
	 * 
	 **/
	public static Bitmap decodeFile(String fileName) {
		if (displayMetrics == null) {
			displayMetrics = new DisplayMetrics();
		}
		// Icons are decoded as if authored at DENSITY_DEFAULT and scaled to the cached metrics'
		// densityDpi, with a reused 16 KB scratch buffer for decoding.
		BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
		bitmapOption.inDither = false;
		bitmapOption.inPurgeable = true;
		bitmapOption.inTempStorage = new byte[16 * 1024];
		bitmapOption.inTargetDensity = displayMetrics.densityDpi;
		bitmapOption.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		Bitmap b = null;
		try {
			// Icons are read from the app's assets under "wxicons/". A missing asset or read error
			// is logged, and b stays null, so callers must handle a null return.
			InputStream stream = AgweatherApplication.getAppContext().getAssets().open("wxicons/" + fileName);
			if (stream != null) {
				b = BitmapFactory.decodeStream(stream, null, bitmapOption);
				stream.close();
				// After scaling, the bitmap is re-tagged as DENSITY_DEFAULT.
				b.setDensity(DisplayMetrics.DENSITY_DEFAULT);
			}
		} catch (FileNotFoundException fe) {
			AndroidLog.printStackTrace(TAG, fe);
		} catch (IOException e) {
			AndroidLog.printStackTrace(TAG, e);
		}
		return b;
	}

	/**
	 * Method Description: To delete an existing file.
	 * 	  
	 * @param: Context, String filename
	 **/
	public static void deleteFile(Context context, String fileName) {
		// Resolves fileName inside the app's internal files directory. A null context or name is a
		// silent no-op, and any failure is only logged, so callers get no success signal.
		if (context != null && fileName != null) {
			try {
				File filesDir = context.getFilesDir();
				File file = new File(filesDir, fileName);
				AndroidLog.d(TAG, "File Exist ====> " + file.exists());
				AndroidLog.d(TAG, "File Path to be deleted ====> " + file.getPath());
				if (file.delete()) {
					AndroidLog.d(TAG, "File Deleted");
				} else {
					AndroidLog.d(TAG, "File NOT Deleted");
				}
			} catch (Exception e) {
				AndroidLog.printStackTrace(TAG, e);
			}
		}
	}

	public static String getEmail(Context context) {
		String EmailAddress = null;
		// A stored registered account wins. Otherwise the first device account with a non-empty
		// name and type "com.google" is used; null is returned when none matches.
		if (Prefs.getRegisteredAccount(context) == null || Prefs.getRegisteredAccount(context).equals("")) {
			AccountManager accountManager = AccountManager.get(context);
			Account[] accounts = accountManager.getAccounts();
			for (Account account : accounts) {
				if (account.name != null && !account.name.equalsIgnoreCase("")) {
					if (account.type.equals("com.google")) {
						EmailAddress = account.name;
						AndroidLog.i(TAG, "Account Name: " + account.name);
						break;
					}
				}
			}
		} else {
			EmailAddress = Prefs.getRegisteredAccount(context);
		}
		return EmailAddress;
	}

	public static String getFormattedDailyForecastTime(String forecastTime) {
		String modifiedForecastTime = null;
		if (forecastTime != null) {
			// Every space becomes a line break, so "Mon 3 PM" becomes "Mon\n3\nPM" for multi-line
			// labels. A null input returns null.
			modifiedForecastTime = forecastTime.toString().replace(" ", "\n");
			AndroidLog.d(TAG, "Formatted Time ==> " + modifiedForecastTime);
		}
		return modifiedForecastTime;
	}

	/**
	 * Method Description: To format the day of week.  
	 *	
	 * @return: String
	 * 
	 **/
	public static String getFormattedDay(String day) {
		// Only the first space-separated token is matched, case-insensitively: "tue 12/3" becomes
		// "Tuesday". An unmatched token such as "Today" is returned unchanged, and a null day
		// throws NullPointerException.
		String formattedDay = day.split(" ")[0];
		if (formattedDay.equalsIgnoreCase("Sun")) {
			formattedDay = "Sunday";
		} else if (formattedDay.equalsIgnoreCase("Mon")) {
			formattedDay = "Monday";
		} else if (formattedDay.equalsIgnoreCase("Tue")) {
			formattedDay = "Tuesday";
		} else if (formattedDay.equalsIgnoreCase("Wed")) {
			formattedDay = "Wednesday";
		} else if (formattedDay.equalsIgnoreCase("Thu")) {
			formattedDay = "Thursday";
		} else if (formattedDay.equalsIgnoreCase("Fri")) {
			formattedDay = "Friday";
		} else if (formattedDay.equalsIgnoreCase("Sat")) {
			formattedDay = "Saturday";
		}
		return formattedDay;
	}

	/**
	 * Method Description: To get formatted time.   
	 *	
	 * @return: String
	 * 
	 **/
	public static String getFormattedTime(String tempTime) {
		String displayTime = null;
		String[] timeArray = tempTime.split(" ");
		if (timeArray[0] != null) {
			// Drops zero minutes: "3:00 PM" and "3:0 PM" both become "3 PM", while "3:30 PM" stays
			// "3:30 PM".
			if (timeArray[0].endsWith(":00") || timeArray[0].endsWith(":0")) {
				displayTime = timeArray[0].substring(0, (timeArray[0].indexOf(":")));
			} else {
				displayTime = timeArray[0];
			}
		}
		// The second token is read unconditionally, so a time with no space throws
		// ArrayIndexOutOfBoundsException.
		if (timeArray[1] != null) {
			displayTime = displayTime + " " + timeArray[1];
		}
		return displayTime;
	}

	/**
	 * Method Description: To add percentage unit with value.  
	 *	 
	 * @input: String value
	 * @return: String with value symbol and percentage symbol
	 * 
	 **/
	public static String getPrecipWithUnit(String value) {
		// Same mapping as addPercentageAsUnit: "20" becomes "20%", and null or "-" becomes "-".
		return (value != null && !value.equals("-")) ? value + "%" : "-";
	}

	public static String getShortFormattedDay(String day) {
		// Returns the first space-separated token, so "Tue 12/3" gives "Tue"; a null day throws
		// NullPointerException.
		return day.split(" ")[0];
	}

	/**
	 * Method Description: To add degree symbol with value.  
	 *	 
	 * @input: String value, String Unit.
	 * @return: String with value appended with degree symbol
	 * 
	 **/
	public static String getTempWithUnit(String value, String unit) {
		// Drops the last character of unit and renders the rest as HTML, so a value of "72" with a
		// unit of "&deg;F" gives "72°". An empty unit throws StringIndexOutOfBoundsException.
		String temp = unit.substring(0, unit.length() - 1);
		return value + Html.fromHtml(temp);
	}

	/**
	 * Method Description: To go back to home screen
	 * @param context
	 *
	 **/
	public static void goToHome(Context context) {
		Intent intent = new Intent(context, HomeScreenActivity.class);
		// CLEAR_TOP finishes any activities above an existing HomeScreenActivity in the task, so
		// the user lands on it rather than on a new copy stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static void goToHomeScreen(Context context) {
		Intent intent = new Intent(context, HomeScreenActivity.class);
		// Same navigation as goToHome, but sets the "isExpired" extra to true for the home screen
		// to read.
		intent.putExtra("isExpired", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static boolean hideSoftKeyboard(View v) {
		return hideSoftKeyboard(v, 0);
	}

	public static boolean hideSoftKeyboard(View v, int hideInfo) {
		// The manager is looked up only once; hideInfo is passed straight through as the hide
		// flags, and 0 means none. The return value is the framework's report of whether the
		// keyboard was hidden.
		if (imm == null)
			imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), hideInfo);
	}

	// Connectivity is not checked; always reports online.
	public static boolean isOnline() {
		return true;
	}

	public static String read(Context context, String fileName) {
		String fileData = null;
		FileInputStream fis = null;
		try {
			if (context != null && fileName != null) {
				File filesDir = context.getFilesDir();
				File file = new File(filesDir, fileName);
				if (file != null && file.exists()) {
					fis = new FileInputStream(file);
				}
			}
			if (fis != null) {
				// Reads in 1024-byte chunks until read returns -1, appending each chunk decoded
				// with the platform default charset.
				byte[] input = new byte[1024];
				StringBuffer strReturned = new StringBuffer();
				int readLength;
				while ((readLength = fis.read(input)) != -1) {
					strReturned.append(new String(input, 0, readLength));
				}
				// Contents are trimmed, matching write, which also trims. A null context or name,
				// a missing file or an I/O error returns null, and the stream is closed in finally
				// on every path.
				fileData = strReturned.toString().trim();
			}
		} catch (FileNotFoundException e) {
			AndroidLog.printStackTrace(TAG, e);
		} catch (IOException e) {
			AndroidLog.printStackTrace(TAG, e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e1) {
					AndroidLog.printStackTrace(TAG, e1);
				}
			}
		}
		return fileData;
	}

	public static AlertDialog showAlertDialog(Activity ctx, String alertTitle, String alertMsg, DialogInterface.OnClickListener negButtonListener, DialogInterface.OnClickListener posButtonListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(alertTitle);
		builder.setMessage(alertMsg);
		// Each button is added only when its listener is non-null; labels come from R.string.retry
		// and R.string.close.
		if (posButtonListener != null) {
			builder.setPositiveButton(ctx.getString(R.string.retry), posButtonListener);
		}
		if (negButtonListener != null) {
			builder.setNegativeButton(ctx.getString(R.string.close), negButtonListener);
		}

		// show() both creates and displays the dialog; the dialog is returned so the caller can
		// dismiss it later.
		return builder.show();
	}

	public static void showAlertDialog(Activity ctx, String alertTitle, String alertMsg, String buttonText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		if (alertTitle != null) {
			builder.setTitle(alertTitle);
		}
		if (alertMsg != null) {
			builder.setMessage(alertMsg);
		}
		// A null title or message is simply not set. The single button only dismisses the dialog.
		builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public static void write(String content, Context context, String fileName) {
		if (content != null) {
			FileOutputStream outputStream = null;
			try {
				// Content is trimmed before writing, and a null content writes nothing.
				content = content.trim();
				if (context != null && fileName != null) {
					File filesDir = context.getFilesDir();
					File file = new File(filesDir, fileName);
					AndroidLog.d(TAG, "File exists while writing ====> " + file.exists());

					if (file != null) {
						// FileOutputStream truncates an existing file, so each write replaces the
						// previous contents; bytes use the platform default charset, and the
						// stream is closed in finally.
						outputStream = new FileOutputStream(file);
					}

				}
				if (outputStream != null) {
					outputStream.write(content.getBytes());
				}
			} catch (FileNotFoundException e) {
				AndroidLog.printStackTrace(TAG, e);
			} catch (IOException e) {
				AndroidLog.printStackTrace(TAG, e);
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e1) {
						AndroidLog.printStackTrace(TAG, e1);
					}
				}
			}
		}
	}

}
