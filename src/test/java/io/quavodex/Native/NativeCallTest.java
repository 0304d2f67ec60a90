/*
 * Robolectric tests that call the static methods of NativeCall with a freshly built activity and
 * check their effects through shadows: started intents, SIM country, clipboard, text-to-speech
 * engines, vibrator, content-resolver inserts and toasts. The engine is the one piece of state
 * shared across tests, held in NativeCall.mTextToSpeech, so setUp clears it. Since the tests never
 * hold that engine directly, they reach it through the last TextToSpeech instance Robolectric
 * recorded. They also fire its init callback by hand to choose when initialisation succeeds or
 * fails.
 */
package io.quavodex.Native;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativeCallTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The field is static and outlives a single test, so without this reset ReadTxtInSystem
		// could reuse an engine from an earlier test and the engine-creation assertions would not
		// hold.
		NativeCall.mTextToSpeech = null;
	}

	private ShadowTextToSpeech lastEngine() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	@Test
	public void rateAppOpensStorePage() {
		assertEquals("success", NativeCall.ToRateApp(activity, ""));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=io.quavodex.roundrun", intent.getDataString());
		// With activity checking on, starting an intent that no activity resolves throws, which
		// the second call is expected to report as "failed".
		shadowOf(activity.getApplication()).checkActivities(true);
		assertEquals("failed", NativeCall.ToRateApp(activity, ""));
	}

	@Test
	public void countryComesFromSimElseLocale() {
		// With no SIM country set the default locale's country is expected; after setting "fr" the
		// upper-cased "FR" is expected.
		assertEquals(Locale.getDefault().getCountry(), NativeCall.GetCountry(activity));
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSimCountryIso("fr");
		assertEquals("FR", NativeCall.GetCountry(activity));
	}

	@Test
	public void copyPutsTextOnClipboard() {
		NativeCall.CopyToClipboard(activity, "Hello");
		assertEquals("Hello", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void readTextSpeaksAfterInitThenAtOnce() {
		// Marking the default locale available lets the engine's language check pass; the failure
		// test below leaves this out on purpose.
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		NativeCall.ReadTxtInSystem(activity, "first");
		ShadowTextToSpeech engine = lastEngine();
		assertTrue(engine.getSpokenTextList().isEmpty());
		// The text is not spoken until init reports SUCCESS, so "first" is expected to be queued
		// and spoken at init, while "second" goes out at once.
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		NativeCall.ReadTxtInSystem(activity, "second");
		assertEquals("[first, second]", engine.getSpokenTextList().toString());
		assertEquals(TextToSpeech.QUEUE_FLUSH, engine.getQueueMode());
	}

	@Test
	public void failedInitOrUnsupportedLanguageClearsEngine() {
		NativeCall.ReadTxtInSystem(activity, "text");
		ShadowTextToSpeech failed = lastEngine();
		// The engine is expected to be discarded after a failed init, so the next call must build
		// a new instance.
		failed.getOnInitListener().onInit(TextToSpeech.ERROR);
		NativeCall.ReadTxtInSystem(activity, "text");
		ShadowTextToSpeech unsupported = lastEngine();
		assertNotSame(failed, unsupported);
		// Init succeeds here, but no language was registered, so the unsupported language should
		// also discard the engine.
		unsupported.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		NativeCall.ReadTxtInSystem(activity, "text");
		assertNotSame(unsupported, lastEngine());
	}

	@Test
	public void stopLeavesSilentEngineUnstopped() {
		NativeCall.ReadTxtInSystem(activity, "created");
		NativeCall.ReadTxtInSystem(activity, "spoken");
		// Init never ran on the engine, so stop is expected not to reach it.
		NativeCall.StopTxtRead(activity);
		assertFalse(lastEngine().isStopped());
	}

	@Test
	public void vibrationLastsTwiceTheValue() {
		// "150" is expected to give 300 ms, and text that does not parse as a number lets
		// NumberFormatException escape.
		NativeCall.PhoneVibration(activity, "150");
		assertEquals(300, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
		assertThrows(NumberFormatException.class, () -> NativeCall.PhoneVibration(activity, "abc"));
	}

	@Test
	public void savedPictureGoesToGallery() throws Exception {
		// The picture is written under the external files directory with the same file name, and
		// the call below passes another directory, so the test relies on the picture being found
		// by its name alone.
		try (FileOutputStream out = new FileOutputStream(activity.getExternalFilesDir("") + "/shot.png")) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		// A one-element array lets the anonymous stream record its close from inside the subclass.
		boolean[] closed = {false};
		ByteArrayOutputStream gallery = new ByteArrayOutputStream() {
			public void close() {
				closed[0] = true;
			}
		};
		// This is the URI the first insert into external images is expected to return, so the
		// saved bytes land in this stream.
		resolver.registerOutputStream(Uri.parse("content://media/external/images/media/1"), gallery);
		NativeCall.SaveImgToPhonePhoto(activity, "/game/screens/shot.png");
		// The save finishes off the test thread, so this polls for a toast for up to 100 × 50 ms =
		// 5 s.
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
		}
		assertEquals("Save successfully！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, resolver.getInsertStatements().size());
		// Bytes 1 to 3 of a PNG signature spell "PNG", which shows that image bytes were copied.
		assertEquals("PNG", gallery.toString().substring(1, 4));
		assertTrue(closed[0]);
	}
}
