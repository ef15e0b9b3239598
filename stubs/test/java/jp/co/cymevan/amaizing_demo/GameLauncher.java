// Stand-in for Android's window system, touch screen and audio device: starts GActivity under
// Robolectric, creates GMain's surface at 640x960 through its SurfaceHolder's callbacks, feeds the
// steps of -Dlauncher.steps ("title", "tap x,y", "down x,y", "up x,y", "key BACK", "wait ms",
// separated by ';'), prints what a player would see after each step, and destroys the surface at
// the end so the game thread stops. The tests use its helpers.
package jp.co.cymevan.amaizing_demo;

import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

	public ActivityController<GActivity> controller;
	public GActivity activity;
	public GMain main;

	@Test
	public void run() throws Exception {
		start();
		try {
			for (String step : System.getProperty("launcher.steps", "title").split(";")) {
				step(step.trim());
				report(step.trim());
			}
		} finally {
			stop();
		}
	}

	// starts the activity and creates its surface; returns when the game thread has begun
	public GameLauncher start() {
		ShadowLog.stream = System.out;
		// Every media file reports 1000 ms and prepares at once, unlike MediaPlayer, which reads
		// the file's own duration.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(GActivity.class).setup();
		activity = controller.get();
		main = (GMain) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		surfaceCreated();
		waitFor("game start", () -> main.gMes != null && main.g != null && main.g.screenWidth == 640);
		return this;
	}

	// the surface comes (back) as Android makes it
	public void surfaceCreated() {
		SurfaceHolder holder = ((ShadowSurfaceView) shadowOf(main)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
			cb.surfaceCreated(holder);
			// Always 640x960, unlike Android, which reports the surface's real size.
			cb.surfaceChanged(holder, PixelFormat.RGBA_8888, 640, 960);
		}
	}

	// the surface goes away: the game thread stops
	public void surfaceDestroyed() {
		SurfaceHolder holder = ((ShadowSurfaceView) shadowOf(main)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
			cb.surfaceDestroyed(holder);
		}
	}

	public void stop() {
		surfaceDestroyed();
		ShadowLooper.idleMainLooper();
	}

	public void step(String step) {
		String[] w = step.split("[ ,]+");
		switch (w[0]) {
		case "title": waitFor("title", () -> get("eventID") == 1 && get("logoFadOutTime") <= 0); break;
		case "tap": tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
		case "down": touch(MotionEvent.ACTION_DOWN, Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
		case "up": touch(MotionEvent.ACTION_UP, Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
		case "key": key(keyCode(w[1])); break;
		case "wait": sleep(Integer.parseInt(w[1])); break;
		default: throw new IllegalArgumentException("unknown step: " + step);
		}
	}

	private static int keyCode(String name) {
		return KeyEvent.keyCodeFromString("KEYCODE_" + name);
	}

	// what a player would see
	public void report(String step) {
		int screen = get("eventID"), state = get("state");
		StringBuilder sb = new StringBuilder("[" + step + "] screen " + screen + " title_mode " + main.title_mode + " state " + state);
		GMessage m = main.gMes;
		if (m.isDraw) {
			sb.append(" | ").append(m.title).append(":");
			for (int i = 0; i < m.rowMax && m.dispString != null; i++) if (m.dispString[i] != null) sb.append(" ").append(m.dispString[i]);
		}
		if (screen == 2) {
			PanelObj[] p = (PanelObj[]) field(main, GMain.class, "panelObj");
			sb.append(" | panels");
			for (int y = 0; y < 4; y++)
				for (int x = 0; x < 4; x++) sb.append(x > 0 ? "," : y > 0 ? "/" : " ").append(p[x * 4 + y].type);
			CharData h = main.charData[0];
			sb.append(" hero ").append(h.panel_x).append(",").append(h.panel_y).append(" life ").append(h.life)
					.append(" time ").append(main.stageCountTime / main.stageData.STAGE_FLAME_RATE)
					.append(main.stagePause == 1 ? " paused" : state == 10 ? " game over" : state == 11 ? " time over" : state >= 19 ? " clear" : "");
		}
		int[] open = (int[]) field(main, GMain.class, "exMPFlg");
		if (open[0] != 0) sb.append(" | options speed ").append(get("mojiSpeed") == 0 ? "普通" : "高速")
				.append(" bgm ").append(get("bgmBaseVolume")).append(" se ").append(get("seBaseVolume"));
		if (open[1] != 0) sb.append(" | help page ").append(main.now_help_no + 1).append("/").append(DataSet.help_string.length);
		if (open[2] != 0) sb.append(" | yes/no ").append(String.join("", ((String[][]) field(main, GMain.class, "select_message"))[main.now_sel_window]));
		System.out.println(sb);
	}

	// a tap: down and up 100 ms apart
	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		sleep(100);
		touch(MotionEvent.ACTION_UP, x, y);
		sleep(150);
	}

	public void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Each event gets its own down time, unlike Android, where an UP carries the down time of
		// its DOWN.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		main.dispatchTouchEvent(e);
		e.recycle();
	}

	public void key(int code) {
		// Calls the activity's handlers directly; Android dispatches keys through the window
		// first.
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		sleep(150);
		activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		sleep(150);
	}

	// waits up to 60 s for a condition, idling the main looper meanwhile
	public void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 60000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			sleep(20);
		}
	}

	public void sleep(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			ShadowLooper.idleMainLooper();
			try { Thread.sleep(Math.min(10, ms)); } catch (InterruptedException e) { throw new RuntimeException(e); }
		} while (System.currentTimeMillis() < end);
	}

	// a field of GMain (or its engine classes) the player sees but the code keeps private
	public int get(String name) {
		return (Integer) field(main, GMain.class, name);
	}

	public static Object field(Object o, Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
