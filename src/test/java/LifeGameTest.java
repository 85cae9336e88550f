/*
 * Plays the game end to end: each test launches the MIDlet in MicroEmulator's headless mode on a
 * 240 by 320 screen, takes the canvas it shows and feeds key codes straight into keyPressed.
 * Timing follows the canvas's paintCount: await polls a condition, frames waits for paints, and
 * press puts each key just after a frame and waits two more. Assertions read the canvas's fields
 * directly and call the MIDlet's text, font and pattern helpers. The rule tests recount every
 * interior cell's neighbours to check three life rules apart from the game's own stepping.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the real MIDlet in MicroEmulator's headless mode and plays it through its keys.
public class LifeGameTest {
    /**
     * Direction, select, soft and clear keys are negative codes here; number keys, '*' and '#' are
     * passed as their character codes.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8;

    Life4MobileDemo demo;
    LifeCanvas canvas;

    @Before
    public void start() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "Life4MobileDemo"});
        demo = (Life4MobileDemo) MIDletBridge.getCurrentMIDlet();
        await(() -> Display.getDisplay(demo).getCurrent() != null);
        canvas = (LifeCanvas) Display.getDisplay(demo).getCurrent();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms and fails with "timed out" after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    // Waits for n more frames of the canvas's own loop.
    void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            // The count is copied to a local so the lambda can use it; any change counts, so one
            // wait can span several paints if they happen between polls.
            int count = canvas.paintCount;
            await(() -> canvas.paintCount != count);
        }
    }

    // Each key goes in just after a frame, while the frame loop sleeps, as a player's keys would.
    void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            frames(1);
            canvas.keyPressed(key);
        }
        frames(2);
    }

    void toMenu() throws InterruptedException {
        press(SELECT);
        // Screen 3 is awaited rather than counted in frames, since the intro can also end on its
        // own; the second SELECT leads on to the main menu, screen 4.
        await(() -> canvas.screen == 3);
        press(SELECT);
        assertEquals(4, canvas.screen);
    }

    void toBoard() throws InterruptedException {
        toMenu();
        press(SELECT);
        assertEquals(9, canvas.screen);
    }

    @Test
    public void introPlaysThenSplashThenMainMenu() throws Exception {
        assertEquals(1, canvas.screen);
        await(() -> canvas.screen == 3);
        assertTrue(canvas.introDone);
        press(SELECT);
        assertEquals(4, canvas.screen);
        assertEquals("Play", canvas.menuLabels[canvas.menuIndex]);
        assertEquals("no last error", canvas.lastError);
    }

    @Test
    public void mainMenuMovesOnTwoByTwoGridAndOpensEachScreen() throws Exception {
        toMenu();
        // The menu is a 2 by 2 grid: RIGHT goes from 0 to 1, DOWN from 1 to 3, LEFT from 3 to 2,
        // UP from 2 to 0, and LEFT from 0 wraps to 3.
        press(RIGHT);
        assertEquals(1, canvas.menuIndex);
        press(DOWN);
        assertEquals(3, canvas.menuIndex);
        press(LEFT);
        assertEquals(2, canvas.menuIndex);
        press(UP);
        assertEquals(0, canvas.menuIndex);
        press(LEFT);
        assertEquals(3, canvas.menuIndex);
        press(SOFT_RIGHT);
        assertEquals(7, canvas.screen);
        // The index survives each trip away and back: UP from 3 opens entry 1, screen 6; DOWN and
        // LEFT from 1 reach entry 2, screen 5; UP from 2 reaches entry 0, the board.
        press(SOFT_LEFT, UP, SELECT);
        assertEquals(6, canvas.screen);
        press(SOFT_LEFT, DOWN, LEFT, SELECT);
        assertEquals(5, canvas.screen);
        press(SOFT_LEFT, UP, SELECT);
        assertEquals(9, canvas.screen);
        press(SOFT_LEFT);
        assertEquals(4, canvas.screen);
    }

    @Test
    public void boardTogglesStepsRunsStopsAndClears() throws Exception {
        toBoard();
        // The cursor starts on cell (10, 10) and RIGHT moves it along the first index, so three
        // toggles make a row of three.
        press(SELECT, RIGHT, SELECT, RIGHT, SELECT);
        assertTrue(canvas.cells[10][10] && canvas.cells[11][10] && canvas.cells[12][10]);
        assertEquals(3, canvas.population);
        // '1' steps once: the row becomes a column at x 11, y 9 to 11, still three cells.
        press('1');
        assertEquals(1, canvas.generation);
        assertTrue(canvas.cells[11][9] && canvas.cells[11][10] && canvas.cells[11][11]);
        assertFalse(canvas.cells[10][10]);
        assertEquals(3, canvas.population);
        press('#');
        // '#' starts the run and a second '#' stops it; generation then stays put over five more
        // frames.
        frames(5);
        press('#');
        int stopped = canvas.generation;
        assertTrue(stopped > 4);
        frames(5);
        assertEquals(stopped, canvas.generation);
        press(CLEAR);
        assertEquals(0, canvas.population);
        assertEquals(0, canvas.generation);
        press(SOFT_LEFT);
        assertEquals(4, canvas.screen);
    }

    @Test
    public void boardMenuRunsItsEntries() throws Exception {
        toBoard();
        // SELECT first toggles a cell, then the right soft key opens the board menu; its second
        // entry steps once and closes the menu.
        press(SELECT, SOFT_RIGHT);
        assertTrue(canvas.menuOpen);
        press(DOWN, SELECT);
        assertFalse(canvas.menuOpen);
        assertEquals(1, canvas.generation);
        press(SOFT_RIGHT, SOFT_LEFT);
        assertFalse(canvas.menuOpen);
        assertEquals(9, canvas.screen);
        press(SOFT_RIGHT, DOWN, DOWN, DOWN, DOWN, SOFT_RIGHT);
        assertEquals(0, canvas.generation);
        press(SOFT_RIGHT, '1');
        assertFalse(canvas.menuOpen);
        assertEquals(1, canvas.generation);
        press(SOFT_RIGHT, UP, UP, UP, SELECT);
        assertEquals(10, canvas.screen);
    }

    @Test
    public void helpFromBoardReturnsToBoard() throws Exception {
        toBoard();
        press('0');
        assertEquals(6, canvas.screen);
        press(SOFT_RIGHT);
        assertEquals(9, canvas.screen);
    }

    boolean[][] stamp() {
        boolean[][] bits = new boolean[16][];
        for (int row = 0; row < 16; row++) {
            // Rows 32 to 47 of patternBits hold the stamp; each row is cloned so later turns
            // cannot alter the copy.
            bits[row] = canvas.patternBits[row + 32].clone();
        }
        return bits;
    }

    @Test
    public void patternBrowserPicksTurnsMirrorsAndStamps() throws Exception {
        toBoard();
        // On the pattern browser LEFT and RIGHT change the pattern and UP and DOWN change the
        // group.
        press('2');
        assertEquals(10, canvas.screen);
        assertEquals("Still lifes", canvas.patternName);
        assertEquals("Loaf", canvas.infoStrings[0]);
        press(RIGHT);
        assertEquals("Boat", canvas.infoStrings[0]);
        press(DOWN, DOWN, LEFT, LEFT, LEFT);
        assertEquals("Spaceships", canvas.patternName);
        assertEquals("Glider", canvas.infoStrings[0]);
        press(UP);
        assertEquals("Oscillators", canvas.patternName);
        press(DOWN, SELECT);
        assertEquals(9, canvas.screen);
        assertTrue(canvas.placing);
        boolean[][] glider = stamp();
        // '1' turns the stamp and '2' turns it back, so the two are inverse.
        press('1');
        boolean[][] turned = stamp();
        assertFalse(java.util.Arrays.deepEquals(glider, turned));
        press('2');
        assertArrayEquals(glider, stamp());
        press('1', '1');
        boolean[][] halfTurn = stamp();
        // Two more quarter turns restore the glider before '5' mirrors it; '5' followed by '8'
        // equals a half turn, and so does '8' followed by '5', which brings the half turn back to
        // the glider.
        press('1', '1', '5');
        boolean[][] mirrored = stamp();
        assertFalse(java.util.Arrays.deepEquals(glider, mirrored));
        press('8');
        assertArrayEquals(halfTurn, stamp());
        press('8', '5');
        assertArrayEquals(glider, stamp());
        // The stamp's top-left lands on cursor plus origin, with stamp rows along the board's
        // first index.
        int x = canvas.cursorX + canvas.originX, y = canvas.cursorY + canvas.originY;
        press(SELECT);
        assertFalse(canvas.placing);
        assertEquals(5, canvas.population);
        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 16; col++) {
                assertEquals(glider[row][col], canvas.cells[row + x][col + y]);
            }
        }
    }

    @Test
    public void slotsLoadBuiltInBoardAndSavedBoard() throws Exception {
        toBoard();
        // '3' opens the slots to load; RIGHT then SELECT loads the built-in board.
        press('3', RIGHT, SELECT);
        assertEquals(9, canvas.screen);
        // The built-in board is 128 bytes, 32 rows of 4; cell (x, y) is bit x % 8 of byte y * 4 +
        // x / 8, e.g. (13, 2) is bit 5 of byte 9, and lands on the board at x + 5, y + 12.
        int[][] data = demo.loadBitmap(128, 1, 0, 0);
        int bits = 0;
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                boolean cell = (data[y * 4 + x / 8][0] & 1 << x % 8) != 0;
                assertEquals(cell, canvas.cells[x + 5][y + 6 + 5 + 1]);
                bits += cell ? 1 : 0;
            }
        }
        assertEquals(bits, canvas.population);
        // One toggled cell at (10, 10) is left on the board, and '4' opens the slots to save, so
        // loadMode is false.
        press(CLEAR, SELECT, '4');
        assertEquals(11, canvas.screen);
        assertFalse(canvas.loadMode);
        press(SELECT, CLEAR);
        assertEquals(0, canvas.population);
        press('3', SELECT);
        assertTrue(canvas.cells[10][10]);
        assertEquals(1, canvas.population);
    }

    @Test
    public void infoPagesSwitchTabsAndScroll() throws Exception {
        toMenu();
        press(RIGHT, SELECT);
        assertEquals(6, canvas.screen);
        String[] help = canvas.textLines;
        assertEquals("[Version 1.0]", help[help.length - 1]);
        assertTrue(help.length > canvas.visibleItems);
        // DOWN is held without a release, so it keeps scrolling over frames; scrollPos then stops
        // at length minus visibleItems.
        frames(1);
        canvas.keyPressed(DOWN);
        await(() -> canvas.scrollPos == help.length - canvas.visibleItems);
        canvas.keyReleased(DOWN);
        frames(2);
        assertEquals(help.length - canvas.visibleItems, canvas.scrollPos);
        // RIGHT moves to the next tab and resets the scroll; the third tab reports trackSize -1,
        // RIGHT from it wraps to tab 0, and two LEFTs from 0 go to 2, then 1.
        press(RIGHT);
        assertEquals(1, canvas.listMode);
        assertEquals(0, canvas.scrollPos);
        assertNotEquals(help[0], canvas.textLines[0]);
        press(RIGHT);
        assertEquals(-1, canvas.trackSize);
        press(RIGHT);
        assertEquals(0, canvas.listMode);
        press(LEFT, LEFT);
        assertEquals(1, canvas.listMode);
        press(SOFT_LEFT);
        assertEquals(4, canvas.screen);
    }

    @Test
    public void settingsAcceptOrGoBack() throws Exception {
        toMenu();
        press(DOWN, SELECT);
        assertEquals(5, canvas.screen);
        // These changes are dropped by the left soft key, so rule, colorScheme and soundOn keep 0,
        // 0 and on.
        press(DOWN, DOWN, SELECT, RIGHT, DOWN, SELECT, RIGHT, DOWN, SELECT, SOFT_LEFT);
        assertEquals(4, canvas.screen);
        assertEquals(0, canvas.rule);
        assertEquals(0, canvas.colorScheme);
        assertTrue(canvas.soundOn);
        press(SELECT, RIGHT, DOWN, DOWN, SELECT, RIGHT, DOWN, SELECT, RIGHT, DOWN, SELECT, SOFT_RIGHT);
        assertEquals(7, canvas.screen);
        assertEquals("Your settings are saved.", canvas.messageText);
        assertEquals(2, canvas.rule);
        assertEquals(1, canvas.colorScheme);
        assertFalse(canvas.soundOn);
        press(SOFT_RIGHT);
        assertEquals(4, canvas.screen);
        press(SELECT);
        assertArrayEquals(new byte[] {2, 1, 1, 0}, canvas.slotOptions);
    }

    @Test
    public void leavingAsksThenSaysGoodbyeAndEnds() throws Exception {
        toMenu();
        // The left soft key on the menu asks with text 26; left soft cancels, right soft confirms
        // and leads to screen 8.
        press(SOFT_LEFT);
        assertEquals(7, canvas.screen);
        assertEquals(demo.getText(26), canvas.messageText);
        press(SOFT_LEFT);
        assertEquals(4, canvas.screen);
        press(SOFT_LEFT, SOFT_RIGHT);
        assertEquals(8, canvas.screen);
        assertTrue(MIDletBridge.getCurrentMIDlet() == demo);
        // Called directly rather than through press, which would wait for frames after the key;
        // the MIDlet has ended once MIDletBridge reports another current MIDlet.
        canvas.keyPressed(SELECT);
        await(() -> MIDletBridge.getCurrentMIDlet() != demo);
    }

    @Test
    public void debugCodeTogglesWhiteScreen() throws Exception {
        toMenu();
        press('*', '4', '1');
        assertFalse(canvas.cheatActive);
        press('*', '4', '2');
        assertTrue(canvas.cheatActive);
        // '0' in debug mode halts painting, at most one more paint in 300 ms, and a second '0'
        // lets it go on.
        canvas.keyPressed('0');
        int painted = canvas.paintCount;
        Thread.sleep(300);
        assertTrue(canvas.paintCount - painted <= 1);
        canvas.keyPressed('0');
        frames(2);
        press('2');
        assertEquals("cleared", canvas.lastError);
        press('*');
        assertFalse(canvas.cheatActive);
        assertEquals(4, canvas.screen);
        // A stamp at the left edge leaves the cursor off the board: a key error there ends debug mode and the keys go on.
        press(SELECT, '2', SELECT, '*', '4', '2');
        assertTrue(canvas.cheatActive);
        for (int i = 0; i < 31; i++) {
            canvas.keyPressed(LEFT);
        }
        press(SELECT, SELECT);
        assertTrue(canvas.lastError.startsWith("java.lang.ArrayIndexOutOfBoundsException"));
        assertFalse(canvas.cheatActive);
        press(SOFT_LEFT);
        assertEquals(4, canvas.screen);
    }

    @Test
    public void wrapTextBreaksAtSpacesAndNewlines() throws Exception {
        int[] widths = canvas.widthTable[1];
        // oneTwo is exactly the width of "one two" in font 1; only a wider line breaks, so it
        // still fits, and one pixel less splits every word.
        int oneTwo = widths['o'] * 2 + widths['n'] + widths['e'] + widths[' '] + widths['t'] + widths['w'];
        assertArrayEquals(new String[] {"one two", "three"}, demo.wrapText("one two three", oneTwo, 1));
        assertArrayEquals(new String[] {"one", "two", "three"}, demo.wrapText("one two three", oneTwo - 1, 1));
        assertArrayEquals(new String[] {"one", "[two]"}, demo.wrapText("one\n[two]", 212, 1));
        assertArrayEquals(new String[] {"a", "wordwiderthanthat", "b"}, demo.wrapText("a wordwiderthanthat b", 30, 1));
        assertArrayEquals(new String[] {""}, demo.wrapText("", 212, 1));
    }

    @Test
    public void drawTextCentredTakesEachGlyphFromTheFontImage() throws Exception {
        List<int[]> clips = new ArrayList<>();
        List<int[]> images = new ArrayList<>();
        Graphics graphics = new Graphics() {
            public void setClip(int x, int y, int width, int height) {
                clips.add(new int[] {x, y, width, height});
            }

            public void drawImage(Image image, int x, int y, int anchor) {
                assertTrue(image == demo.getImage(canvas.fontImages[0]));
                images.add(new int[] {x, y});
            }
        };
        demo.drawTextCentered("Ab", 120, 50, graphics, 0);
        int a = canvas.widthTable[0]['A'], b = canvas.widthTable[0]['b'];
        // The text starts half its width left of 120; each glyph is clipped to its width and a
        // height of 15, and the image is drawn from its x minus the glyph's position and from 50
        // minus its offset.
        int left = 120 - (a + b) / 2;
        assertArrayEquals(new int[] {left, 50, a, 15}, clips.get(0));
        assertArrayEquals(new int[] {left + a, 50, b, 15}, clips.get(1));
        assertArrayEquals(new int[] {left + a - canvas.positionTable[0]['b'], 50 - canvas.offsetTable[0]['b']}, images.get(1));
    }

    // Steps the board once through the game and returns the new cells.
    boolean[][] step() throws InterruptedException {
        int generation = canvas.generation;
        // Like press, the key goes in just after a frame; waiting for the generation and one more
        // frame lets the step finish before the cells are copied.
        frames(1);
        canvas.keyPressed('1');
        await(() -> canvas.generation == generation + 1);
        frames(1);
        boolean[][] cells = new boolean[80][];
        for (int x = 0; x < 80; x++) {
            cells[x] = canvas.cells[x].clone();
        }
        return cells;
    }

    // The cells as a set of offsets from their top-left live cell, to compare shapes that moved.
    static List<Integer> shape(boolean[][] cells) {
        List<Integer> shape = new ArrayList<>();
        int first = -1;
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 80; x++) {
                if (cells[x][y]) {
                    // y * 100 + x is unique for x below 80, so offsets from the first cell
                    // identify the shape wherever it sits; e.g. cells (5, 2), (6, 2) and (5, 3)
                    // give 0, 1 and 100.
                    first = first < 0 ? y * 100 + x : first;
                    shape.add(y * 100 + x - first);
                }
            }
        }
        return shape;
    }

    @Test
    public void shippedPatternsMatchTheirInfo() throws Exception {
        // Text 22 lists six pattern groups separated by ';', matched by the six set numbers below.
        String[] groups = demo.getText(22).split(";");
        assertEquals(6, groups.length);
        toBoard();
        int[] sets = {3, 4, 5, 6, 7, 9};
        for (int set : sets) {
            for (int index = 0; index < 5; index++) {
                String[] info = demo.loadPatternInfo(set, 32, 240, 0, index);
                for (String field : info) {
                    assertFalse(field.isEmpty());
                }
                int[][] data = demo.loadBitmap(32, 1, set, index);
                press(CLEAR);
                for (int y = 0; y < 16; y++) {
                    for (int x = 0; x < 16; x++) {
                        // Each pattern is 32 bytes, 16 rows of 2; cell (x, y) is bit x % 8 of byte
                        // y * 2 + x / 8, placed 15 cells in on both axes.
                        canvas.cells[x + 15][y + 15] = (data[y * 2 + x / 8][0] & 1 << x % 8) != 0;
                    }
                }
                List<Integer> start = shape(canvas.cells);
                assertFalse(info[0], start.isEmpty());
                // A period of "-" skips the check; otherwise the shape after that many steps must
                // equal the start up to a shift, which covers patterns that move.
                if (!info[2].equals("-")) {
                    int period = Integer.parseInt(info[2]);
                    boolean[][] cells = null;
                    for (int i = 0; i < period; i++) {
                        cells = step();
                    }
                    assertEquals(info[0], start, shape(cells));
                }
            }
        }
    }

    void assertRule(int rule, String birth, String survive) throws Exception {
        toMenu();
        press(DOWN, SELECT);
        for (int i = 0; i < rule; i++) {
            press(DOWN);
        }
        // SELECT takes the rule, the first right soft key accepts, the second leaves the message,
        // and UP goes from Settings at entry 2 back to Play.
        press(SELECT, SOFT_RIGHT, SOFT_RIGHT, UP, SELECT);
        assertEquals(9, canvas.screen);
        // Seeding with the rule makes the soup repeatable, about a third of a 25 by 35 block
        // alive.
        Random random = new Random(rule);
        for (int x = 10; x < 35; x++) {
            for (int y = 10; y < 45; y++) {
                canvas.cells[x][y] = random.nextInt(3) == 0;
            }
        }
        boolean[][] old = step();
        for (int round = 0; round < 3; round++) {
            boolean[][] next = step();
            // Only interior cells are checked, so every neighbour index stays within 0 to 79.
            for (int x = 1; x < 79; x++) {
                for (int y = 1; y < 79; y++) {
                    int n = 0;
                    for (int dx = -1; dx <= 1; dx++) {
                        for (int dy = -1; dy <= 1; dy++) {
                            n += (dx != 0 || dy != 0) && old[x + dx][y + dy] ? 1 : 0;
                        }
                    }
                    // The neighbour count is looked up as a digit in the survive string for a live
                    // cell and in the birth string otherwise; e.g. under rule 0 a dead cell with 3
                    // neighbours is born.
                    boolean expected = (old[x][y] ? survive : birth).indexOf((char) ('0' + n)) >= 0;
                    assertEquals("cell " + x + "," + y, expected, next[x][y]);
                }
            }
            old = next;
        }
    }

    @Test
    public void rule0IsB3S23() throws Exception {
        assertRule(0, "3", "23");
    }

    @Test
    public void rule1IsB36S23() throws Exception {
        assertRule(1, "36", "23");
    }

    @Test
    public void rule2IsB37S1234() throws Exception {
        assertRule(2, "37", "1234");
    }
}
