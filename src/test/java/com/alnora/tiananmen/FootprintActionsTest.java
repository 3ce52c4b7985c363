/*
 * Robolectric tests of trace actions on today's line: the note and photo screens, attaching
 * actions to points, saving and reloading, deleting an action with its file, and importing camera
 * photos. restart clears the in-memory traces through TestPack.forgetTraces. The next today() then
 * reads what was saved, which shows that each change reached the file.
 */
package com.alnora.tiananmen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.alnora.tiananmen.camera.CameraLib;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.trace.TraceAction;
import com.alnora.tiananmen.trace.TraceCollection;
import com.alnora.tiananmen.trace.TraceLine;
import com.alnora.tiananmen.trace.TracePoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Jobs 6 and 11: notes and photos added to the footprint, saved with its line. */
@RunWith(RobolectricTestRunner.class)
public class FootprintActionsTest {

	/**
	 * Static and refilled in setUp, so every test writes the same bytes and can compare copies
	 * with them.
	 */
	private static byte[] PHOTO;

	@Before
	public void setUp() throws Exception {
		TestPack.install();
		TraceCollection.getInstance();
		PHOTO = Files.readAllBytes(new File("stubs/pack/tiananmen/yhy_spots/thumb/tam01_1.jpg").toPath());
	}

	private static void restart() throws Exception {
		TestPack.forgetTraces();
	}

	private static TraceLine today() {
		// Today's last line, created when there is none; after restart it is read back from disk.
		return TraceCollection.getInstance().getTraceInfoForDay().getLastTraceLineOrCreate();
	}

	private static File file(String path, long time) throws Exception {
		File f = new File(path);
		// Creates the parent folders, so files can be written into folders that do not exist yet.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), PHOTO);
		// The modification time is set because the code under test uses it as the photo id, for
		// example 1900000 below.
		f.setLastModified(time);
		return f;
	}

	@Test
	public void noteScreenReturnsTheNoteOnlyWhenWritten() {
		NoteAddTraceAction a = Robolectric.buildActivity(NoteAddTraceAction.class).setup().get();
		// Saving an empty note only shows a toast and keeps the screen open.
		a.findViewById(R.id.trace_note_save).performClick();
		assertEquals("Please write a note first", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		((EditText) a.findViewById(R.id.trace_note_text)).setText(" Lunch by the gate ");
		a.findViewById(R.id.trace_note_save).performClick();
		assertEquals(2000, shadowOf(a).getResultCode());
		TraceAction action = (TraceAction) shadowOf(a).getResultIntent().getSerializableExtra("action");
		assertEquals(TraceAction.TYPE_NOTE, action.getType());
		// The note comes back without its outer spaces.
		assertEquals("Lunch by the gate", action.getActionNote());
		assertTrue(action.getTimeStamp() > 0);
	}

	private CarmaAddTraceAction photoScreen() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarmaAddTraceAction.class);
		// The file's time 5000 is not used as the id; picId 1234567 is, as the assertions show.
		intent.putExtra("picpath", file(DefinitionAdv.AUDIOTOUR_PATH + "temp/camera.jpg", 5000L).getPath());
		intent.putExtra("picId", 1234567L);
		return Robolectric.buildActivity(CarmaAddTraceAction.class, intent).setup().get();
	}

	@Test
	public void photoScreenCopiesThePhotoIntoTheLineFolder() throws Exception {
		CarmaAddTraceAction a = photoScreen();
		((EditText) a.findViewById(R.id.trace_photo_note)).setText("West gate");
		a.findViewById(R.id.trace_photo_save).performClick();
		assertEquals(1052, shadowOf(a).getResultCode());
		Intent data = shadowOf(a).getResultIntent();
		TraceAction action = (TraceAction) data.getSerializableExtra("action");
		assertEquals(TraceAction.TYPE_PHOTO, action.getType());
		assertEquals(1234567L, action.getTimeStamp());
		assertEquals("West gate", action.getActionNote());
		// dialogshowed is false after a normal save and true after the discard dialog in the next
		// test.
		assertFalse(data.getBooleanExtra("dialogshowed", true));
		File copy = new File(DefinitionAdv.getTraceLineFilder(today()) + "1234567.jpg");
		assertArrayEquals(PHOTO, Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void discardingAPhotoAsksAndReturnsNoAction() throws Exception {
		CarmaAddTraceAction a = photoScreen();
		// Back shows a confirmation dialog instead of finishing.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		assertEquals(1052, shadowOf(a).getResultCode());
		// Confirming the discard returns the same result code, with no action attached.
		assertNull(shadowOf(a).getResultIntent().getSerializableExtra("action"));
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("dialogshowed", false));
	}

	// as the guide map attaches an action: to the last point when close in time, else to a new one
	private static TracePoint attach(TraceLine line, TraceAction action) {
		TracePoint point = line.getNewLastTracePoint(action.getTimeStamp());
		if (point == null) {
			// The new point takes the action's time, so point and action share an id. Its
			// coordinates are the ones the JSON below expects.
			point = new TracePoint(action.getTimeStamp(), 39.91, 116.40, 5, 0.01);
			line.savePointData(point);
			line.pointList.add(point);
		}
		point.AddTraceAction(action);
		line.saveActionData(point.getTimeStamp(), action);
		return point;
	}

	private static TraceAction action(int type, long time, String note) {
		TraceAction action = new TraceAction();
		action.setType(type);
		action.setTimeStamp(time);
		action.setActionNote(note);
		return action;
	}

	@Test
	public void actionsAreSavedWithTheLineAndDeletedWithTheirFiles() throws Exception {
		// A single point at 1000000 ms starts the line.
		TraceCollection.addTracePoint(1000000L, 39.9, 116.39, 5, 1.0);
		TraceLine line = today();
		// The note at 1060000 is 60000 ms after the point, within the two-minute gap, so it shares
		// the first point.
		assertSame(line.pointList.get(0), attach(line, action(TraceAction.TYPE_NOTE, 1060000L, "Tea")));
		// The photo at 1300000 is 300000 ms after the last point, past the gap, so a second point
		// is made.
		TracePoint later = attach(line, action(TraceAction.TYPE_PHOTO, 1300000L, ""));
		// Written where removing action 1300000 deletes its photo, so the deletion can be checked.
		File photo = file(DefinitionAdv.getTraceLineFilder() + "1300000.jpg", 1300000L);
		assertEquals(2, line.pointList.size());
		// The type 0 in the JSON is TraceAction.TYPE_PHOTO as getType returns it.
		assertEquals("{\"id\":1300000,\"lat\":39.91,\"lng\":116.4,\"actions\":[{\"id\":1300000,\"type\":0}]}",
				later.getJsonData());

		restart();
		line = today();
		assertEquals("Tea", line.getTracePointForgetAction(1060000L).getActionNote());
		// After reloading, the second point still carries its one action, the photo.
		assertEquals(1, line.pointList.get(1).getsize());
		line.getTracePointremoveAction(1300000L);
		// Removing does not save, so this save is needed before the next restart.
		line.saveAllActionData();
		assertFalse(photo.exists());

		restart();
		assertNull(today().getTracePointForgetAction(1300000L));
		// The point remains after its only action is removed.
		assertEquals(0, today().pointList.get(1).getsize());
	}

	@Test
	public void cameraPhotosOfTheLineSpanAreAddedOnceToTheNearestPoint() throws Exception {
		TraceCollection.addTracePoint(1000000L, 39.9, 116.39, 5, 1.0);
		// Two points whose times bound the camera query below.
		TraceCollection.addTracePoint(2000000L, 39.8, 116.38, 5, 1.0);
		String camera = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/";
		file(camera + "IMG_1.jpg", 1900000L);
		// IMG_2 at 3000000 lies outside the span given to getCameraImages, so it is not expected
		// on the line.
		file(camera + "IMG_2.jpg", 3000000L);
		TraceLine line = today();
		CameraLib.getCameraImages(1000000L, 2000000L);
		assertTrue(line.traceImageAddEvent());
		// A second import finds id 1900000 already present and adds nothing.
		assertFalse(line.traceImageAddEvent());
		assertEquals(0, line.pointList.get(0).getsize());
		// 1900000 is 100000 ms from the second point and 900000 from the first, so the photo goes
		// to the second.
		assertEquals(1900000L, line.pointList.get(1).getTraceAction(0).getTimeStamp());
		assertTrue(new File(DefinitionAdv.getTraceLineFilder(line) + "1900000.jpg").exists());
		restart();
		assertEquals(TraceAction.TYPE_PHOTO, today().getTracePointForgetAction(1900000L).getType());
	}
}
