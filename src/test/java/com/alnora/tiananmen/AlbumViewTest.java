/*
 * Robolectric test of the album screen. It installs the test pack, serves its files through a stub
 * ContentServer, deletes one thumbnail and opens the album at the second of three names. It checks
 * the counter, waits until the missing image is fetched with the server's exact bytes, then pages
 * to a name the server lacks. There it checks that no file is written and the default picture
 * shows.
 */
package com.alnora.tiananmen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.*;

import com.alnora.tiananmen.happytour.utils.DefinitionAdv;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import stubs.server.ContentServer;

/** Job 16: an album's images one by one; one missing on the device is fetched and kept. */
@RunWith(RobolectricTestRunner.class)
public class AlbumViewTest {

	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		TestPack.install();
		server = new ContentServer(new File("stubs/pack"));
		// A fresh server starts before each test and is stopped in tearDown, so tests share no
		// server.
		server.proxyAll();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void showsFromTheIndexFetchingAMissingImage() throws Exception {
		String thumb = "tiananmen/yhy_spots/thumb/", dir = DefinitionAdv.AUDIOTOUR_PATH + thumb;
		File missing = new File(dir + "tam02_1.jpg");
		// Deleted first so the image is absent on the device and the screen has to fetch it.
		missing.delete();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AlbumView.class).putExtra("cur_index", 1)
				.putExtra("cur_imgdir", dir).putExtra("cur_imgroot", DefinitionAdv.BASE_URL + thumb)
				.putStringArrayListExtra("cur_list", new ArrayList<String>(Arrays.asList("tam01_1.jpg", "tam02_1.jpg", "none.jpg")));
		AlbumView album = Robolectric.buildActivity(AlbumView.class, i).setup().get();
		ViewPager pager = (ViewPager) album.findViewById(R.id.album_pager);
		TextView index = (TextView) album.findViewById(R.id.album_index);
		// cur_index 1 counts from zero, so the counter shows 2 of 3.
		assertEquals("2/3", index.getText().toString());
		TestPack.until(missing::exists);
		assertArrayEquals(Files.readAllBytes(new File("stubs/pack/" + thumb + "tam02_1.jpg").toPath()), Files.readAllBytes(missing.toPath()));

		pager.setCurrentItem(2);
		assertEquals("3/3", index.getText().toString());
		// The sleep gives the failed fetch time before the main looper is drained.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertFalse(new File(dir + "none.jpg").exists());
		// Takes the last child as the third page, since the pager is now at its final item.
		ImageView none = (ImageView) pager.getChildAt(pager.getChildCount() - 1);
		assertEquals(R.drawable.defaultpicture, shadowOf(none.getDrawable()).getCreatedFromResId());
	}
}
