/*
 * Gives each test a fresh pack on disk and a fresh app state. The pack folder is replaced by a
 * copy of stubs/pack, and the static singletons the app keeps are set back to null so the app
 * builds them anew from the new files. It also holds the network switch and the polling wait that
 * the screen tests use.
 */
package com.alnora.tiananmen;

import com.alnora.tiananmen.ForJson.MainResourceInfo;
import com.alnora.tiananmen.ForJson.SpotIndexForTypeSeriable;
import com.alnora.tiananmen.ForJson.SpotTypeClass;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.RingPlayer;
import com.alnora.tiananmen.service.GenLocation;
import com.alnora.tiananmen.service.GlobalParam;
import com.alnora.tiananmen.trace.TraceCollection;
import com.alnora.tiananmen.trace.TraceDay;
import com.iflytek.cloud.SpeechSynthesizer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs the sample pack (stubs/pack) into the root folder and forgets what was loaded before,
 * as a fresh start of the app on that pack would.
 */
public class TestPack {

	public static void install() throws Exception {
		File root = new File(DefinitionAdv.AUDIOTOUR_PATH);
		// Deleted first, because copy() fails on any file that already exists.
		delete(root);
		copy(new File("stubs/pack"), root);
		reset(GlobalParam.class, "instance");
		reset(SpotTypeClass.class, "instance");
		reset(SpotIndexForTypeSeriable.class, "instance");
		reset(GenLocation.class, "instance");
		reset(MainResourceInfo.class, "instance");
		reset(RingPlayer.class, "shareRingPlayer");
		reset(SpeechSynthesizer.class, "synthesizer");
		forgetTraces();
		GenLocation.isFirstLocation = false;
	}

	// what a restart of the app forgets of the footprints
	public static void forgetTraces() throws Exception {
		reset(TraceCollection.class, "instance");
		// dayList is a separate static list, so clearing the instance alone would keep it.
		TraceCollection.dayList = new ArrayList<TraceDay>();
	}

	// the active network: a ConnectivityManager type, none when negative
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type, such as -1, leaves no active network; any other type is marked
		// connected.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	// idles the main looper while other threads work, until the condition holds
	public static void until(BooleanSupplier done) throws Exception {
		// At most 500 rounds of idling plus a 10 ms sleep, about five seconds or more; if the
		// condition still fails, the assertion ends the test.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	public static void reset(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		// Works only on static reference fields: an instance field needs an object, and a
		// primitive cannot take null.
		f.set(null, null);
	}

	public static void delete(File f) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion;
		// failed deletes are ignored.
		File[] files = f.listFiles();
		if (files != null) {
			for (File child : files) {
				delete(child);
			}
		}
		f.delete();
	}

	private static void copy(File from, File to) throws Exception {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File child : from.listFiles()) {
				copy(child, new File(to, child.getName()));
			}
		} else {
			Files.copy(from.toPath(), to.toPath());
		}
	}
}
