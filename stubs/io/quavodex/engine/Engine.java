// A stand-in for the game's engine: under Robolectric it calls NativeCall's methods by name with an activity.
package io.quavodex.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import io.quavodex.Native.NativeCall;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Engine {

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		for (String call : System.getProperty("calls", "").split(";")) {
			String[] part = call.split(":", 2);
			boolean save = part[0].equals("SaveImgToPhonePhoto");
			if (save) {
				File picture = new File(part[1]);
				if (picture.isFile()) {
					Files.copy(picture.toPath(), new File(activity.getExternalFilesDir(""), picture.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			TextToSpeech engineBefore = ShadowTextToSpeech.getLastTextToSpeechInstance();
			int toastsBefore = ShadowToast.shownToastCount();
			Object result = "no such method";
			try {
				for (Method method : NativeCall.class.getMethods()) {
					if (method.getName().equals(part[0])) {
						result = method.getParameterCount() == 1 ? method.invoke(null, activity) : method.invoke(null, activity, part[1]);
					}
				}
			} catch (InvocationTargetException e) {
				result = e.getCause();
			}
			System.out.println(part[0] + " -> " + result);
			TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
			if (engine != engineBefore) {
				shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			}
			for (int i = 0; save && i < 100 && ShadowToast.shownToastCount() == toastsBefore; i++) {
				Thread.sleep(50);
			}
		}
		ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
		System.out.println("clipboard: " + (clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText() : null));
		Intent started = shadowOf(activity).getNextStartedActivity();
		System.out.println("started: " + (started == null ? null : started.getDataString()));
		System.out.println("vibration ms: " + shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		System.out.println("spoken: " + (engine == null ? "[]" : shadowOf(engine).getSpokenTextList()));
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("gallery rows: " + shadowOf(activity.getContentResolver()).getInsertStatements().size());
	}
}
