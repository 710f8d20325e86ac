/*
 * Enters the first level once through the menu with real mouse taps, then plays it with keys and
 * taps, asserting on the player, map cells, score, music and the calls the game makes to its
 * Communicator. Tests run in name order on one shared game; each starts with restart(), and later
 * ones build on earlier state, as b8 returns to the level through the menu and b9 first loads a
 * native ad image. Coordinates are world units with tiles of size T, and reads that must see a
 * settled frame go through on(), which runs on the game thread between frames.
 */
package com.talnetia.sonicadvance.screens;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.Rectangle;
import com.sun.net.httpserver.HttpServer;
import com.talnetia.sonicadvance.Desktop;
import com.talnetia.sonicadvance.Main;
import com.talnetia.sonicadvance.blueprints.DynamicObject;
import com.talnetia.sonicadvance.entities.Archer;
import com.talnetia.sonicadvance.entities.ArcherBow;
import com.talnetia.sonicadvance.entities.Bird;
import com.talnetia.sonicadvance.entities.CoinBox;
import com.talnetia.sonicadvance.entities.Fireball;
import com.talnetia.sonicadvance.entities.Fish;
import com.talnetia.sonicadvance.entities.Frog;
import com.talnetia.sonicadvance.entities.Ghost;
import com.talnetia.sonicadvance.entities.Platform;
import com.talnetia.sonicadvance.entities.Player;
import com.talnetia.sonicadvance.entities.PlayerProjectile;
import com.talnetia.sonicadvance.entities.RandomItem;
import com.talnetia.sonicadvance.entities.TileScatter;
import com.talnetia.sonicadvance.entities.Turtle;
import com.talnetia.sonicadvance.entities.Venus;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.talnetia.sonicadvance.Desktop.field;
import static java.awt.event.KeyEvent.VK_F;
import static java.awt.event.KeyEvent.VK_LEFT;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static java.awt.event.KeyEvent.VK_SPACE;
import static java.awt.event.KeyEvent.VK_W;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** levels/level0.tmx entered from the menu, played with the keyboard and the mouse; each test restarts the level. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

	/**
	 * T is the tile size and GROUND equals 2 * T, the height at which the player stands on the
	 * floor; tile column c starts at x = c * T, e.g. column 26 at 1820.
	 */
	static final int T = 70, GROUND = 140;
	static Desktop desktop;
	static Main main;
	static Game game;
	static Player player;

	@BeforeClass
	public static void enterTheFirstLevel() throws Exception {
		desktop = new Desktop();
		main = desktop.main;
		game = main.game;
		player = main.player;
		// The tap at the screen centre opens the level select, and the tap at (136, 300) picks the
		// first level button.
		desktop.tap(400, 250);
		desktop.until("the level select", 5, () -> (int) field(main.menu, "screen") == Menu.LEVEL);
		desktop.tap(136, 300);
		desktop.until("the level", 5, () -> main.screen == Main.GAME && main.transitionAlpha == 0);
		desktop.moveTo(400, 300);
	}

	static void restart() throws Exception {
		desktop.on(() -> {
			// Both steps run in one task, so no frame passes between the reset and the ad timer
			// being set; b7 changes adTimer again after this.
			game.reset(true);
			game.adTimer = Game.AD_CD;
			return null;
		});
		// Returns only once the player rests on the floor at y = GROUND.
		desktop.until("the player to stand", 3, () -> player.onGround && player.boundingBox.y == GROUND);
	}

	static void place(float x, float y) throws Exception {
		desktop.on(() -> {
			// Only the box moves; speed and other player state carry over.
			player.boundingBox.setPosition(x, y);
			return null;
		});
	}

	static void hold(int key, int frames) throws Exception {
		// keyDown and keyUp each wait two frames, so hold(VK_RIGHT, 90) keeps the key down for
		// about 92 frames.
		desktop.keyDown(key);
		desktop.frames(frames);
		desktop.keyUp(key);
	}

	/**
	 * Samples the player's height once per frame for 60 frames, letting the key go when the sample
	 * count reaches frames, and returns the highest y seen; with frames = 1 the key is released
	 * after the first sample. It then waits for the landing so the next step starts on the ground.
	 */
	static float highest(int key, int frames) throws Exception {
		desktop.keyDown(key);
		float top = 0;
		for (int i = 0; i < 60; i++) {
			if (i == frames) desktop.keyUp(key);
			top = Math.max(top, desktop.on(() -> player.boundingBox.y));
		}
		desktop.until("the landing", 3, () -> player.onGround);
		return top;
	}

	/** The level's first object of a kind; on the game's thread. */
	static <T extends DynamicObject> T first(Class<T> kind) {
		// Walks game.objects in list order and returns null when no object is of the kind; it must
		// run on the game thread because the list changes between frames.
		for (DynamicObject o : game.objects)
			if (kind.isInstance(o)) return kind.cast(o);
		return null;
	}

	static <T extends DynamicObject> T find(Class<T> kind) throws Exception {
		return desktop.on(() -> first(kind));
	}

	static <T> T on(Callable<T> task) throws Exception {
		return desktop.on(task);
	}

	@Test
	public void b1_movingJumpingClimbingAndTheCamera() throws Exception {
		restart();
		Music[] music = field(main.a, "music");
		assertSame(music[Game.MUSIC_BY_LEVEL_TYPE[Game.GRASS]], main.a.activeMusic);
		// bg[0] is read straight from the test thread, to compare with after the walk.
		float x = on(() -> player.boundingBox.x), camX = on(() -> game.camHandler.getCam().position.x), bg = game.bg[0];
		hold(VK_RIGHT, 90);
		assertTrue(on(() -> player.boundingBox.x) > x + 200);
		assertTrue(game.lastMovedRight);
		desktop.frames(30);
		assertTrue("the camera follows", on(() -> game.camHandler.getCam().position.x) > camX);
		assertTrue("the background scrolls", game.bg[0] != bg);

		x = on(() -> player.boundingBox.x);
		hold(VK_LEFT, 20);
		assertTrue(on(() -> player.boundingBox.x) < x);
		assertFalse(game.lastMovedRight);

		// Ten units from the left edge, walking left stops at x = 0.
		place(10, GROUND);
		hold(VK_LEFT, 20);
		assertEquals("the map's edge", 0, on(() -> player.boundingBox.x), 0);

		// A one-frame and a 30-frame press of the jump key; the held jump must peak more than 20
		// units higher.
		float tapped = highest(VK_SPACE, 1);
		float held = highest(VK_SPACE, 30);
		assertTrue("a held jump goes higher: " + tapped + " " + held, held > tapped + 20);
		assertEquals("the ground stops the fall", GROUND, on(() -> player.boundingBox.y), 0);

		// Two one-frame presses eight frames apart, the second while still in the air, count as
		// two jumps.
		hold(VK_SPACE, 1);
		desktop.frames(8);
		hold(VK_SPACE, 1);
		assertEquals("a double jump", 2, (int) on(() -> player.timesJumped));
		desktop.until("the landing", 3, () -> player.onGround);

		// x = 40 * T + 15 = 2815, inside column 40, where holding W climbs.
		place(40 * T + 15, GROUND);
		hold(VK_W, 40);
		assertTrue("up the ladder", on(() -> player.boundingBox.y) > GROUND + 50);
		assertTrue(on(() -> player.anim("climb")));
	}

	@Test
	public void b2_tiles() throws Exception {
		restart();
		desktop.keyDown(VK_RIGHT);
		// Walking right picks up the star in cell (4, 2), which empties the cell.
		desktop.until("the star", 3, () -> game.starsCollected == 1);
		desktop.keyUp(VK_RIGHT);
		assertNull(game.mapLayer.getCell(4, 2).getTile());

		place(26 * T, GROUND); // the chest is shut without its key
		hold(VK_RIGHT, 40);
		// Without the key the player's right edge stays at or left of 27 * T = 1890, where the
		// chest's column begins.
		assertTrue(on(() -> player.boundingBox.x + player.boundingBox.width) <= 27 * T);
		assertNotNull(game.mapLayer.getCell(27, 2).getTile());

		place(25 * T + 15, GROUND);
		// Standing on cell (25, 2) takes the key and clears that cell.
		desktop.until("the key", 1, () -> player.keyObtained[0]);
		assertNull(game.mapLayer.getCell(25, 2).getTile());
		hold(VK_RIGHT, 40);
		assertTrue("the key opens the chest", on(() -> player.boundingBox.x) > 27 * T);
		assertNull(game.mapLayer.getCell(27, 2).getTile());
		assertFalse(player.keyObtained[0]);

		place(19 * T, GROUND); // off the ledge into the pit: water, then the lethal bottom
		boolean wet = false;
		desktop.keyDown(VK_RIGHT);
		// At most 90 frames, stopping early once a life is lost; lives is read from the test
		// thread in the loop condition.
		for (int i = 0; i < 90 && player.lives == 3; i++) wet |= on(() -> player.inWater);
		desktop.keyUp(VK_RIGHT);
		assertTrue("drawn under the water", wet);
		assertEquals(2, player.lives);
		assertTrue(game.redOverlayT > 0);
		desktop.until("the last ground", 3, () -> player.onGround && player.boundingBox.x < 20 * T);

		int score = game.score;
		place(15 * T + 15, GROUND); // the block above breaks when hit from below
		highest(VK_SPACE, 30);
		// The jump from x = 15 * T + 15 breaks cell (15, 4), adds 50 points and spawns a
		// TileScatter.
		assertNull(game.mapLayer.getCell(15, 4).getTile());
		assertEquals(score + 50, game.score);
		assertNotNull(find(TileScatter.class));

		place(17 * T + 15, GROUND); // the weak block breaks while stood on
		desktop.until("the weak block to break", 2, () -> game.mapLayer.getCell(17, 1).getTile() == null);
		// With the weak cell (17, 1) gone the player drops one row, to y = T.
		desktop.until("the fall", 2, () -> player.boundingBox.y == T);
	}

	@Test
	public void b3_objects() throws Exception {
		restart();
		int score = game.score;
		hold(VK_RIGHT, 90);
		// Two coins at 100 points each.
		assertEquals("two coins", score + 200, game.score);
		assertTrue("floating text", game.texts.size > 0);
		assertEquals(game.m.convertScore(game.score), game.scoreString);

		CoinBox box = find(CoinBox.class);
		// Three jumps into the box at column 9: the first two give a coin each and the third finds
		// it used up, so with the two walked coins the score rises by 400 in all.
		for (int hit = 1; hit <= 3; hit++) {
			place(9 * T + 15, GROUND);
			highest(VK_SPACE, 30);
			desktop.frames(20);
		}
		assertEquals("two coins in the box, then used up", score + 400, game.score);
		assertTrue((boolean) field(box, "depleted"));

		place(12 * T + 15, GROUND);
		highest(VK_SPACE, 30);
		desktop.until("the power-up item", 2, () -> first(RandomItem.class) != null);
		// The item's private index picks both the music and the hat: item 0 gives music[6] and
		// Layer_34, while item 2 gives music[5] and Layer_9, the same hat checked after the
		// power-up ends.
		int item = field(find(RandomItem.class), "item");
		// y = 5 * T = 350 puts the player above the box, where the item came out.
		place(12 * T + 15, 5 * T);
		desktop.until("the power-up", 2, () -> player.powerUpActive());
		Music[] music = field(main.a, "music");
		assertSame(music[new int[] { 6, 4, 5 }[item]], main.a.activeMusic);
		String outfit = new String[] { "Layer_34", "Layer_35", "Layer_9" }[item];
		assertEquals(outfit, on(() -> player.skel.findSlot("hat").getAttachment().getName()));
		// All three timers are cut to 0.05 s so the power-up ends within the one-second wait.
		on(() -> player.powerUpSpeedT = player.powerUpInvinsibleT = player.powerUpCannonsT = 0.05f);
		desktop.until("the power-up to run out", 1, () -> !player.powerUpActive());
		assertEquals("Layer_9", on(() -> player.skel.findSlot("hat").getAttachment().getName()));
		assertSame(music[Game.MUSIC_BY_LEVEL_TYPE[Game.GRASS]], main.a.activeMusic);

		// Dropped from y = 240 onto the spring at column 38; the peak must pass 340.
		place(38 * T + 15, GROUND + 100); // the spring
		float top = 0;
		for (int i = 0; i < 60; i++) top = Math.max(top, on(() -> player.boundingBox.y));
		assertTrue("bounced by its force: " + top, top > GROUND + 200);

		restart();
		Platform platform = find(Platform.class);
		Rectangle lift = on(() -> new Rectangle(platform.boundingBox));
		// Set 5 units above the platform's top so it lands there; x is taken after 30 frames and
		// compared 30 frames later, when it must have moved more than 10 units with y within 1 of
		// the top.
		place(lift.x + 20, lift.y + lift.height + 5);
		desktop.frames(30);
		float x = on(() -> player.boundingBox.x);
		desktop.frames(30);
		assertEquals("on the platform", lift.y + lift.height, on(() -> player.boundingBox.y), 1);
		assertTrue("carried", Math.abs(on(() -> player.boundingBox.x) - x) > 10);

		int before = game.score;
		place(42 * T + 15, GROUND);
		// The treasure at column 42 is worth 500 points.
		desktop.until("the treasure", 1, () -> game.score == before + 500);
	}

	@Test
	public void b4_powerUpsFightEnemies() throws Exception {
		restart();
		on(() -> {
			player.addPowerUp(RandomItem.POWER_CANNON);
			return null;
		});
		// The shoot button reaching 0.8 alpha shows the cannon power-up is in effect before
		// firing.
		desktop.until("the shoot button", 2, () -> game.buttonAlpha[Game.B_ATK] >= .8f);
		Turtle snail = find(Turtle.class);
		place(43 * T, GROUND);
		// Waits until the camera is within 100 units of the moved player before firing.
		desktop.until("the camera", 5, () -> Math.abs(game.camHandler.getCam().position.x - player.boundingBox.x) < 100);
		desktop.keyDown(VK_F);
		desktop.until("a cannon ball", 1, () -> first(PlayerProjectile.class) != null);
		desktop.keyUp(VK_F);
		desktop.until("the cannon to destroy the snail", 3, () -> snail.flying);

		restart();
		on(() -> {
			player.addPowerUp(RandomItem.POWER_INVINSIBLE);
			return null;
		});
		Frog mouse = find(Frog.class);
		// The player is put onto the Frog; with the shield the Frog is knocked away and no life is
		// lost.
		place(on(() -> mouse.boundingBox.x), GROUND);
		desktop.until("the shield to kill the mouse", 1, () -> mouse.flying);
		assertEquals(3, player.lives);
	}

	@Test
	public void b5_stompsAndEnemyMoves() throws Exception {
		restart();
		Turtle snail = find(Turtle.class);
		// Landing from 60 units above the Turtle turns it into a shell; after 30 frames a second
		// landing makes it non-solid.
		place(on(() -> snail.boundingBox.x), GROUND + 60);
		desktop.until("a shell", 1, () -> snail.shell);
		desktop.frames(30);
		place(on(() -> snail.boundingBox.x), GROUND + 60);
		desktop.until("the shell knocked off", 1, () -> !snail.solid);

		Frog mouse = find(Frog.class);
		boolean right = mouse.moveRight;
		// Allows up to 15 s for the Frog to reverse at the end of its path before it is stomped.
		desktop.until("the mouse to turn at its path's end", 15, () -> mouse.moveRight != right);
		place(on(() -> mouse.boundingBox.x), GROUND + 60);
		desktop.until("the stomped mouse to go", 3, () -> !mouse.active);
		assertEquals(3, player.lives);

		Venus worm = find(Venus.class);
		// The Venus must reach startPoint, then endPoint, then startPoint again: one full cycle.
		desktop.until("the worm down", 12, () -> worm.boundingBox.y == worm.startPoint);
		desktop.until("the worm to rise", 12, () -> worm.boundingBox.y == worm.endPoint);
		desktop.until("the worm to sink", 12, () -> worm.boundingBox.y == worm.startPoint);

		place(66 * T, GROUND); // the barnacle aims at the player and shoots
		desktop.until("an arrow", 8, () -> first(ArcherBow.class) != null);
	}

	@Test
	public void b6_everyEnemyHurtsOnTouch() throws Exception {
		// Each kind is fought on a freshly restarted level.
		for (Class<? extends DynamicObject> kind : new Class[] { Bird.class, Fish.class, Venus.class, Fireball.class, Ghost.class, Archer.class }) {
			restart();
			DynamicObject enemy = find(kind);
			// Each poll moves the player onto the enemy, unless the enemy's box is at y 50 or
			// below, and passes once a life is lost.
			desktop.until(kind.getSimpleName() + " to hurt", 10, () -> {
				Rectangle box = field(enemy, "boundingBox");
				if (box.y > 50) // out of the lethal water
					player.boundingBox.setPosition(box.x, box.y);
				return player.lives < 3;
			});
			assertEquals(2, player.lives);
			assertTrue(game.redOverlayT > 0);
			// playerAlive() is false during the immunity that follows a hit.
			assertTrue("immune for a moment", !player.playerAlive());
		}
	}

	static void hurtByTheFly() throws Exception {
		// Moves the player onto the first Bird at every poll until lives drops below the count
		// taken at the start.
		Bird fly = find(Bird.class);
		int lives = player.lives;
		desktop.until("the fly to hurt", 3, () -> {
			player.boundingBox.setPosition(fly.boundingBox.x, fly.boundingBox.y);
			return player.lives < lives;
		});
	}

	@Test
	public void b7_deathLastChanceAndRestart() throws Exception {
		restart();
		// With two lives the first hit leaves one and plays hurt; 90 frames pass before the second
		// hit.
		on(() -> player.lives = 2);
		hurtByTheFly();
		assertTrue(on(() -> player.anim("hurt")));
		desktop.frames(90);
		hurtByTheFly(); // killed after being hurt: dies plays and opens the last chance
		desktop.until("the last chance", 3, () -> player.lastChance);
		assertTrue(on(() -> player.anim("dies")));
		// Tapping the last-chance offer asks the Communicator for the StartApp video, which the
		// harness only records.
		desktop.tap(400, 200);
		assertTrue(desktop.calls.contains("showStartAppReward"));
		on(() -> {
			player.giveLife(2); // what a completed video calls
			return null;
		});
		desktop.until("the player back", 1, () -> player.alive);
		assertEquals(2, player.lives);
		assertTrue("with a shield", player.powerUpInvinsibleT > 0);

		restart();
		on(() -> player.lives = 1);
		// With adTimer at -1 this death is expected to lead to exactly one interstitial.
		on(() -> game.adTimer = -1);
		hurtByTheFly();
		desktop.until("the last chance", 3, () -> player.lastChance);
		desktop.until("the countdown to end and the level to restart", 5, () -> player.alive && player.lives == 3);
		assertEquals(1, desktop.calls.stream().filter("showInterstitial"::equals).count());

		on(() -> {
			player.lives = 1;
			// Reward cache slot 2 is marked not ready, so this death restarts the level without a
			// video; it is set back at the end for later tests.
			main.rewardVideoH.setCache(2, false);
			return null;
		});
		hurtByTheFly();
		desktop.until("the restart without a video", 5, () -> player.alive && player.lives == 3);
		assertEquals("no second interstitial within a minute", 1, desktop.calls.stream().filter("showInterstitial"::equals).count());
		main.rewardVideoH.setCache(2, true);
	}

	static void victory(int stars) throws Exception {
		restart();
		for (int i = 0; i < stars; i++) {
			// Stars sit at columns 4 and 24; each placement lasts three frames so the star is
			// taken.
			place(new int[] { 4, 24 }[i] * T + 15, GROUND);
			desktop.frames(3);
		}
		// x = 79 * T - 20 = 5510, the level's end.
		place(79 * T - 20, GROUND);
		desktop.until("the victory panel", 3, () -> game.victoryScreen && game.victoryAlpha >= 1);
	}

	@Test
	public void b8_victoryKeepsStarsUnlocksAndOffersNextRestartMenu() throws Exception {
		// Two stars are kept for level 0, level 1 is unlocked and the panel plays action2.
		victory(2);
		assertEquals(2, main.menu.starsCollected[0]);
		assertTrue(main.menu.levelUnlocked[1]);
		assertEquals("action2", on(() -> game.victoryState.getCurrent(0).getAnimation().getName()));
		desktop.until("the advertisement event", 2, () -> main.nativeAd.trigger());
		// With no native ad image loaded yet, tapping the panel's ad spot opens the developer
		// page.
		desktop.tap(393, 213);
		assertTrue(desktop.calls.contains("openURL market://developer?id="));

		desktop.tap(397, 106);
		desktop.until("the restart", 3, () -> !game.victoryScreen);
		assertEquals(0, game.starsCollected);

		victory(0);
		assertEquals("the best stars stay", 2, main.menu.starsCollected[0]);
		desktop.tap(544, 106);
		desktop.until("the next level (level 1 is missing, so level 0)", 3, () -> !game.victoryScreen);
		assertEquals(0, game.level);

		victory(0);
		// Back to the menu, then into the level again so b9 starts in play.
		desktop.tap(252, 106);
		desktop.until("the menu", 3, () -> main.screen == Main.MENU);
		desktop.tap(400, 250);
		desktop.until("the level select", 5, () -> (int) field(main.menu, "screen") == Menu.LEVEL);
		desktop.tap(136, 300);
		desktop.until("the level", 5, () -> main.screen == Main.GAME && main.transitionAlpha == 0);
	}

	@Test
	public void b9_nativeAdOnTheVictoryPanelAndTheRatePrompt() throws Exception {
		File image = new File(System.getProperty("user.dir"), "src/main/assets/black.png");
		// Port 0 takes any free port on the loopback address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ad.png", exchange -> {
			// black.png filled out to the whole 200 KB of the download's buffer, sent chunked with no length
			byte[] png = Arrays.copyOf(Files.readAllBytes(image.toPath()), 200 * 1024);
			// A response length of 0 makes HttpServer send the body chunked, with no
			// Content-Length.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		try {
			main.nativeAd.setNativeData("Space Run", "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.png", "1000");
			desktop.until("the ad image", 5, () -> main.nativeAd.hasNative());
		} finally {
			// The server is stopped only after the image has loaded or the wait has failed.
			server.stop(0);
		}
		victory(0);
		desktop.until("the impression", 2, () -> desktop.calls.contains("nativeShow"));
		// With the image loaded, the same tap reports a click instead of opening the developer
		// page.
		desktop.tap(393, 213);
		assertTrue(desktop.calls.contains("nativeClick"));

		on(() -> {
			game.ratedApp = false;
			// With ratedApp false and level 5 the victory shows the rate prompt; its button at
			// (400, 139) records the rating and opens the store page.
			game.level = 5;
			return null;
		});
		victory(0);
		assertTrue(game.showRatePrompt);
		desktop.tap(400, 139);
		assertTrue(game.ratedApp);
		assertTrue(desktop.calls.contains("openURL market://details?id=com.talnetia.sonicadvance"));
	}
}
