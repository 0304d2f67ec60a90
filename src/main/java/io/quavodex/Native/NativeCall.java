/*
 * Static helpers, each taking a Context and string arguments and mostly returning a status string,
 * wrap device features: store listing, country lookup, clipboard, text-to-speech, vibration and
 * saving images to the media store. Speech shares one static engine across ReadTxtInSystem,
 * ToPlayText and StopTxtRead. Image saving resolves a file path and then hands off to a background
 * thread, so callers get "Success" before the save finishes.
 */
package io.quavodex.Native;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.OutputStream;
import java.util.Locale;

public class NativeCall {

	/**
	 * Builds a market: URI from the package name; returns "failed" only when no activity can
	 * handle it. msg is not read.
	 */
	public static String ToRateApp(Context context, String msg) {
		try {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
		} catch (ActivityNotFoundException e) {
			return "failed";
		}
		return "success";
	}

	/**
	 * Uses the SIM's ISO country when present, otherwise the default locale's country, then
	 * upper-cases it, e.g. "us" becomes "US".
	 */
	public static String GetCountry(Context context) {
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = tel.getSimCountryIso();
		if (country == null || country.isEmpty()) {
			country = Locale.getDefault().getCountry();
		}
		return country.toUpperCase();
	}

	public static void CopyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

		ClipData clip = ClipData.newPlainText("Label", text);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * Single engine shared by the speech methods; null means it has not been created yet or its
	 * setup failed.
	 */
	static TextToSpeech mTextToSpeech = null;

	/**
	 * Needs an initialised engine. QUEUE_FLUSH drops queued speech, so new text replaces whatever
	 * is playing.
	 */
	static void ToPlayText(String info) {
		mTextToSpeech.speak(info, TextToSpeech.QUEUE_FLUSH, null);
	}
	public static String ReadTxtInSystem(Context context, final String info) {
		// On the first call the engine is created and the text is spoken from onInit, so speech
		// starts after this method has returned.
		if (mTextToSpeech == null) {
			mTextToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						int result = mTextToSpeech.setLanguage(Locale.getDefault());
						// Clearing the field after shutdown lets the next call build a fresh
						// engine.
						if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
							mTextToSpeech.shutdown();
							mTextToSpeech = null;
						} else {
                            ToPlayText(info);
						}
					} else {
						if (mTextToSpeech != null) {
							mTextToSpeech.shutdown();
						}
						mTextToSpeech = null;
					}
				}
			});
		} else {
            ToPlayText(info);
        }
		// Returned whether or not speech actually starts.
		return "Success";
	}
	public static String StopTxtRead(Context context) {
		if (mTextToSpeech != null && mTextToSpeech.isSpeaking()) {
			mTextToSpeech.stop();
		}
		return "Success";
	}
	public static String PlayEventInfo(Context context, String info) {
		String[] event = info.split(",");
		return "Success";
	}

    public static String PhoneVibration(Context context, String duration) {
        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
        // The duration is parsed and doubled, so "100" gives 200 ms; non-numeric input throws
        // NumberFormatException.
        vibrator.vibrate(Integer.parseInt(duration) * 2);

        return "Success";
    }

    public static String SaveImgToPhonePhoto(final Context context, String localUrl) {

        // Only the last path segment is kept: "a/b/pic.png" becomes "<external files
        // dir>/pic.png".
        String[] pathParts = localUrl.split("/");
        final String savePath = context.getExternalFilesDir("") + "/" + pathParts[pathParts.length - 1];
        // The save runs on its own thread, so this result does not reflect its outcome.
        DoSaveImgToPhonePhoto(context, savePath);
 return "Success";
    }

    public static String DoSaveImgToPhonePhoto(final Context context, final String savePath) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Bitmap bmp = BitmapFactory.decodeFile(savePath);
                    Uri imageUri = context.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new ContentValues());
                    if(bmp == null || imageUri == null || TextUtils.isEmpty(imageUri.toString()))
                    {
                        // A Toast shown from this worker thread needs a Looper prepared on it
                        // first.
                        Looper.prepare();
                        Toast.makeText(context, "Save failed！",Toast.LENGTH_SHORT).show();
                        Looper.loop();
                       return;
                   }

                   OutputStream imageOut = context.getContentResolver().openOutputStream(imageUri);
                   // The bitmap is written as PNG into the new media-store entry; PNG is lossless,
                   // so the quality value has no effect.
                   boolean saved = bmp.compress(Bitmap.CompressFormat.PNG, 90, imageOut);
                   imageOut.close();
                   if (saved) {
                           Looper.prepare();
                           Toast.makeText(context, "Save successfully！",Toast.LENGTH_SHORT).show();
                           Looper.loop();
                   } else {
                          Looper.prepare();
                       Toast.makeText(context, "Save failed！",Toast.LENGTH_SHORT).show();
                       Looper.loop();
                   }
                } catch (Exception e) {
                    e.printStackTrace();
                }
          }
        }).start();
        return "Success";
    }

    public static String RegUMuserID(Context context, String userId) {
        return "Success";
    }

    public static String GetDeviceType(Context context) {
        // Always the fixed string "2", whatever the device.
        return "2";
    }
}
