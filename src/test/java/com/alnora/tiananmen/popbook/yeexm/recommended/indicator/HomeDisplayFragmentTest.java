/*
 * Builds one HomeDisplayFragment inside a bare FragmentActivity and checks the UrlImageView it
 * shows. page() hands the fragment a spot folder and one-element arrays of local paths and
 * download URLs. image() finds the view, and shows() compares its bitmap with the shared
 * ImageDownLoader cache. The tests click the image and read the intent that the activity shadow
 * queued. They also rebuild the fragment's view, recreate the fragment through its no-argument
 * constructor, and delete the local file so that the image has to come from the stub
 * ContentServer.
 */
package com.alnora.tiananmen.popbook.yeexm.recommended.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.alnora.tiananmen.AlbumView;
import com.alnora.tiananmen.R;
import com.alnora.tiananmen.TestPack;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.image.ImageDownLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import stubs.server.ContentServer;

/** The image pager's page: its image, local or fetched from the content server, opens the spot's album. */
@RunWith(RobolectricTestRunner.class)
public class HomeDisplayFragmentTest {

	/**
	 * The click test expects the album's cur_imgdir and cur_imgroot extras to equal these two
	 * prefixes exactly, trailing slash included, so changing either one changes what those asserts
	 * compare.
	 */
	private static final String THUMBS = DefinitionAdv.SUMMERPALACE_PATH + "yhy_spots/thumb/";
	private static final String ROOT = "http://tour.example/tiananmen/yhy_spots/thumb/";

	@Before
	public void setUp() throws Exception {
		TestPack.install();
	}

	// a page of the spot's image, as the map screens' pager adapters make it
	private static FragmentActivity page(String folder, String image) {
		// setup() takes the activity through create, start and resume, so the fragment added below
		// gets its view as soon as the pending transaction runs.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		HomeDisplayFragment f = new HomeDisplayFragment(folder);
		Bundle args = new Bundle();
		args.putInt(HomeDisplayFragment.KEY_LAYOUT_RES, R.layout.fragment_list_item);
		// The click test expects cur_index 2 on the album intent, the same number given here.
		args.putInt(HomeDisplayFragment.KEY_START_INDEX, 2);
		// Only file names reach the album: this path ends in tam01_1.jpg, and the album's cur_list
		// reads "[tam01_1.jpg]".
		args.putStringArray(HomeDisplayFragment.KEY_LOCAL_PATHS, new String[] {THUMBS + image});
		args.putStringArray(HomeDisplayFragment.KEY_DOWN_PATHS, new String[] {ROOT + image});
		f.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// commit() only queues the transaction; running it now creates the view, so image() can
		// find it before this method returns.
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	private static UrlImageView image(FragmentActivity host) {
		View v = host.findViewById(android.R.id.content);
		// Follows the first child down from the content root; if fragment_list_item puts another
		// view first on that path, the walk ends in a ClassCastException or a null child.
		while (!(v instanceof UrlImageView)) {
			v = ((ViewGroup) v).getChildAt(0);
		}
		return (UrlImageView) v;
	}

	// whether the page shows the image of the file
	private static boolean shows(FragmentActivity host, String path) {
		Drawable d = image(host).getDrawable();
		// Compares references, not pixels: this is true only when the drawable holds the very
		// bitmap object that the shared downloader keeps cached for the path, so a fresh decode of
		// the same file would count as not shown.
		return d instanceof BitmapDrawable
				&& ((BitmapDrawable) d).getBitmap() == ImageDownLoader.getShareImageDownLoader().showCacheBitmap(path);
	}

	@Test
	public void showsItsImageAndOpensTheSpotsAlbum() {
		FragmentActivity host = page("tam01", "tam01_1.jpg");
		assertTrue(shows(host, THUMBS + "tam01_1.jpg"));
		image(host).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so each started activity
		// can be read only once.
		Intent album = shadowOf(host).getNextStartedActivity();
		assertEquals(AlbumView.class.getName(), album.getComponent().getClassName());
		assertEquals(2, album.getIntExtra("cur_index", -1));
		assertEquals("tam01", album.getStringExtra("cur_name"));
		assertEquals("[tam01_1.jpg]", album.getStringArrayListExtra("cur_list").toString());
		assertEquals(THUMBS, album.getStringExtra("cur_imgdir"));
		assertEquals(ROOT, album.getStringExtra("cur_imgroot"));

		// a spot that is not in the pack opens nothing
		FragmentActivity other = page("nosuchspot", "tam01_1.jpg");
		image(other).performClick();
		assertNull(shadowOf(other).getNextStartedActivity());
	}

	@Test
	public void aRebuiltOrRecreatedPageStillOpensTheSpotsAlbum() {
		FragmentActivity host = page("tam01", "tam01_1.jpg");
		FragmentManager fm = host.getSupportFragmentManager();
		Fragment f = fm.findFragmentById(android.R.id.content);
		// its view is rebuilt, the fragment kept
		fm.beginTransaction().detach(f).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(f).commit();
		fm.executePendingTransactions();
		image(host).performClick();
		assertEquals("tam01", shadowOf(host).getNextStartedActivity().getStringExtra("cur_name"));

		// the system makes it anew from its saved state, through the no-argument constructor
		Fragment again = new HomeDisplayFragment();
		again.setArguments(f.getArguments());
		again.setInitialSavedState(fm.saveFragmentInstanceState(f));
		// Removing and adding in one transaction leaves only the new fragment under content, so
		// image() finds its view.
		fm.beginTransaction().remove(f).add(android.R.id.content, again).commit();
		fm.executePendingTransactions();
		image(host).performClick();
		assertEquals("tam01", shadowOf(host).getNextStartedActivity().getStringExtra("cur_name"));
	}

	@Test
	public void missingImageIsFetchedFromTheContentServer() throws Exception {
		File local = new File(THUMBS + "tam02_1.jpg");
		// The local copy is deleted so the page has to fetch it; delete() returning false when the
		// file is already gone is ignored.
		local.delete();
		// The expected length at the end is read from this folder's copy of the image.
		ContentServer server = new ContentServer(new File("stubs/pack"));
		server.proxyAll();
		try {
			FragmentActivity host = page("tam02", "tam02_1.jpg");
			// The file does not exist yet right after the page is built, so nothing can be shown.
			assertFalse(shows(host, local.getPath()));
			TestPack.until(local::exists);
			// Runs the main-thread work queued by then, so the view can take up the downloaded
			// image before the check.
			ShadowLooper.idleMainLooper();
			// Equal lengths show that the whole file was written, not just a part of it.
			assertEquals(new File("stubs/pack/tiananmen/yhy_spots/thumb/tam02_1.jpg").length(), local.length());
			assertTrue(shows(host, local.getPath()));
		} finally {
			// In finally, so a failed assert does not leave the server running for later tests.
			server.stop();
		}
	}
}
