/*
 * Plays the game end to end in MicroEmulator's headless host, and also runs stage objects that the
 * tests build themselves. startGame runs once for the class. It starts the host, waits for the
 * canvas to become current, and finds the thread running MyGameCanvas.run; press later polls that
 * thread. The play tests share that one canvas and thread through the static fields, so they
 * depend on each other's end state. The last four tests call init and objrun by hand on their own
 * stages and leave the shared game alone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays the game as a player does: MicroEmulator's headless host starts the FishWithGun MIDlet,
 * and keys go to the MyGameCanvas that it makes current. Each test ends on the menu at frame 0.
 */
public class GameTest {
    /**
     * Set once by startGame and shared by every play test; the tests move it only through key
     * presses.
     */
    static MyGameCanvas game;
    /**
     * The thread whose stack holds MyGameCanvas.run, found by scanning all live threads.
     */
    static Thread loop;

    @BeforeClass
    public static void startGame() throws Exception {
        // Set before the host starts, so AWT classes loaded by the host run without a screen.
        System.setProperty("java.awt.headless", "true");
        // The system class loader is given so that the test's MyGameCanvas class is the one the
        // MIDlet uses, which lets the cast on the current displayable succeed.
        Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory",
                "--appclassloader", "system", "--device", "org/microemu/device/large/device.xml",
                "FishWithGun"}));
        // A daemon thread does not keep the JVM alive after the tests finish, even though the host
        // never returns.
        host.setDaemon(true);
        host.start();
        // Display.getDisplay() would make a second Display if called before startApp() makes one.
        await("the game's canvas to be current", () -> display() != null && display().getCurrent() != null);
        game = (MyGameCanvas) display().getCurrent();
        await("the game's loop", () -> {
            // If several threads match, the last one scanned is kept; the lambda returns false
            // until one is found, so await keeps scanning.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement e : t.getStackTrace()) {
                    if (e.getClassName().equals("MyGameCanvas") && e.getMethodName().equals("run")) {
                        loop = t;
                    }
                }
            }
            return loop != null;
        });
    }

    static DisplayAccess display() {
        // Returns null until the MIDlet is registered with the bridge, so await can poll this
        // without a NullPointerException.
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        // The condition is checked before the 10-second deadline, so a condition that is already
        // true passes even when the deadline has gone by; otherwise it is polled every 2 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(2);
        }
    }

    /**
     * Presses and releases a key while the game's loop waits for its paint to be shown: the tick
     * before has cleared its key code, and the next one takes this key.
     */
    static void press(int key) throws Exception {
        // WAITING excludes TIMED_WAITING, so a loop that is merely sleeping with a timeout does
        // not count as waiting for its paint.
        await("the loop to wait for its paint", () -> loop.getState() == Thread.State.WAITING);
        game.keyPressed(key);
        game.keyReleased(key);
    }

    /** The menu runs with the selector on this frame, at this place. */
    static boolean selector(int frame, int x, int y) {
        Etap0 menu = game.etap0;
        // etap0 can be null or replaced between ticks, so the selector is read only while stage 0
        // runs and a menu exists.
        Sprite s = game.etap == 0 && menu != null ? menu.obj[0] : null;
        return s != null && s.getFrame() == frame && s.getX() == x && s.getY() == y;
    }

    static void awaitSelector(int frame, int x, int y) throws Exception {
        await("the selector at frame " + frame + " (" + x + "," + y + ")", () -> selector(frame, x, y));
    }

    /** Presses 5 and waits until stage n runs; a stage's new1 is copied back after its tick. */
    static Object enter(int n) throws Exception {
        press(Canvas.KEY_NUM5);
        // equals(true) compares against a boxed Boolean, so any value other than true, including
        // false, counts as copied back.
        await("stage " + n, () -> game.etap == n && !field("etap" + n + "_new1").equals(true));
        return field("etap" + n);
    }

    static Object field(String name) {
        try {
            // get is called without setAccessible, so only fields this default-package test can
            // already reach are readable; any failure becomes an AssertionError.
            return MyGameCanvas.class.getDeclaredField(name).get(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses # in a level and waits for a menu built anew, with the selector at frame 0. */
    static void leave() throws Exception {
        Etap0 old = game.etap0;
        press(Canvas.KEY_POUND);
        // The menu is compared by identity, so the wait ends only on a newly built Etap0 and not
        // on the one left behind.
        await("a new menu", () -> game.etap0 != old && selector(0, 21, 102));
    }

    @Test
    public void startShowsTheMenu() throws Exception {
        awaitSelector(0, 21, 102);
        assertEquals(1, game.etap0.kol_obj[1]);
        assertEquals(1, game.etap0.fonPole[0].getCell(0, 0));
    }

    @Test
    public void fourAndSixMoveTheSelectorAndWrap() throws Exception {
        awaitSelector(0, 21, 102);
        // From frame 0 at (21,102), 6 moves to frame 1 at (9,160) and 4 moves back. A 4 on frame 0
        // wraps to frame 5 at (181,225), and a 6 there wraps to frame 0.
        press(Canvas.KEY_NUM6);
        awaitSelector(1, 9, 160);
        press(Canvas.KEY_NUM4);
        awaitSelector(0, 21, 102);
        press(Canvas.KEY_NUM4);
        awaitSelector(5, 181, 225);
        press(Canvas.KEY_NUM6);
        awaitSelector(0, 21, 102);
    }

    @Test
    public void fiveEntersTheSelectedLevelWithItsBackground() throws Exception {
        awaitSelector(0, 21, 102);
        enter(1);
        assertEquals(1, game.etap1.fonPole[0].getCell(0, 0));
        leave();
        // Frame 5 enters stage 6, just as frame 0 enters stage 1 and frame 1 enters stage 2.
        press(Canvas.KEY_NUM4);
        awaitSelector(5, 181, 225);
        enter(6);
        assertEquals(1, game.etap6.fonPole[0].getCell(0, 0));
        leave();
    }

    @Test
    public void poundGoesBackToANewMenuAndTheLevelIsKept() throws Exception {
        awaitSelector(0, 21, 102);
        press(Canvas.KEY_NUM6);
        awaitSelector(1, 9, 160);
        Object level = enter(2);
        leave();
        press(Canvas.KEY_NUM6);
        awaitSelector(1, 9, 160);
        // Coming back to stage 2 must give the same object, so the stage is kept and not rebuilt
        // when the menu is.
        assertSame(level, enter(2));
        leave();
    }

    @Test
    public void ignoredKeysChangeNothing() throws Exception {
        awaitSelector(0, 21, 102);
        Etap0 menu = game.etap0;
        press(Canvas.KEY_POUND);
        // keyCode1 reaching 0 shows that a tick took the key, and waiting for schetchik to change
        // again lets one more full tick show any effect of #.
        await("a tick to take #", () -> menu.etap0data.keyCode1 == 0);
        int tick = menu.schetchik;
        await("the next tick", () -> menu.schetchik != tick);
        assertSame(menu, game.etap0);
        assertTrue(selector(0, 21, 102));

        Etap1 level = (Etap1) enter(1);
        press(Canvas.KEY_NUM5);
        await("a tick to take 5", () -> level.etap1data.keyCode1 == 0);
        int levelTick = level.schetchik;
        await("the next tick", () -> level.schetchik != levelTick);
        assertEquals(1, game.etap);
        assertSame(level, game.etap1);
        leave();
    }

    /**
     * Fills the empty slots 0..n-1 with blank 45 x 42 sprites. The tests below drive stages of
     * their own, off the game's loop, with data that the shipped stages do not hold.
     */
    static void objects(Sprite[] obj, int n) {
        for (int i = 0; i < n; i++) {
            // Only null slots are filled, so sprites that init has already made are kept.
            if (obj[i] == null) {
                obj[i] = new Sprite(Image.createImage(45, 42));
            }
        }
    }

    @Test
    public void eventsRunOncePerTickWithManyObjects() {
        Etap0 menu = new Etap0();
        menu.init();
        menu.kolobj = 13;
        objects(menu.obj, 13);
        // Only object 0 is in group 1. With 13 objects, one press of 6 must move its frame to 1
        // and no further.
        menu.etap0data.group_obj = new int[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        menu.keyPressed(Canvas.KEY_NUM6);
        menu.objrun();
        assertEquals(1, menu.obj[0].getFrame());

        Etap1 level = new Etap1();
        level.init();
        level.kolobj = 13;
        objects(level.obj, 13);
        level.etap1data.group_obj = new int[13];
        // etap starts at 1, so ending at 0 shows that # in the level was handled during this
        // objrun.
        level.etap = 1;
        level.keyPressed(Canvas.KEY_POUND);
        level.objrun();
        assertEquals(0, level.etap);
    }

    @Test
    public void aTurnWhileWalkingSwitchesTheWalkingFrames() {
        Etap0 menu = new Etap0();
        menu.init();
        menu.etap0data.type_obj = new int[] {0, 1};
        menu.etap0data.speed_ob = new int[] {1};
        // After 6 starts the four-frame walk, 2 must change to type 1's one-frame walk, so the
        // frame index falls back to 0.
        menu.etap0data.obj_go = new int[][][] {{{0, 1, 2, 4}}, {{3}}};
        menu.keyPressed(Canvas.KEY_NUM6);
        menu.objrun();
        menu.keyPressed(Canvas.KEY_NUM2);
        menu.objrun();
        // getFrame() is the index in the sequence: the walk up is one frame long.
        assertEquals(0, menu.obj[0].getFrame());
    }

    @Test
    public void layersAndIndicatorRowsTakeTheirOwnPlaces() {
        Etap4 level = new Etap4();
        level.init();
        level.kolfon = 2;
        level.fonPole[1] = new TiledLayer(1, 1, Image.createImage(240, 320), 240, 320);
        level.etap4data.fonxt = new int[] {0, 0};
        // Layer 1 must end at its own y of 7, the second entry of fonyt.
        level.etap4data.fonyt = new int[] {-1, 7};
        level.objrun();
        assertEquals(7, level.fonPole[1].getY());

        Etap6 other = new Etap6();
        other.init();
        other.kolline = 1;
        other.line_ob[0] = 2;
        objects(other.line[0], 2);
        // The second item of row 0 goes at 10 + 1 × 8 = 18, the row's start plus one item width.
        other.raspxline[0] = 10;
        other.etap6data.Widthline = new int[] {8};
        other.objrun();
        assertEquals(18, other.line[0][1].getX());
    }

    @Test
    public void aWordWiderThanTheBoxIsCutWithinItself() throws Exception {
        Font font = Font.getFont(0, 0, 0);
        String piece = "xxxxx";
        // w fits one five-x piece but not the ten-x word, so "a" takes the first line and the word
        // is cut over two more lines, making three.
        int w = font.stringWidth(piece) + 1;
        Etap4.MultiLineText text = new Etap4().new MultiLineText();
        text.SetTextPar(0, 0, w, 320, 5, 0, 0, 0, Image.createImage(240, 320).getGraphics(),
                "a " + piece + piece);
        java.lang.reflect.Field height = Etap4.MultiLineText.class.getDeclaredField("textheight");
        // textheight is private, so it is read only through reflection with setAccessible.
        height.setAccessible(true);
        assertEquals(3 * font.getHeight(), height.get(text));
    }
}
