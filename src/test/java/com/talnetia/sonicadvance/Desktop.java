package com.talnetia.sonicadvance;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;

import java.awt.Robot;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;

/** Starts the game as DesktopLauncher does (under Xvfb here) and plays it with the real mouse and keyboard. */
public class Desktop {

	public final Main main;
	/** What the game asks of its Communicator, in order. */
	public final List<String> calls = new ArrayList<String>();
	final Robot robot;

	/** Starts the game with these saved preferences (key, value, ...), as a former run left them; none for a first run. */
	public Desktop(String... savedPrefs) throws Exception {
		// The libGDX desktop backend keeps the "platformer" preferences in this XML file. Deleting
		// it first means a run never sees what an earlier test saved.
		File prefsFile = new File(System.getProperty("user.home"), ".prefs/platformer");
		prefsFile.delete();
		if (savedPrefs.length > 0) {
			Properties properties = new Properties();
			// Values come in key, value pairs. An odd count throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < savedPrefs.length; i += 2) properties.put(savedPrefs[i], savedPrefs[i + 1]);
			prefsFile.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(prefsFile)) {
				properties.storeToXML(out, null);
			}
		}
		// DesktopLauncher.main blocks for the whole life of the game, so it gets its own thread.
		// As a daemon it does not keep the JVM alive after the tests.
		Thread game = new Thread(() -> DesktopLauncher.main(new String[0]), "game");
		game.setDaemon(true);
		game.start();
		robot = new Robot();
		// Timing comes from frames() instead of the robot's own delay.
		robot.setAutoDelay(0);
		long end = System.currentTimeMillis() + 30000;
		while (Gdx.graphics == null || Gdx.app == null) {
			if (System.currentTimeMillis() > end) fail("the game did not start");
			Thread.sleep(50);
		}
		main = on(() -> (Main) Gdx.app.getApplicationListener());
		// Only calls made after this swap are recorded. Anything the game sent during start-up
		// went to the real launcher.
		main.com = new DesktopLauncher() {
			@Override public void openURL(String url) { calls.add("openURL " + url); }
			@Override public void showInterstitial() { calls.add("showInterstitial"); }
			@Override public void nativeShow() { calls.add("nativeShow"); }
			@Override public void nativeClick() { calls.add("nativeClick"); }
			@Override public void showStartAppReward() { calls.add("showStartAppReward"); }
			@Override public void showCBReward() { calls.add("showCBReward"); }
			@Override public void showNativeLink() { calls.add("showNativeLink"); }
		};
		// Loading every asset and fading in can take up to 60 seconds.
		until("the menu", 60, () -> main.screen == Main.MENU && main.gameLoaded && main.transitionAlpha == 0);
	}

	/** Runs on the game's thread, between two frames. */
	public <T> T on(Callable<T> task) throws Exception {
		// A task that throws fails the caller through get(), wrapped in an ExecutionException. If
		// no frame runs within 20 seconds, get() throws a TimeoutException.
		CompletableFuture<T> result = new CompletableFuture<T>();
		Gdx.app.postRunnable(() -> {
			try {
				result.complete(task.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(20, TimeUnit.SECONDS);
	}

	public void until(String what, float seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		// The condition runs on the game thread, so it never sees a frame half done. It is polled
		// every 20 ms.
		while (!on(condition)) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	public void frames(int count) throws Exception {
		// Each empty task waits for one pass of the render loop, so count is a number of frames.
		for (int i = 0; i < count; i++) on(() -> null);
	}

	/** Moves the mouse to a point of the game's 800x480 screen (y up). */
	public void moveTo(float x, float y) throws Exception {
		Lwjgl3Window window = on(() -> ((Lwjgl3Graphics) Gdx.graphics).getWindow());
		int width = on(() -> Gdx.graphics.getWidth()), height = on(() -> Gdx.graphics.getHeight());
		robot.mouseMove(window.getPositionX() + Math.round(x * width / 800f),
				window.getPositionY() + Math.round((480 - y) * height / 480f));
		robot.waitForIdle();
		// Two frames let the game poll the new pointer position before the next action.
		frames(2);
	}

	/** A tap: the left button pressed and let go at one point. */
	public void tap(float x, float y) throws Exception {
		moveTo(x, y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// The button stays down for three frames, so the game sees a touch before the release.
		frames(3);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		frames(3);
	}

	/** A swipe; with a rest before the button is let go it is no fling. */
	public void drag(float fromX, float toX, float y, boolean fling) throws Exception {
		moveTo(fromX, y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		frames(2);
		for (int i = 1; i <= 10; i++) {
			// Ten steps of about two frames each. Without a fling, the 300 ms rest lets the drag's
			// speed die out before release.
			moveTo(fromX + (toX - fromX) * i / 10, y);
		}
		if (!fling) Thread.sleep(300);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		frames(2);
	}

	public void keyDown(int awtKey) throws Exception {
		robot.keyPress(awtKey);
		frames(2);
	}

	public void keyUp(int awtKey) throws Exception {
		robot.keyRelease(awtKey);
		frames(2);
	}

	/** What the game saved in its preferences file. */
	public Properties savedPrefs() throws Exception {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(new File(System.getProperty("user.home"), ".prefs/platformer"))) {
			properties.loadFromXML(in);
		}
		return properties;
	}

	/** Reads a field that the game keeps to itself. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		// Walks up the class chain. When no class declares the field, the NoSuchFieldException
		// from the topmost class is thrown.
		for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner);
			} catch (NoSuchFieldException e) {
				if (type.getSuperclass() == null) throw e;
			}
		}
	}
}
