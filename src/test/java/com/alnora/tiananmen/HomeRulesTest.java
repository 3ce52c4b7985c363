package com.alnora.tiananmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.GridView;

import com.alnora.tiananmen.ForJson.JsonFDate;
import com.alnora.tiananmen.ForJson.MainResourceInfo;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.ZipUtil_data_custom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The rules the home page rests on: its index files, the carousel's positions, unpacking a pack.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

	@Before
	public void setUp() throws Exception {
		TestPack.install();
	}

	@Test
	public void indexesParseAndReplace_malformedLeavesEmpty() {
		MainResourceInfo info = MainResourceInfo.getInstance();
		String grid = "[{\"title\": \"Spots\", \"activity\": \"SpotActivity\"}]";
		JsonFDate.JXJsonmain(grid);
		JsonFDate.JXJsonmain(grid);
		assertEquals(1, info.getmDataTagSize());
		assertEquals("SpotActivity", info.mDataTag.get(0).getActivity());
		JsonFDate.JXJsonmaintop("[{\"img\": \"a.png\", \"text_introduce\": \"A\", \"urltype\": \"activity\","
				+ " \"url\": \"X\", \"intentdata\": true, \"para\": \"p\"}, {\"img\": \"b.png\"}]");
		assertEquals(2, info.getmTopDataTagSize());
		assertTrue(info.getTopDataTag(0).isIntentdata());
		assertEquals("p", info.getTopDataTag(0).getPara());
		assertFalse(info.getTopDataTag(1).isIntentdata());

		JsonFDate.JXJsonmain("{\"title\": \"Spots\"}");
		JsonFDate.JXJsonmaintop("[{\"text_introduce\": \"no image\"}]");
		assertEquals(0, info.getmDataTagSize());
		assertEquals(0, info.getmTopDataTagSize());
	}

	@Test
	public void missingMainIndexLeavesGridEmpty() {
		new File(DefinitionAdv.getMainResourcefolder(), "mainindex.json").delete();
		AudioTourTestActivity a = Robolectric.buildActivity(AudioTourTestActivity.class).create().get();
		assertEquals(0, ((GridView) a.findViewById(R.id.gv_scenic_main)).getAdapter().getCount());
		assertEquals(0, MainResourceInfo.getInstance().getmTopDataTagSize());
	}

	@Test
	public void carouselPositionsWrapToPages() {
		AudioTourTestActivity a = Robolectric.buildActivity(AudioTourTestActivity.class).create().get();
		AudioTourTestActivity.HomeDisplayFragmentAdapter adapter = a.new HomeDisplayFragmentAdapter(a.listTopImage, 1,
				R.layout.fragment_large_home_display);
		assertEquals(3, adapter.getCount());
		assertEquals(2, adapter.toRealPosition(0));
		assertEquals(0, adapter.toRealPosition(1));
		assertEquals(0, adapter.toRealPosition(4));
		Bundle args = adapter.getItem(0).getArguments();
		assertEquals(2, args.getInt("key_start_index"));
		assertEquals(DefinitionAdv.getMainResourcefolder() + "/top_guides.png", args.getStringArray("key_local_paths")[0]);
		assertEquals("Travel guides for a day on the square", args.getStringArray("key_title")[0]);
	}

	@Test
	public void unpackTakesFolderOrAll_withProgress() throws Exception {
		File zip = new File(DefinitionAdv.AUDIOTOUR_PATH, "pack.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (String name : new String[] {"tiananmen/spots.xml", "tiananmen/main/a.json", "other/b.txt", "top.txt"}) {
			out.putNextEntry(new ZipEntry(name));
			out.write(name.getBytes("utf-8"));
		}
		out.close();
		final ArrayList<String> messages = new ArrayList<String>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what + " " + msg.obj);
			}
		};
		File one = new File(DefinitionAdv.AUDIOTOUR_PATH, "one");
		ZipUtil_data_custom.unZipFile(one.getPath(), zip.getPath(), "tiananmen", handler, "%1$d/%2$d");
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("50 1/2", "100 2/2"), messages);
		assertTrue(new File(one, "tiananmen/main/a.json").exists());
		assertFalse(new File(one, "other").exists());
		assertFalse(new File(one, "top.txt").exists());

		messages.clear();
		File all = new File(DefinitionAdv.AUDIOTOUR_PATH, "all");
		ZipUtil_data_custom.unZipFile(all.getPath(), zip.getPath(), "all", handler, "%1$d/%2$d");
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("25 1/4", "50 2/4", "75 3/4", "100 4/4"), messages);
		assertTrue(new File(all, "other/b.txt").exists());
		assertTrue(new File(all, "top.txt").exists());
	}
}
