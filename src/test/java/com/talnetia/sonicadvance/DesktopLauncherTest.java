/*
 * Starts the game with no saved preferences and checks, inside one task on the game thread, that
 * loading finished into the menu with first-run settings and the first music track playing; the
 * volume is then read and polled until it rises, showing the music fades in.
 */
package com.talnetia.sonicadvance;

import com.badlogic.gdx.audio.Music;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DesktopLauncherTest {

	@Test
	public void firstStartLoadsEveryAssetAndFadesIntoTheMenuWithItsMusic() throws Exception {
		Desktop desktop = new Desktop();
		Main main = desktop.main;
		desktop.on(() -> {
			assertTrue(main.a.done);
			assertEquals(Main.MENU, main.screen);
			assertNotNull(main.a.font);
			assertNotNull(main.a.victoryData);
			assertNotNull(main.a.menuR);
			assertNotNull(main.player);
			// The music array is private to the assets object, so it is read by reflection.
			Music[] music = Desktop.field(main.a, "music");
			assertSame(music[0], main.a.activeMusic);
			assertTrue(main.a.activeMusic.isPlaying());
			// a first run: sound and music on, only the first level open
			assertTrue(main.menu.soundOn && main.menu.musicOn);
			assertTrue(main.menu.levelUnlocked[0]);
			assertFalse(main.menu.levelUnlocked[1]);
			assertEquals("0", main.game.scoreString);
			return null;
		});
		float volume = desktop.on(() -> main.a.activeMusic.getVolume());
		desktop.until("the music to fade in", 5, () -> main.a.activeMusic.getVolume() > volume);
	}
}
