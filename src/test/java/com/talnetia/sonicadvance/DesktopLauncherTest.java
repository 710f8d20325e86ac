package com.talnetia.sonicadvance;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class DesktopLauncherTest {

	@Test
	public void startsLoadsEveryAssetAndReachesTheMenu() throws Exception {
		Desktop desktop = new Desktop();
		Main main = desktop.main;
		desktop.on(() -> {
			assertTrue(main.a.done);
			assertEquals(Main.MENU, main.screen);
			assertNotNull(main.a.font);
			assertNotNull(main.a.victoryData);
			assertNotNull(main.a.menuR);
			assertNotNull(main.player);
			assertNotNull(main.a.activeMusic);
			return null;
		});
	}
}
