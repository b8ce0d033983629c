/*
 * Drives MainActivity under Robolectric through its buttons, list taps, simulated roll turns and
 * lifecycle, and checks what it shows, records, plays, vibrates and registers. Each test calls
 * start() first. start() creates any named files in external storage and adds the two sensors
 * before building and resuming the activity, so both exist when the activity lists recordings and
 * registers its listener. The helpers read the activity's private mediarecorder and mediaplayer
 * fields by reflection and act on their Robolectric shadows. turn() feeds accelerometer and
 * magnetic events to whatever listeners are registered.
 */
package com.tallalio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private final Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
	private ShadowSensorManager sensors;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ListView list;

	/**
	 * Order matters: files and sensors must exist before setup(), which runs create, start and
	 * resume, or the list and the sensor registration would miss them.
	 */
	private void start(String... files) throws Exception {
		for (String name : files) {
			new File(Environment.getExternalStorageDirectory(), name).createNewFile();
		}
		sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
		sensors.addSensor(accelerometer);
		sensors.addSensor(magnetic);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		list = activity.findViewById(R.id.lstRec);
	}

	// Turns the phone through the given rolls: gravity (-g·sin r, 0, g·cos r) and a magnetic
	// field across it give roll r.
	private void turn(double... rolls) {
		for (double r : rolls) {
			// Example: r = 3 gives gravity of about (-1.38, 0, -9.71), since sin 3 ≈ 0.141 and cos
			// 3 ≈ -0.990.
			float[] gravity = { (float) (-9.81 * Math.sin(r)), 0, (float) (9.81 * Math.cos(r)) };
			// Each roll sends the accelerometer event first and the fixed magnetic event second.
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build());
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[] { 0, 30, 0 }).build());
		}
	}

	private boolean recording() {
		// The tests take a non-null field to mean a recording is under way; after a failed start
		// they expect it back to null.
		return ReflectionHelpers.getField(activity, "mediarecorder") != null;
	}

	private void tap(int id) {
		// performClick runs the view's click listener synchronously, so its effects can be
		// asserted right after.
		activity.findViewById(id).performClick();
	}

	private String txtRec() {
		return ((TextView) activity.findViewById(R.id.txtRec)).getText().toString();
	}

	// Idle: Record and Play enabled, Stop disabled; busy: the reverse.
	private void assertIdle(boolean idle) {
		assertEquals(idle, activity.findViewById(R.id.imgRecord).isEnabled());
		assertEquals(idle, activity.findViewById(R.id.imgPlay).isEnabled());
		assertEquals(!idle, activity.findViewById(R.id.imgStop).isEnabled());
	}

	// Registers list item i with the player as a one second recording and returns its name.
	private String playable(int i) {
		// The name comes from the adapter, so the test does not depend on the order in which the
		// activity lists files.
		String name = (String) list.getAdapter().getItem(i);
		// The path must match the one the activity gives the player, the storage directory plus
		// "/" plus the name, or the registered info would not apply.
		DataSource source = DataSource.toDataSource(Environment.getExternalStorageDirectory() + "/" + name);
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
		return name;
	}

	private ShadowMediaPlayer player() {
		return shadowOf((MediaPlayer) ReflectionHelpers.getField(activity, "mediaplayer"));
	}

	@Test
	public void launchShowsRecordingsButtonsBannerAndMenu() throws Exception {
		// The uppercase extension must still be listed and the .txt file left out; a Set is used
		// because the list order is not checked.
		start("R1.amr", "R2.AMR", "note.txt");
		Set<Object> shown = new HashSet<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown.add(list.getAdapter().getItem(i));
		}
		assertEquals(Set.of("R1.amr", "R2.AMR"), shown);
		assertIdle(true);
		TableLayout table = activity.findViewById(R.id.TableLayout1);
		View banner = table.getChildAt(table.getChildCount() - 1);
		assertTrue(banner instanceof AdView);
		// The banner is the table's last child, and its bottom must fit inside the table's height.
		assertTrue(banner.getBottom() <= table.getHeight());
		// The PopupMenu only supplies an empty Menu to inflate into.
		Menu menu = new PopupMenu(activity, list).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle());
	}

	@Test
	public void recordThenStopListsTheRecording() throws Exception {
		start();
		tap(R.id.imgRecord);
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(activity, "mediarecorder"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		File file = new File(recorder.getOutputPath());
		assertEquals(Environment.getExternalStorageDirectory(), file.getParentFile());
		// The expected name is R, fourteen digits and .amr.
		assertTrue(file.getName(), file.getName().matches("R\\d{14}\\.amr"));
		ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
		assertEquals(200, vibrator.getMilliseconds());
		assertEquals(activity.getString(R.string.turnoff), txtRec());
		assertIdle(false);

		file.createNewFile(); // as the device's recorder would
		tap(R.id.imgStop);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertEquals(activity.getString(R.string.stop) + file.getName(), txtRec());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(file.getName(), list.getAdapter().getItem(0));
		// The expected pattern waits 0 ms, vibrates 200 ms, pauses 100 ms, then vibrates 400 ms.
		assertArrayEquals(new long[] { 0, 200, 100, 400 }, vibrator.getPattern());
		assertIdle(true);
	}

	// A recorder that can't open its output file.
	@Implements(MediaRecorder.class)
	public static class UnwritableRecorder extends ShadowMediaRecorder {
		@Implementation
		protected void prepare() {
			// The explicit RuntimeException type argument lets javac treat this call as throwing
			// only an unchecked exception.
			UnwritableRecorder.<RuntimeException>raise(new IOException());
		}

		// Throws the checked exception that the shadowed prepare() can't declare.
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> void raise(Throwable e) throws T {
			// The cast to T is erased at run time, so the IOException is thrown unchanged.
			throw (T) e;
		}
	}

	@Test
	@Config(shadows = UnwritableRecorder.class)
	public void failedRecordingLeavesNoRecorder() throws Exception {
		start();
		tap(R.id.imgRecord);
		assertFalse(recording());
		assertIdle(true);
	}

	@Test
	public void endFinishesAndReleasesRecorderAndPlayer() throws Exception {
		start();
		tap(R.id.imgRecord);
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(activity, "mediarecorder"));
		ShadowMediaPlayer player = player();
		tap(R.id.imgEnd);
		assertTrue(activity.isFinishing());
		// The lifecycle is driven explicitly, because Robolectric does not run it on finish();
		// release is checked only after destroy.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void noStorageOrRecordingsLeavesNothingToPlay() throws Exception {
		// The folder is never created, so the activity finds no storage to list.
		ShadowEnvironment.setExternalStorageDirectory(new File(Environment.getExternalStorageDirectory(), "unmounted").toPath());
		start();
		assertNull(list.getAdapter());
		tap(R.id.imgPlay);
		assertIdle(true);
	}

	@Test
	public void tappedRecordingPlaysUntilItEnds() throws Exception {
		start("R1.amr", "R2.amr");
		String name = playable(1);
		shadowOf(list).performItemClick(1);
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
		assertEquals(activity.getString(R.string.playing) + name, txtRec());
		assertIdle(false);

		// Advancing the main looper two seconds passes the one-second duration that playable()
		// registered, so the completion callback runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The completion text is the name followed by a fixed suffix.
		assertEquals(name + "播完！", txtRec());
		assertIdle(true);
	}

	@Test
	public void playButtonPlaysLastTappedOrFirstAndStopEndsPlayback() throws Exception {
		start("R1.amr", "R2.amr");
		String first = playable(0), second = playable(1);
		// No item has been tapped yet, so Play takes item 0.
		tap(R.id.imgPlay);
		assertEquals(activity.getString(R.string.playing) + first, txtRec());
		tap(R.id.imgStop);
		// Stop leaves the player IDLE, not released, so it can be reused.
		assertEquals(ShadowMediaPlayer.State.IDLE, player().getState());
		assertIdle(true);

		shadowOf(list).performItemClick(1);
		tap(R.id.imgStop);
		tap(R.id.imgPlay);
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
		assertEquals(activity.getString(R.string.playing) + second, txtRec());
	}

	@Test
	public void unplayableRecordingLeavesTheScreen() throws Exception {
		start("R1.amr");
		String name = (String) list.getAdapter().getItem(0);
		// The player's shadow now throws IOException when this path is set as its data source.
		ShadowMediaPlayer.addException(DataSource.toDataSource(Environment.getExternalStorageDirectory() + "/" + name),
				new IOException());
		shadowOf(list).performItemClick(0);
		assertEquals(activity.getString(R.string.waiting), txtRec());
		assertIdle(true);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void turnStartsAndTurningBackStopsTwice() throws Exception {
		start();
		for (int i = 0; i < 2; i++) {
			// Rolls -2, -3.1, 3 form the start sequence, and -2.5, -1, 0.5 form the stop sequence;
			// the loop checks that both sequences re-arm after one use.
			turn(-2, -3.1, 3);
			assertTrue(recording());
			assertEquals(activity.getString(R.string.turnoff), txtRec());
			turn(-2.5, -1, 0.5);
			assertFalse(recording());
			assertTrue(txtRec().startsWith(activity.getString(R.string.stop)));
		}
		// Stopped by the button, a turn-started recording leaves turning armed.
		turn(-2, -3.1, 3);
		tap(R.id.imgStop);
		turn(-2, -3.1, 3);
		assertTrue(recording());
	}

	@Test
	public void turnSequencesRestartAndWaitForTheRecording() throws Exception {
		start();
		// Back above -1 before passing -3 restarts the start sequence.
		turn(-2, -0.5, -3.1, 3);
		assertFalse(recording());
		turn(-2, -3.1, 3);
		// Above 1 in the stop sequence's first state returns it to the start.
		turn(-2.5, 1.5, 0.5);
		assertTrue(recording());

		turn(-2.5, -1, 0.5);
		tap(R.id.imgRecord);
		// No second recording starts by turning while one runs.
		turn(-2, -3.1, 3, 0.5);
		// Both sequence counts in the sensor text must read 0, showing the turns were not tracked
		// while a recording ran.
		assertTrue(((TextView) activity.findViewById(R.id.txtsensor)).getText().toString().endsWith("start 0 end 0"));
	}

	@Test
	public void sensorsRegisterWhileResumed() throws Exception {
		start();
		// slistener is read directly because the test shares the activity's package.
		assertTrue(sensors.hasListener(activity.slistener, accelerometer));
		assertTrue(sensors.hasListener(activity.slistener, magnetic));
		controller.pause();
		assertFalse(sensors.hasListener(activity.slistener));

		// Registration now fails, so after resume no listener is held, and the failure must not
		// finish the activity.
		sensors.setForceListenersToFail(true);
		controller.resume();
		assertFalse(sensors.hasListener(activity.slistener));
		assertFalse(activity.isFinishing());
	}
}
