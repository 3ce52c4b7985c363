package com.alnora.tiananmen;

import com.alnora.tiananmen.ForJson.MainResourceInfo;
import com.alnora.tiananmen.ForJson.SpotIndexForTypeSeriable;
import com.alnora.tiananmen.ForJson.SpotTypeClass;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.service.GenLocation;
import com.alnora.tiananmen.service.GlobalParam;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * Installs the sample pack (stubs/pack) into the root folder and forgets what was loaded before,
 * as a fresh start of the app on that pack would.
 */
public class TestPack {

	public static void install() throws Exception {
		File root = new File(DefinitionAdv.AUDIOTOUR_PATH);
		delete(root);
		copy(new File("stubs/pack"), root);
		reset(GlobalParam.class, "instance");
		reset(SpotTypeClass.class, "instance");
		reset(SpotIndexForTypeSeriable.class, "instance");
		reset(GenLocation.class, "instance");
		reset(MainResourceInfo.class, "instance");
		GenLocation.isFirstLocation = false;
	}

	public static void reset(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	public static void delete(File f) {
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
