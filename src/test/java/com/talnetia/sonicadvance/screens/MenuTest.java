/*
 * Starts one game from saved preferences and drives the menu with real swipes and taps, checking
 * world and level selection, the toggle and link buttons, saving on pause and the jump sound.
 * Tests run in name order and each starts from the state the one before left, e.g. a3 begins on
 * world 2 or later after a2's fling, and a7 begins inside the level a6 opened. The private world
 * and screen fields are read by reflection on the game thread.
 */
package com.talnetia.sonicadvance.screens;

import com.badlogic.gdx.audio.Sound;
import com.talnetia.sonicadvance.Desktop;
import com.talnetia.sonicadvance.Main;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.awt.event.KeyEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static com.talnetia.sonicadvance.Desktop.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The menu of one game start, played in order: the saved progress has 18 stars and levels 0 to 6 and 8 open. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	static Desktop desktop;
	static Main main;
	static Menu menu;

	@BeforeClass
	public static void start() throws Exception {
		// Key and value pairs written as the saved preferences file; six levels with 3 stars each
		// give the 18 stars a1 expects, and level 7 is left locked.
		desktop = new Desktop("soundOn", "true", "musicOn", "true", "ratedApp", "false", "score", "12345",
				"starsCollected0", "3", "starsCollected1", "3", "starsCollected2", "3", "starsCollected3", "3",
				"starsCollected4", "3", "starsCollected5", "3", "levelUnlocked0", "true", "levelUnlocked1", "true",
				"levelUnlocked2", "true", "levelUnlocked3", "true", "levelUnlocked4", "true", "levelUnlocked5", "true",
				"levelUnlocked6", "true", "levelUnlocked8", "true");
		main = desktop.main;
		menu = main.menu;
	}

	int world() throws Exception {
		return desktop.on(() -> field(menu, "currentWorld"));
	}

	int screen() throws Exception {
		return desktop.on(() -> field(menu, "screen"));
	}

	/**
	 * Each pass drags 300 pixels from the centre, leftward to reach a higher world and rightward
	 * for a lower one, then waits for the snap to finish with the mouse up.
	 */
	void swipeTo(int world) throws Exception {
		while (world() != world) {
			desktop.drag(400, world() < world ? 100 : 700, 250, false);
			desktop.until("the world to snap", 5, () -> menu.menuPos == menu.targetMenuPos && !main.isTouched);
		}
	}

	@Test
	public void a1_savedProgressIsRestored() throws Exception {
		desktop.on(() -> {
			assertEquals(18, (int) field(menu, "totalStarsCollected"));
			assertTrue(menu.levelUnlocked[8]);
			assertFalse(menu.levelUnlocked[7]);
			assertEquals("12.345", main.game.scoreString);
			return null;
		});
	}

	@Test
	public void a2_swipeSnapsToTheNearestWorldAndALockedWorldStaysShut() throws Exception {
		desktop.drag(600, 300, 250, false);
		// A slow 300-pixel drag to the left snaps to world 1 at menuPos -500.
		desktop.until("the world to snap", 5, () -> menu.menuPos == -500 && !main.isTouched);
		assertEquals(1, world());

		desktop.drag(600, 100, 250, true); // a fling goes on after the release
		desktop.until("the world to snap", 5, () -> menu.menuPos == menu.targetMenuPos && menu.menuPos <= -1000);
		assertTrue(world() >= 2); // 40 or 66 stars needed
		// Tapping a locked world neither starts loading it nor leaves the world screen.
		desktop.tap(400, 250);
		desktop.frames(30);
		assertFalse(menu.loadingWorld);
		assertEquals(Menu.WORLD, screen());
	}

	@Test
	public void a3_worldOpensItsLevelsALockedLevelStaysShutExitReturns() throws Exception {
		swipeTo(1);
		desktop.tap(400, 250);
		desktop.until("the world to zoom", 1, () -> menu.loadingWorld);
		desktop.until("the level select", 5, () -> (int) field(menu, "screen") == Menu.LEVEL);

		desktop.tap(306, 300); // level 9 is locked
		desktop.frames(60);
		assertEquals(Main.MENU, main.screen);
		assertEquals(Menu.LEVEL, screen());

		// The back button at (88, 436) returns to the world screen, still on world 1.
		desktop.tap(88, 436);
		desktop.until("the world select", 5, () -> (int) field(menu, "screen") == Menu.WORLD);
		assertEquals(1, world());
	}

	@Test
	public void a4_soundMusicRateAndLinkButtons() throws Exception {
		// (656, 434) toggles sound and (755, 434) toggles music; paused music plays again when
		// turned back on.
		desktop.tap(656, 434);
		assertFalse(menu.soundOn);
		desktop.tap(656, 434);
		assertTrue(menu.soundOn);

		desktop.tap(755, 434);
		assertFalse(menu.musicOn);
		desktop.until("the music to pause", 2, () -> !main.a.activeMusic.isPlaying());
		desktop.tap(755, 434);
		desktop.until("the music to play", 2, () -> main.a.activeMusic.isPlaying());

		desktop.tap(750, 50);
		assertTrue(main.game.ratedApp);
		desktop.tap(142, 45);
		// The whole list is compared, so the rate and link taps must be the only Communicator
		// calls since the game started.
		assertEquals("[openURL market://details?id=com.talnetia.sonicadvance, showNativeLink]", desktop.calls.toString());
	}

	@Test
	public void a5_pauseSavesTheProgress() throws Exception {
		desktop.tap(656, 434); // sound off
		desktop.on(() -> {
			main.game.score = 777;
			menu.starsCollected[9] = 2;
			// pause() writes the preferences file read back below; ratedApp is still true from a4.
			main.pause();
			return null;
		});
		Properties saved = desktop.savedPrefs();
		assertEquals("777", saved.getProperty("score"));
		assertEquals("false", saved.getProperty("soundOn"));
		assertEquals("true", saved.getProperty("ratedApp"));
		assertEquals("2", saved.getProperty("starsCollected9"));
		assertEquals("true", saved.getProperty("levelUnlocked8"));
		assertEquals("false", saved.getProperty("levelUnlocked9"));
		// Sound goes back on for the tests that follow.
		desktop.tap(656, 434);
	}

	@Test
	public void a6_anOpenLevelStartsAndAMissingFileIsSkipped() throws Exception {
		swipeTo(1);
		desktop.tap(400, 250);
		desktop.until("the level select", 5, () -> (int) field(menu, "screen") == Menu.LEVEL);
		// In world 1 this button is level 8.
		desktop.tap(136, 300); // level 8: no file, the next that exists is level 0
		desktop.until("the level", 5, () -> main.screen == Main.GAME);
		assertEquals(8, menu.levelToLoad);
		assertEquals(0, main.game.level);
	}

	@Test
	public void a7_aSoundPlaysOnlyWhileSoundIsOn() throws Exception {
		List<String> played = new ArrayList<String>();
		// The proxy records every call on the jump sound and returns 0 for long results, such as
		// play's id, and null otherwise.
		main.a.jumpS = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class[] { Sound.class },
				(proxy, method, args) -> {
					played.add(method.getName());
					return method.getReturnType() == long.class ? 0L : null;
				});
		desktop.moveTo(400, 300);
		desktop.on(() -> menu.soundOn = false);
		desktop.keyDown(KeyEvent.VK_SPACE);
		desktop.keyUp(KeyEvent.VK_SPACE);
		desktop.until("the landing", 3, () -> main.player.onGround);
		// With sound off, the jump made no call on the sound at all.
		assertTrue(played.isEmpty());

		desktop.on(() -> menu.soundOn = true);
		desktop.keyDown(KeyEvent.VK_SPACE);
		desktop.keyUp(KeyEvent.VK_SPACE);
		// The second jump is checked just after the key is let go and must have called play
		// exactly once.
		assertEquals("[play]", played.toString());
	}
}
