/*
 * Runs a game built around a cellular automaton on a full-screen 240 x 320 MIDP canvas. A thread
 * started by attach loops through run(): it advances the state of the current screen, repaints
 * synchronously, then sleeps for the rest of a 66 ms frame. paint draws the same state, and
 * keyPressed and keyReleased change it from input. The int screen picks the behaviour in all of
 * these methods, and setScreen is the only method that assigns it, after resetting that screen's
 * fields. The board lives in two 80 x 80 boolean grids stepped by one of three neighbour rules.
 * Patterns come from demo bitmaps or from six packed save slots.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Implements Runnable so that attach can start it on its own thread. That thread and the
 * platform's key and paint callbacks read and write the same fields, including loop counters such
 * as row and col, and no method here is synchronized.
 */
public final class LifeCanvas extends Canvas implements Runnable {
    /**
     * Supplies text, images, sprites, sound and random numbers, and is set by attach. Before
     * attach runs, any call through it throws, and the catch blocks in setScreen and paint absorb
     * the exception.
     */
    Life4MobileDemo demo;
    /**
     * Current screen id. Ids in use: -2 exit, 0 start, 1 intro, 3 splash, 4 icon menu, 5 settings,
     * 6 info tabs, 7 message, 8 closing screen, 9 board, 10 pattern picker, 11 load/save slots.
     */
    int screen;
    /**
     * Incremented by paint, not by run, so intro timing and every blink (paintCount % 4 or % 5)
     * count real paints. It stops while the white debug view is shown, because paint returns
     * before the increment.
     */
    int paintCount = 0;
    /**
     * -1 means no seed has been drawn yet. attach replaces the seed only in that case, so a second
     * attach keeps the first seed.
     */
    long randomSeed = -1L;
    int[] fontImages = {13, 8};
    int[][] widthTable = {{5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 4, 5, 3,
            5, 9, 5, 8, 9, 3, 5, 5, 6, 7, 4, 4, 4, 7, 8, 5, 7, 6, 8, 7, 8, 7, 8, 7, 4, 4, 6, 7, 7, 6, 11, 9, 8, 9, 9, 7,
            8, 10, 9, 4, 7, 8, 7, 11, 9, 9, 8, 10, 8, 7, 9, 8, 9, 13, 9, 9, 8, 5, 5, 5, 5, 8, 5, 8, 7, 7, 8, 8, 5, 7, 8,
            4, 5, 7, 4, 11, 7, 8, 7, 8, 5, 6, 5, 8, 7, 11, 7, 7, 7, 5, 5, 5, 5, 13, 5, 5, 5, 5, 5, 9, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 13, 5, 5, 5, 5, 3, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 5, 9, 5, 5, 8, 5, 5, 5, 5, 7, 5, 5, 5, 5, 5, 5, 5, 5, 5, 10,
            5, 5, 10, 5, 5, 5, 8, 5, 8, 5, 5, 7, 8, 8, 8, 5, 8, 5, 5, 8, 8, 8, 8, 5, 3, 4, 5, 5, 5, 6, 8, 8, 8, 5, 9, 5,
            5, 8, 8, 8, 8, 5, 5},
            {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 5, 6, 6,
            10, 5, 11, 10, 4, 6, 6, 7, 9, 6, 6, 6, 7, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 6, 4, 9, 9, 9, 7, 13, 11, 10, 10,
            10, 9, 9, 11, 11, 4, 9, 10, 9, 12, 11, 11, 9, 11, 10, 8, 10, 11, 10, 14, 10, 10, 9, 5, 5, 5, 5, 9, 5, 9, 9,
            9, 9, 9, 7, 9, 9, 5, 6, 9, 4, 14, 9, 10, 9, 9, 7, 7, 6, 9, 8, 14, 8, 8, 9, 5, 5, 5, 5, 13, 5, 5, 5, 5, 5, 9,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 14, 5, 5, 5, 5, 6, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 7, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 7, 5, 10, 5, 5, 11, 5, 5, 5, 5, 8, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 11, 5, 5, 11, 5, 5, 5, 11, 5, 11, 5, 5, 9, 9, 9, 9, 5, 9, 5, 5, 9, 9, 10, 9, 5, 4, 4, 5,
            5, 5, 7, 9, 9, 9, 5, 10, 5, 5, 8, 8, 8, 9, 5, 5}};
    int[][] offsetTable = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15,
            15, 15, 15, 15, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 45, 45, 45, 45, 45, 45, 45, 0,
            45, 0, 45, 0, 45, 45, 45, 45, 45, 45, 45, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60,
            60, 60, 75, 0, 0, 0, 0, 75, 0, 0, 0, 0, 0, 75, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 75, 0, 0, 0, 0, 75, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 75, 75, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 75, 0, 75, 0, 0, 75, 0, 0, 0, 0, 75, 0, 0, 0, 0, 0, 0, 0, 0, 0, 75, 0, 0, 75, 0, 0, 0, 75, 0, 75, 0,
            0, 75, 90, 90, 90, 0, 90, 0, 0, 90, 90, 90, 90, 0, 90, 90, 0, 0, 0, 90, 90, 90, 90, 0, 90, 0, 0, 90, 90,
            105, 105, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 46, 46,
            46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 46, 69, 69, 69, 69, 69, 69, 69, 69, 69, 69, 69, 69, 92, 92, 92, 0,
            92, 0, 92, 0, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 92, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115,
            115, 115, 115, 115, 138, 0, 0, 0, 0, 138, 0, 0, 0, 0, 0, 138, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 138, 0, 0, 0, 0, 138, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 138, 138, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 138, 0, 138, 0, 0, 138, 0, 0, 0, 0, 138, 0, 0, 0, 0, 0, 0, 0, 0, 0, 138, 0, 0,
            138, 0, 0, 0, 161, 0, 161, 0, 0, 161, 161, 161, 161, 0, 161, 0, 0, 161, 161, 161, 161, 0, 161, 161, 0, 0, 0,
            161, 161, 184, 184, 0, 184, 0, 0, 184, 184, 184, 184, 0, 0}};
    int[][] positionTable = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 9, 14,
            17, 22, 0, 31, 39, 48, 51, 56, 61, 67, 74, 78, 82, 86, 93, 101, 106, 113, 119, 0, 7, 15, 22, 30, 37, 41, 45,
            51, 58, 65, 71, 82, 91, 99, 108, 117, 0, 8, 18, 27, 31, 38, 46, 53, 64, 73, 82, 90, 100, 108, 115, 0, 8, 17,
            30, 39, 48, 56, 0, 61, 0, 66, 0, 74, 82, 89, 96, 104, 112, 117, 0, 8, 12, 17, 24, 28, 39, 46, 54, 61, 69,
            74, 80, 85, 93, 100, 111, 118, 0, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 29, 0, 0, 0, 0, 42, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 45, 50, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 55, 0, 61, 0, 0, 70, 0, 0, 0, 0, 78, 0, 0, 0, 0, 0, 0, 0, 0, 0, 85, 0, 0, 95, 0,
            0, 0, 105, 0, 113, 0, 0, 121, 0, 8, 16, 0, 24, 0, 0, 32, 40, 48, 56, 0, 64, 67, 0, 0, 0, 71, 77, 85, 93, 0,
            101, 0, 0, 110, 118, 0, 8, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 8, 13, 19,
            25, 0, 35, 46, 56, 60, 66, 72, 79, 88, 94, 100, 106, 113, 0, 9, 18, 27, 36, 45, 54, 63, 72, 81, 87, 91, 100,
            109, 118, 0, 13, 24, 34, 44, 54, 63, 72, 83, 94, 98, 107, 117, 0, 12, 23, 34, 43, 54, 64, 72, 82, 93, 103,
            117, 0, 10, 19, 0, 24, 0, 29, 0, 38, 47, 56, 65, 74, 83, 90, 99, 108, 113, 119, 0, 4, 18, 27, 37, 46, 55,
            62, 69, 75, 84, 92, 106, 114, 0, 0, 0, 0, 0, 9, 0, 0, 0, 0, 0, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 31, 0, 0, 0, 0, 45, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 51, 58, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 64, 0, 71, 0, 0, 81, 0, 0, 0, 0, 92, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 111, 0,
            0, 0, 0, 0, 11, 0, 0, 22, 31, 40, 49, 0, 58, 0, 0, 67, 76, 85, 95, 0, 104, 108, 0, 0, 0, 112, 119, 0, 9, 0,
            18, 0, 0, 28, 36, 44, 52, 0, 0}};
    /**
     * Line heights in pixels, indexed by the font number passed as the last argument of drawText
     * and drawTextCentered. Font 1 rows are 23 px high, which is why list sizes divide by
     * lineHeights[1].
     */
    int[] lineHeights = {15, 23};
    int tick = 0;
    /**
     * Neighbour rule used when run steps the board: 0, 1 or 2. It is copied from slotOptions[0]
     * when settings are applied. Any other value writes nothing into nextCells for that step.
     */
    byte rule = 0;
    String[] infoLines = new String[4];
    int menuOffset = 10;
    int scrollPos = 0;
    int colIndex = 5;
    /**
     * Cursor column, whose meaning depends on the mode. On the board it is an absolute index into
     * cells, kept within originX to originX + gridWidth - 1. While placing it is relative to the
     * window and may reach -15. On screen 11 it picks a slot column from 0 to 2.
     */
    int cursorX = 5;
    int tileSet = 0;
    int slotSelect = 0;
    int menuItem = 0;
    boolean startPending = false;
    int thumbLength = 9;
    /**
     * Cursor row, with the same three meanings as cursorX. On screen 11 it picks slot row 0 or 1.
     */
    int cursorY = 5;
    /**
     * Chooses what confirming on screen 11 does: true copies the chosen slot into the board, false
     * writes the board into the slot. The board keys '3' and '4' set it to true and false.
     */
    boolean loadMode = true;
    int drawX = 0;
    /**
     * Intro frame index from 0 to 3. paint uses it to pick a 128 px-wide frame of sprite 12.
     */
    int slideStep = 0;
    int countAlive = 0;
    int population = 0;
    int drawIndex = 0;
    int slotIndex = 0;
    int optionIndex = 0;
    /**
     * When true, the next board frame in run sets every cell false. It starts true, so the first
     * visit to the board begins empty.
     */
    boolean needsClear = true;
    int selectedPattern = 0;
    /**
     * Asks run to compute one generation. It stays true across frames only while autoRun is on.
     */
    boolean stepRequested = true;
    int listHeight = 100;
    int patternCount = 0;
    int patternIndex = 0;
    boolean hintsOn = true;
    /**
     * Scratch holder for demo.loadBitmap results. It is replaced on every load, so it is read only
     * right after each call.
     */
    int[][] tileData = new int[32][1];
    String[] textLines = {"This is a test"};
    /**
     * Bit-packed copy of the whole 80 x 80 board. Each value of the second index owns 10 bytes,
     * and the first index selects bit row % 8 of byte row / 8, so 800 of the 1000 bytes are used.
     */
    byte[] boardBuffer = new byte[1000];
    /**
     * When on, run leaves stepRequested set, so the board advances every frame. run turns it off
     * when the population reaches zero.
     */
    boolean autoRun = true;
    /**
     * When on, run adds random live cells whenever the population equals the previous frame's.
     * setScreen(9) turns it off.
     */
    boolean autoFill = true;
    /**
     * Settings text per group: slotLabels[group][option], with slotCounts[group] valid options.
     * slotNames holds the group titles and slotSprites the tab icon frames. Screen 6 reuses
     * slotNames and slotSprites for its three tabs.
     */
    String[][] slotLabels = new String[4][4];
    byte[] slotCounts = new byte[4];
    /**
     * Y of the first text row on screens 6 and 7. The scrollbar starts at the same y.
     */
    int listTop = 69;
    /**
     * Frames of the 30 px soft-key indicators drawn in the bottom corners. On the board, run sets
     * the right one to 3 unless the menu is open or a pattern is being placed, in which case it
     * uses 1.
     */
    int leftIndicatorFrame = 0;
    int animFrame = 0;
    long[] counters = {1L, 1L, 1L, 1L, 1L, 1L, 1L, 1L, 1L, 1L};
    /**
     * Live board, indexed [x][y]: paint draws cells[originX + i][originY + j] at window column i,
     * row j. Only indices 1 to gridWidth + 10 and 1 to gridHeight + 10 are stepped, so index 0
     * never changes and no neighbour read goes below 0. With 34 x 45 the highest index read is 56,
     * inside 80.
     */
    boolean[][] cells = new boolean[80][80];
    /**
     * Lets setScreen(9) copy the built-in patterns into slots 1 to 5 on the first visit only, so
     * later visits keep what was saved.
     */
    boolean needsInit = true;
    int[] slotSprites = new int[4];
    /**
     * Tells run, on screen 10, to rebuild the pattern name, the five previews and the info text.
     * Every key on screen 10 sets it.
     */
    boolean patternDirty = true;
    /**
     * While the seven-entry board menu is open, keys move menuItem instead of the cell cursor.
     */
    boolean menuOpen = false;
    int introCount = 0;
    int row = 0;
    /**
     * Target of each generation step. It also serves as 16 x 16 scratch space when the placed
     * pattern is rotated or mirrored.
     */
    boolean[][] nextCells = new boolean[80][80];
    /**
     * Visible board width in cells. setScreen(9) sets 34 x 45, and at 7 px per cell that fills 238
     * x 315 px of the 240 x 320 screen.
     */
    int gridWidth = 5;
    int rightIndicatorFrame = 1;
    int col = 5;
    String[] saveNames = {"NONAME", "NONAME", "NONAME", "NONAME", "NONAME", "NONAME", "NONAME", "NONAME", "NONAME", "NONAME"};
    int modeCount = 3;
    int generation = 0;
    /**
     * Offset of the visible window inside cells. A value of 5 leaves five cells of margin before
     * the window, and the step loop also computes those margin cells.
     */
    int originX = 5;
    int trackSize = 0;
    int gridHeight = 5;
    /**
     * True while a picked pattern follows the cursor on the board, before it is stamped.
     */
    boolean placing = false;
    /**
     * Colour scheme: 0 draws a white background, 1 and 2 draw black. Scheme 2 uses a different
     * live-cell frame from 1.
     */
    byte colorScheme = 0;
    /**
     * Highlighted option in the current settings group. Key -5 commits it into slotOptions.
     */
    byte slotCursor = 0;
    String[] slotNames = new String[4];
    int menuIndex = 0;
    int originY = 5;
    /**
     * Scroll position of the pattern picker. It can go negative, so run folds it back into range
     * with % and a correction.
     */
    int patternOffset = 0;
    boolean boardChanged = false;
    boolean listDirty = true;
    /**
     * Population from the previous board frame, compared by the auto-fill check.
     */
    int lastPopulation = 5;
    int digitPos = 0;
    /**
     * Direction of the picker slide: true eases a positive slideX down to 0, false eases a
     * negative one up to 0.
     */
    boolean scrollForward = true;
    int thumbX = 0;
    /**
     * Scrollbar geometry in 4 px units: the track length above the thumb. thumbLength is the thumb
     * and trackSize the whole track, with -1 meaning no bar.
     */
    int scrollOffset;
    boolean listLoading;
    /**
     * Screens 6 and 7 go to acceptScreen on key -7 and to returnScreen on key -6. Callers set both
     * before opening those screens.
     */
    int returnScreen;
    int acceptScreen;
    int neighborCount;
    /**
     * needsLoad, needsSave and orPending ask the next board frame in run to copy boardBuffer into
     * cells, pack cells into boardBuffer, or OR boardBuffer into cells. Each flag is cleared once
     * its copy is done.
     */
    boolean needsLoad;
    /**
     * Five 16 x 16 previews laid side by side along the first axis: preview k lives at [16k +
     * x][y]. Preview 2, at offset 32, is the centred one and the one stamped onto the board.
     */
    boolean[][] patternBits;
    int thumbY;
    /**
     * Six save slots of 400 bytes each. Cell (x, y) is bit x % 8 of byte y * 5 + x / 8, so a slot
     * holds 40 columns by up to 80 rows. Screen 11 shows the slots in a 3 x 2 grid with index
     * cursorY * 3 + cursorX. Slot 0 starts empty; slots 1 to 5 receive the built-in patterns.
     */
    byte[][] patternStore;
    String patternName;
    boolean needsSave;
    /**
     * Tab on screen 6: 0 and 1 show wrapped text, 2 shows a picture. Left and right keys wrap it
     * over modeCount tabs.
     */
    int listMode;
    /**
     * Draft settings. setScreen(5) copies them from the live fields, and key -7 copies them back,
     * so leaving with -6 drops any edits.
     */
    byte[] slotOptions;
    int visibleItems;
    boolean soundOn;
    String[] infoStrings;
    /**
     * Horizontal shift of the picker previews in px. A move sets it to ±116, one preview pitch,
     * and run eases it back to 0.
     */
    int slideX;
    int tileRow;
    int digitWidth;
    boolean orPending;
    /**
     * Line step per frame while a key is held on screens 6 and 7. keyPressed sets it to ±1 and
     * keyReleased sets it to 0.
     */
    int scrollDir;
    /**
     * False while the intro builds up and holds. Once true, the intro frames run backward to -1
     * and the splash screen follows.
     */
    boolean introDone;
    int iconIndex;
    String messageText;
    String[] menuLabels;
    String lastError;
    /**
     * Debug mode, entered by typing the keys in cheatCode in order. While it is on, '0' toggles
     * showDebug, which makes paint only fill the screen white.
     */
    boolean cheatActive;
    boolean showDebug;
    byte[] cheatCode;
    /**
     * Number of cheatCode keys matched so far.
     */
    byte cheatPos;

    /**
     * Sets the remaining defaults. Nothing here touches demo, so the canvas can be built before
     * attach.
     */
    public LifeCanvas() {
        scrollOffset = 18;
        listLoading = true;
        returnScreen = 0;
        acceptScreen = 0;
        neighborCount = 5;
        needsLoad = false;
        patternBits = new boolean[80][16];
        thumbY = 0;
        patternStore = new byte[6][400];
        patternName = "";
        needsSave = false;
        listMode = 0;
        slotOptions = new byte[4];
        visibleItems = 100;
        soundOn = true;
        infoStrings = new String[2];
        slideX = 5;
        tileRow = 5;
        digitWidth = 11;
        orPending = false;
        scrollDir = 0;
        introDone = false;
        iconIndex = 0;
        messageText = "";
        menuLabels = new String[4];
        lastError = "no last error";
        cheatActive = false;
        showDebug = false;
        cheatCode = new byte[]{'*', '4', '2'};
        cheatPos = 0;
        // Labels for screen ids 0 to 11 in id order, held only in this local array.
        String[] screenNames = {"EMPTY", "small_intro", "LOAD_BLUE_STANRES", "splash", "IconMenu", "SETTINGS", "INFO_DUAL_TEXT",
                "IconMessage", "extro", "LIFE", "LIFE_PATTERNSELECT", "LIFE_LOADSAVE"};
    }

    /**
     * Binds the demo, switches to full screen, draws a seed only once, selects screen 0 and starts
     * the thread that runs run() without end. On its first pass, run turns screen 0 into the
     * intro.
     */
    public final void attach(Life4MobileDemo life4mobiledemo) {
        demo = life4mobiledemo;
        setFullScreenMode(true);
        if (randomSeed == -1L) {
            randomSeed = demo.random.nextLong();
        }
        setScreen(0);
        new Thread(this).start();
    }

    /**
     * Runs the setup for screenId, then stores the id in screen. It then drops the first 26 cached
     * images and requests garbage collection, so the new screen loads its own images again. Any
     * exception is caught and printed; if it happens before the assignment, screen keeps its old
     * value.
     */
    public final void setScreen(int screenId) {
        try {
            switch (screenId) {
            // Asks demo to exit; screen is still set to -2, which run, paint and keyPressed fall
            // through without action.
            case -2:
                demo.exit();
                break;
            case 1:
                // Number of hold steps at the last intro frame before run starts playing the intro
                // backward.
                introCount = 10;
                break;
            case 3:
                startPending = false;
                break;
            case 4:
                rightIndicatorFrame = 1;
                // menuLabels[i] is the caption drawn under tile i while menuIndex is i.
                menuLabels[0] = demo.getText(10);
                menuLabels[1] = demo.getText(2);
                menuLabels[2] = demo.getText(0);
                menuLabels[3] = demo.getText(9);
                break;
            // Four groups in this order: rule (3 options), colour scheme (3), sound (2), hints
            // (2). The draft slotOptions are then loaded from the live fields.
            case 5:
                slotCounts[0] = 3;
                slotNames[0] = demo.getText(19);
                slotSprites[0] = 0;
                slotLabels[0][0] = demo.getText(13);
                slotLabels[0][1] = demo.getText(24);
                slotLabels[0][2] = demo.getText(1);
                slotCounts[1] = 3;
                slotSprites[1] = 1;
                slotNames[1] = demo.getText(8);
                slotLabels[1][0] = demo.getText(23);
                slotLabels[1][1] = demo.getText(16);
                slotLabels[1][2] = demo.getText(12);
                slotCounts[2] = 2;
                slotSprites[2] = 2;
                slotNames[2] = demo.getText(21);
                slotLabels[2][0] = demo.getText(25);
                slotLabels[2][1] = demo.getText(3);
                slotCounts[3] = 2;
                slotSprites[3] = 3;
                slotNames[3] = demo.getText(20);
                slotLabels[3][0] = demo.getText(25);
                slotLabels[3][1] = demo.getText(3);
                slotOptions[0] = rule;
                slotOptions[1] = colorScheme;
                slotOptions[2] = (byte) (soundOn ? 0 : 1);
                slotOptions[3] = (byte) (hintsOn ? 0 : 1);
                break;
            case 6:
                // The text starts empty; because listLoading is set, run fills textLines for tab
                // listMode on its next frame.
                textLines = demo.wrapText("", 212, 1);
                slotNames[0] = demo.getText(15);
                slotSprites[0] = 4;
                slotNames[1] = demo.getText(4);
                slotSprites[1] = 5;
                slotNames[2] = demo.getText(6);
                slotSprites[2] = 1;
                scrollPos = 0;
                listTop = 57;
                // With listTop 57: listHeight = 320 - 57 - 39 = 224 and visibleItems = 224 / 23 =
                // 9.
                listHeight = 320 - listTop - 39;
                visibleItems = listHeight / lineHeights[1];
                listLoading = true;
                listDirty = true;
                break;
            case 7:
                textLines = demo.wrapText(messageText, 212, 1);
                scrollPos = 0;
                listTop = 77;
                listHeight = 320 - listTop - 39;
                visibleItems = listHeight / lineHeights[1];
                // A bar is shown only when the text is longer than the visible lines. Otherwise
                // trackSize -1 makes paint centre the lines and skip the bar.
                if (textLines.length > visibleItems) {
                    scrollDir = 0;
                    // The track is (listHeight - 12) / 4 units of 4 px.
                    trackSize = (listHeight - 12) / 4;
                    // The scrollbar is measured in 4 px units, with two 6 px end caps taking the
                    // 12 px. With listTop 77: listHeight = 204, visibleItems = 204 / 23 = 8 and
                    // trackSize = 192 / 4 = 48. For 20 lines at scrollPos 0, the step size is
                    // 100*48/20 = 240, so scrollOffset = 48 - 12*240/100 = 48 - 28 = 20 and
                    // thumbLength = 28.
                    scrollOffset = trackSize - (textLines.length - visibleItems - scrollPos) * (100 * trackSize / textLines.length) / 100;
                    thumbLength = trackSize - scrollOffset;
                } else {
                    trackSize = -1;
                }
                break;
            // Runs on every entry to the board, including returns from the picker and the slot
            // screen. It resets the generation and population counters, puts the cursor at cell
            // (10, 10), and stops running and auto-fill; cells itself is kept.
            case 9:
                gridWidth = 34;
                gridHeight = 45;
                population = 0;
                generation = 0;
                cursorX = 10;
                cursorY = 10;
                autoFill = false;
                autoRun = false;
                stepRequested = false;
                if (needsInit) {
                    // Fill the five stored slots with the built-in patterns
                    for (slotIndex = 1; slotIndex < 6; slotIndex++) {
                        // Each built-in pattern arrives as 128 ints, four per row, and only the
                        // low byte of each is kept. With gridHeight 45 the 32 rows land on slot
                        // rows 6 to 37, bytes 0 to 3 (columns 0 to 31). gridHeight must already be
                        // 45 here, which is why it is assigned above.
                        tileData = demo.loadBitmap(128, 1, 0, slotIndex - 1);
                        for (col = 0; col < 32; col++) {
                            patternStore[slotIndex][((gridHeight - 32) / 2 + col) * 5] = (byte) tileData[col * 4][0];
                            patternStore[slotIndex][((gridHeight - 32) / 2 + col) * 5 + 1] = (byte) tileData[col * 4 + 1][0];
                            patternStore[slotIndex][((gridHeight - 32) / 2 + col) * 5 + 2] = (byte) tileData[col * 4 + 2][0];
                            patternStore[slotIndex][((gridHeight - 32) / 2 + col) * 5 + 3] = (byte) tileData[col * 4 + 3][0];
                        }
                    }
                    needsInit = false;
                }
                break;
            case 10:
                autoFill = false;
                autoRun = false;
                stepRequested = false;
                patternDirty = true;
                rightIndicatorFrame = 1;
                break;
            case 11:
                cursorX = 0;
                cursorY = 0;
                rightIndicatorFrame = 1;
                break;
            default:
                break;
            }
            screen = screenId;
            for (int i = 0; i < 26; i++) {
                demo.imageCache[i] = null;
            }
            System.gc();
        } catch (Exception exception) {
            System.out.println("Problem in INIT ");
        }
    }

    /**
     * Game loop on the thread started by attach; it never returns. Each pass updates the current
     * screen, repaints and waits for the paint to finish, then sleeps to fill about 66 ms.
     */
    public final void run() {
        for (;;) {
            long startTime = System.currentTimeMillis();
            long sleepTime = 0L;
            switch (screen) {
            case 0:
                // Screen 0 only hands over to the intro on the first frame.
                setScreen(1);
                break;
            case 1:
                // Advances on every fourth paint. slideStep counts up from 0; each time it reaches
                // 4 it is pulled back to 3 and introCount drops, so with introCount 10 the last
                // frame is held for ten updates. Then introDone flips, slideStep counts down, and
                // at -1 the splash screen takes over.
                if (paintCount % 4 == 3) {
                    if (!introDone) {
                        slideStep++;
                        if (soundOn && slideStep == 1) {
                            demo.playSound(10);
                        }
                    } else {
                        slideStep--;
                    }
                    if (slideStep == 4) {
                        slideStep = 3;
                        introCount--;
                        if (introCount == 0) {
                            introDone = true;
                        }
                    }
                    if (slideStep == -1) {
                        slideStep = 0;
                        setScreen(3);
                    }
                }
                break;
            case 3:
                // A key on screen 3 only sets startPending; the switch to the menu happens here,
                // on the loop thread.
                if (startPending) {
                    if (soundOn) {
                        demo.stopSound();
                    }
                    setScreen(4);
                }
                break;
            case 4:
                tick++;
                break;
            case 5:
                tick++;
                break;
            case 6:
                // Moves one line per frame while a key is held, but only if the window stays
                // inside the text (scrollPos >= 0 and scrollPos + visibleItems <=
                // textLines.length).
                if (scrollDir != 0) {
                    if (scrollPos + scrollDir >= 0 && scrollPos + visibleItems + scrollDir <= textLines.length) {
                        scrollPos += scrollDir;
                    }
                    listDirty = true;
                }
                if (listLoading) {
                    // Rebuilds the text after a tab change: a tab text, then a bracketed second
                    // paragraph, wrapped to 212 px. Tab 2 keeps the previous lines, since paint
                    // shows a picture there.
                    switch (listMode) {
                    case 0:
                        textLines = demo.wrapText(demo.getText(7) + "\n[" + demo.getText(14) + "1.0" + "]", 212, 1);
                        break;
                    case 1:
                        textLines = demo.wrapText(demo.getText(5) + "\n[" + demo.getText(14) + "1.0" + "]", 212, 1);
                        break;
                    default:
                        break;
                    }
                }
                listLoading = false;
                // Recomputes the bar only after a change. Example with listHeight 224, so
                // trackSize 53: 20 lines at scrollPos 0 give 100 * 53 / 20 = 265, then
                // scrollOffset = 53 - 11 * 265 / 100 = 53 - 29 = 24, and thumbLength is 29. Text
                // shorter than visibleItems yields a result above trackSize, which is clamped,
                // leaving thumbLength 0.
                if (listDirty) {
                    scrollOffset = 0;
                    trackSize = (listHeight - 12) / 4;
                    switch (listMode) {
                    case 0:
                    case 1:
                        scrollOffset = trackSize - (textLines.length - visibleItems - scrollPos) * (100 * trackSize / textLines.length) / 100;
                        if (scrollOffset > trackSize) {
                            scrollOffset = trackSize;
                        }
                        break;
                    case 2:
                        // Picture tab: the -1 values make paint skip the bar.
                        scrollOffset = -1;
                        trackSize = -1;
                        break;
                    default:
                        break;
                    }
                    thumbLength = trackSize - scrollOffset;
                    listDirty = false;
                }
                tick++;
                break;
            case 7:
                // A move past either end also clears scrollDir, so the message stops scrolling
                // even while the key is still held.
                if (scrollDir != 0) {
                    if (scrollPos + scrollDir >= 0 && textLines.length >= scrollPos + visibleItems + scrollDir) {
                        scrollOffset = 0;
                        scrollPos += scrollDir;
                        trackSize = (listHeight - 12) / 4;
                        scrollOffset = trackSize - (textLines.length - visibleItems - scrollPos) * (100 * trackSize / textLines.length) / 100;
                        thumbLength = trackSize - scrollOffset;
                    } else {
                        scrollDir = 0;
                    }
                }
                tick++;
                break;
            case 8:
                tick++;
                break;
            case 9:
                // The board frame works in a fixed order: clear, step, pack, unpack, OR, recount,
                // auto-fill. A clear and a step in the same frame therefore step an empty board.
                if (needsClear) {
                    for (row = 0; row < 80; row++) {
                        for (col = 0; col < 80; col++) {
                            cells[row][col] = false;
                        }
                    }
                    needsClear = false;
                }
                if (stepRequested) {
                    generation++;
                    // Neighbour sums read only cells and results go to nextCells, so every cell of
                    // a generation sees the previous one. Entries of nextCells outside the stepped
                    // range keep whatever they last held.
                    for (row = 1; row <= gridWidth + 10; row++) {
                        for (col = 1; col <= gridHeight + 10; col++) {
                            neighborCount = (cells[row - 1][col - 1] ? 1 : 0) + (cells[row][col - 1] ? 1 : 0) + (cells[row + 1][col - 1] ? 1 : 0)
                                    + (cells[row - 1][col] ? 1 : 0) + (cells[row + 1][col] ? 1 : 0)
                                    + (cells[row - 1][col + 1] ? 1 : 0) + (cells[row][col + 1] ? 1 : 0)
                                    + (cells[row + 1][col + 1] ? 1 : 0);
                            switch (rule) {
                            // Rule 0 is the standard Life rule B3/S23: born on exactly 3
                            // neighbours, survives on 2 or 3, otherwise dead.
                            case 0:
                                if (neighborCount < 2) {
                                    nextCells[row][col] = false;
                                } else if (neighborCount > 3) {
                                    nextCells[row][col] = false;
                                } else if (neighborCount == 3) {
                                    nextCells[row][col] = true;
                                } else {
                                    nextCells[row][col] = cells[row][col];
                                }
                                break;
                            // Rule 2: 0, 5, 6 or 8 neighbours give a dead cell; 3 gives a live
                            // one; 1, 2 or 4 keep the state; 7 flips it, so a dead cell is born
                            // and a live one dies.
                            case 2:
                                if (neighborCount == 0) {
                                    nextCells[row][col] = false;
                                } else if (neighborCount == 3) {
                                    nextCells[row][col] = true;
                                } else if (neighborCount < 5) {
                                    nextCells[row][col] = cells[row][col];
                                } else if (neighborCount == 7) {
                                    nextCells[row][col] = !cells[row][col];
                                } else {
                                    nextCells[row][col] = false;
                                }
                                break;
                            // Rule 1 is rule 0 plus birth on 6: with 6 neighbours a dead cell is
                            // born and a live one dies. The 6 test must come before the > 3 test,
                            // which would otherwise catch it.
                            case 1:
                                if (neighborCount < 2) {
                                    nextCells[row][col] = false;
                                } else if (neighborCount == 3) {
                                    nextCells[row][col] = true;
                                } else if (neighborCount == 6) {
                                    nextCells[row][col] = !cells[row][col];
                                } else if (neighborCount > 3) {
                                    nextCells[row][col] = false;
                                } else {
                                    nextCells[row][col] = cells[row][col];
                                }
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    // Copies the whole 80 x 80 grid, including entries outside the stepped range.
                    for (row = 0; row < 80; row++) {
                        for (col = 0; col < 80; col++) {
                            cells[row][col] = nextCells[row][col];
                        }
                    }
                    // A single step clears the request; with autoRun on it stays set and the next
                    // frame steps again.
                    if (!autoRun) {
                        stepRequested = false;
                    }
                    boardChanged = true;
                }
                if (needsSave) {
                    // Pack the board into the bit buffer
                    for (row = 0; row < 80; row++) {
                        for (col = 0; col < 80; col++) {
                            // Example: cell [12][3] sets bit 12 % 8 = 4 of byte 3 * 10 + 12 / 8 =
                            // 31. Bits are only ORed in here, never cleared.
                            boardBuffer[col * 10 + row / 8] |= (cells[row][col] ? 1 : 0) << row % 8;
                        }
                    }
                    needsSave = false;
                }
                if (needsLoad) {
                    for (row = 0; row < 80; row++) {
                        for (col = 0; col < 80; col++) {
                            // Inverse of the packing above; every cell is overwritten.
                            cells[row][col] = (boardBuffer[col * 10 + row / 8] & 1 << row % 8) > 0;
                        }
                    }
                    needsLoad = false;
                }
                if (orPending) {
                    for (row = 0; row < 80; row++) {
                        for (col = 0; col < 80; col++) {
                            cells[row][col] |= (boardBuffer[col * 10 + row / 8] & 1 << row % 8) > 0;
                        }
                    }
                    orPending = false;
                }
                // Recounts after anything that set boardChanged: a step, or any key on screens 9
                // and 10. An empty board turns autoRun off.
                if (boardChanged) {
                    countAlive = 0;
                    for (row = 0; row < 80; row++) {
                        for (col = 0; col < 80; col++) {
                            if (cells[row][col]) {
                                countAlive++;
                            }
                        }
                    }
                    population = countAlive;
                    if (population == 0) {
                        autoRun = false;
                    }
                    boardChanged = false;
                }
                // Sprinkle random cells when the population stops changing
                if (autoFill && population == lastPopulation) {
                    // Each of the 6400 cells is ORed with demo.randomInt(23) == 1. boardChanged is
                    // not set here, so the new cells are counted only after a later step or key.
                    for (row = 0; row < 80; row++) {
                        for (col = 0; col < 80; col++) {
                            cells[row][col] |= demo.randomInt(23) == 1;
                        }
                    }
                }
                // Updated every frame, so auto-fill compares consecutive frames; with no stepping,
                // the population stays equal and sprinkling repeats on every frame.
                lastPopulation = population;
                if (!menuOpen && !placing) {
                    rightIndicatorFrame = 3;
                } else {
                    rightIndicatorFrame = 1;
                }
                animFrame++;
                break;
            case 10:
                if (patternDirty) {
                    // Each of the six categories maps to its own bitmap set, and each one is given
                    // five patterns.
                    switch (selectedPattern) {
                    case 0:
                        tileSet = 3;
                        patternCount = 5;
                        break;
                    case 1:
                        tileSet = 4;
                        patternCount = 5;
                        break;
                    case 2:
                        tileSet = 5;
                        patternCount = 5;
                        break;
                    case 3:
                        tileSet = 6;
                        patternCount = 5;
                        break;
                    case 4:
                        tileSet = 7;
                        patternCount = 5;
                        break;
                    case 5:
                        tileSet = 9;
                        patternCount = 5;
                        break;
                    default:
                        break;
                    }
                    // Pick the selected name out of the ';'-separated list
                    row = 0;
                    col = 0;
                    patternName = "";
                    // row walks the text and col counts the ';' characters seen. Characters are
                    // kept while col equals selectedPattern, and the loop ends on the ';' that
                    // closes that name. Example with "A;BC;D;" and selectedPattern 1: 'B' and 'C'
                    // are kept, then the second ';' makes col 2 and the loop stops. The text needs
                    // a ';' after the selected name, or charAt throws.
                    while (col - 1 != selectedPattern) {
                        if (demo.getText(22).charAt(row) == ';') {
                            col++;
                        } else if (col == selectedPattern) {
                            patternName += demo.getText(22).charAt(row);
                        }
                        row++;
                    }
                    // All five previews are cleared before reloading, so smaller patterns leave no
                    // leftovers.
                    for (row = 0; row < 80; row++) {
                        for (col = 0; col < 16; col++) {
                            patternBits[row][col] = false;
                        }
                    }
                    // Java % keeps the sign, so a negative offset is folded back into
                    // 0..patternCount-1: patternOffset -1 gives -1 % 5 = -1, then 5 + (-1) = 4.
                    patternIndex = patternOffset % patternCount;
                    if (patternIndex < 0) {
                        patternIndex = patternCount + patternIndex;
                    }
                    // A pattern is 32 ints, two per row y: bits 0 to 7 of entry 2y are x 0 to 7,
                    // and bits of entry 2y + 1 are x 8 to 15. Previews 0 to 4 come from
                    // patternOffset + 0 to + 4.
                    tileData = demo.loadBitmap(32, 1, tileSet, patternIndex);
                    for (row = 0; row < 8; row++) {
                        for (col = 0; col < 16; col++) {
                            patternBits[row][col] = (tileData[col * 2][0] & 1 << row) != 0;
                            patternBits[row + 8][col] = (tileData[col * 2 + 1][0] & 1 << row) != 0;
                        }
                    }
                    patternIndex = (patternOffset + 1) % patternCount;
                    if (patternIndex < 0) {
                        patternIndex = patternCount + patternIndex;
                    }
                    tileData = demo.loadBitmap(32, 1, tileSet, patternIndex);
                    for (row = 0; row < 8; row++) {
                        for (col = 0; col < 16; col++) {
                            patternBits[row + 16][col] = (tileData[col * 2][0] & 1 << row) != 0;
                            patternBits[row + 8 + 16][col] = (tileData[col * 2 + 1][0] & 1 << row) != 0;
                        }
                    }
                    patternIndex = (patternOffset + 2) % patternCount;
                    if (patternIndex < 0) {
                        patternIndex = patternCount + patternIndex;
                    }
                    tileData = demo.loadBitmap(32, 1, tileSet, patternIndex);
                    // Only the centre preview (offset + 2) loads info strings. [0] is drawn under
                    // the name, [1] is wrapped to 175 px for three description lines, and [2] and
                    // [3] follow "p:" and "a:".
                    infoStrings = demo.loadPatternInfo(tileSet, 32, 240, 0, patternIndex);
                    infoLines = demo.wrapText(infoStrings[1], 175, 0);
                    for (row = 0; row < 8; row++) {
                        for (col = 0; col < 16; col++) {
                            patternBits[row + 32][col] = (tileData[col * 2][0] & 1 << row) != 0;
                            patternBits[row + 8 + 32][col] = (tileData[col * 2 + 1][0] & 1 << row) != 0;
                        }
                    }
                    patternIndex = (patternOffset + 3) % patternCount;
                    if (patternIndex < 0) {
                        patternIndex = patternCount + patternIndex;
                    }
                    tileData = demo.loadBitmap(32, 1, tileSet, patternIndex);
                    for (row = 0; row < 8; row++) {
                        for (col = 0; col < 16; col++) {
                            patternBits[row + 48][col] = (tileData[col * 2][0] & 1 << row) != 0;
                            patternBits[row + 8 + 48][col] = (tileData[col * 2 + 1][0] & 1 << row) != 0;
                        }
                    }
                    patternIndex = (patternOffset + 4) % patternCount;
                    if (patternIndex < 0) {
                        patternIndex = patternCount + patternIndex;
                    }
                    tileData = demo.loadBitmap(32, 1, tileSet, patternIndex);
                    for (row = 0; row < 8; row++) {
                        for (col = 0; col < 16; col++) {
                            patternBits[row + 64][col] = (tileData[col * 2][0] & 1 << row) != 0;
                            patternBits[row + 8 + 64][col] = (tileData[col * 2 + 1][0] & 1 << row) != 0;
                        }
                    }
                    patternDirty = false;
                }
                // Eases the previews toward rest. From 116 the values are 116, 83, 57, 36, 19, 6,
                // -5, and the next frame snaps to 0. Moving back mirrors this from -116.
                if (scrollForward) {
                    if (slideX > 0) {
                        slideX -= slideX / 5 + 10;
                    } else {
                        slideX = 0;
                    }
                } else if (slideX < 0) {
                    slideX += -slideX / 5 + 10;
                } else {
                    slideX = 0;
                }
                animFrame++;
                break;
            case 11:
                animFrame++;
                break;
            default:
                break;
            }
            // serviceRepaints blocks until paint has run, so the frame is drawn before the sleep
            // is measured.
            repaint();
            serviceRepaints();
            // Target frame time is 66 ms: a 30 ms frame sleeps 36 ms. An overrun, giving a
            // negative remainder, sleeps 100 ms instead.
            sleepTime = 66 - (System.currentTimeMillis() - startTime);
            if (sleepTime < 0L) {
                sleepTime = 100L;
            }
            try {
                Thread.sleep(sleepTime);
            } catch (Exception exception) {
                lastError = "Problem Sleeping ";
            }
        }
    }

    /**
     * Draws the current screen on a 240 x 320 area. Fields such as row, drawIndex, tileRow,
     * colIndex, drawX and digitWidth are used as loop variables here. Any exception ends the frame
     * early and is stored in lastError rather than leaving the method.
     */
    public final void paint(Graphics graphics) {
        // Debug view: fills white and returns before paintCount moves, which freezes every
        // animation that is based on paintCount.
        if (cheatActive && showDebug) {
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, 240, 320);
            return;
        }
        paintCount++;
        try {
            switch (screen) {
            case 1:
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, 240, 320);
                // Frame slideStep of a strip of 128 x 38 frames in sprite 12, drawn at (56, 141).
                demo.drawSprite(graphics, 12, 56, 141, 128, 38, slideStep * 128, 0);
                break;
            case 3:
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(demo.getImage(17), 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 4:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, 240, 320);
                // menuOffset 7 spreads the 2 x 2 tiles: columns at x 45 and 127, rows at y 85 and
                // 167. The selected tile gets an overlay whose frame changes when paintCount % 4
                // == 1, so it blinks.
                menuOffset = 7;
                demo.drawSprite(graphics, 22, 52 - menuOffset, 92 - menuOffset, 68, 68, 0, 0);
                if (menuIndex == 0) {
                    demo.drawSprite(graphics, 22, 52 - menuOffset, 92 - menuOffset, 68, 68, (paintCount % 4 == 1 ? 1 : 0) * 68, 136);
                }
                demo.drawSprite(graphics, 22, 120 + menuOffset, 92 - menuOffset, 68, 68, 68, 0);
                if (menuIndex == 1) {
                    demo.drawSprite(graphics, 22, 120 + menuOffset, 92 - menuOffset, 68, 68, (paintCount % 4 == 1 ? 1 : 0) * 68, 136);
                }
                demo.drawSprite(graphics, 22, 52 - menuOffset, 160 + menuOffset, 68, 68, 0, 68);
                if (menuIndex == 2) {
                    demo.drawSprite(graphics, 22, 52 - menuOffset, 160 + menuOffset, 68, 68, (paintCount % 4 == 1 ? 1 : 0) * 68, 136);
                }
                demo.drawSprite(graphics, 22, 120 + menuOffset, 160 + menuOffset, 68, 68, 68, 68);
                if (menuIndex == 3) {
                    demo.drawSprite(graphics, 22, 120 + menuOffset, 160 + menuOffset, 68, 68, (paintCount % 4 == 1 ? 1 : 0) * 68, 136);
                }
                // Caption centred in the 26 px bottom band: y = 320 - 23 - (26 - 23) / 2 = 296.
                demo.drawTextCentered(menuLabels[menuIndex], 120, 320 - lineHeights[1] - (26 - lineHeights[1]) / 2, graphics, 1);
                graphics.setClip(0, 0, 240, 320);
                // Scrolling strip: image 4 is tiled every 81 px from x -81 and shifted by tick %
                // 81, so it moves one pixel per frame and repeats every 81 frames.
                for (drawIndex = -1; drawIndex <= 2; drawIndex++) {
                    graphics.drawImage(demo.getImage(4), 81 * drawIndex + tick % 81, 0, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setClip(0, 0, 240, 320);
                // Each indicator frame is 30 px wide (120 / 4), selected by leftIndicatorFrame or
                // rightIndicatorFrame.
                demo.drawSprite(graphics, 16, 0, 294, 30, 26, leftIndicatorFrame * 120 / 4, 0);
                demo.drawSprite(graphics, 16, 210, 294, 30, 26, rightIndicatorFrame * 120 / 4, 0);
                break;
            case 5:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, 240, 320);
                // Header band: a 4 px slice of sprite 20 repeated 61 times covers 244 px, the full
                // width.
                for (row = 0; row < 61; row++) {
                    demo.drawSprite(graphics, 20, row * 4, 19, 4, 38, 0, 0);
                }
                demo.drawTextCentered(slotNames[slotSelect], 120, 19 + (20 - lineHeights[1]) / 2, graphics, 1);
                for (row = 0; row < 3; row++) {
                    // Three 44 px tab buttons; the selected one uses the frame at x 44.
                    demo.drawSprite(graphics, 7, row * 44, 39, 44, 18, slotSelect == row ? 44 : 0, 0);
                    demo.drawSprite(graphics, 2, row * 44, 39, 44, 18, 44 * slotSprites[row], 0);
                }
                // Option rows sit 55 px apart from y 104. The left cap is picked from 32 px frames
                // of sprite 6: cursor and committed gives 3 * 32 - 64 = 32, cursor only 96,
                // committed only 0, neither 64. Nine 16 px middle pieces and a right cap follow.
                for (optionIndex = 0; optionIndex < slotCounts[slotSelect]; optionIndex++) {
                    demo.drawSprite(graphics, 6, 18, 104 + optionIndex * 55, 32, 32,
                            (optionIndex == slotCursor ? 3 : 2) * 192 / 6 - (optionIndex == slotOptions[slotSelect] ? 2 : 0) * 192 / 6, 0);
                    for (row = 0; row < 9; row++) {
                        demo.drawSprite(graphics, 6, 50 + row * 16, 104 + optionIndex * 55, 16, 32, (optionIndex == slotCursor ? 5 : 4) * 192 / 6, 0);
                    }
                    demo.drawSprite(graphics, 6, 190, 104 + optionIndex * 55, 32, 32, (optionIndex == slotCursor ? 5 : 4) * 192 / 6, 0);
                    demo.drawText(slotLabels[slotSelect][optionIndex], 55, 104 + optionIndex * 55 + (32 - lineHeights[1]) / 2 - 1, graphics, 1);
                }
                graphics.setClip(0, 0, 240, 320);
                for (drawIndex = -1; drawIndex <= 2; drawIndex++) {
                    graphics.drawImage(demo.getImage(4), 81 * drawIndex + tick % 81, 0, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setClip(0, 0, 240, 320);
                demo.drawSprite(graphics, 16, 0, 294, 30, 26, leftIndicatorFrame * 120 / 4, 0);
                demo.drawSprite(graphics, 16, 210, 294, 30, 26, rightIndicatorFrame * 120 / 4, 0);
                break;
            case 6:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, 240, 320);
                switch (listMode) {
                case 0:
                case 1:
                    // Draws the window of visibleItems lines starting at scrollPos, skipping
                    // indexes past the end of the text.
                    for (drawIndex = 0; drawIndex < visibleItems; drawIndex++) {
                        if (drawIndex + scrollPos < textLines.length) {
                            demo.drawText(textLines[drawIndex + scrollPos], 8, listTop + lineHeights[1] * drawIndex, graphics, 1);
                        }
                    }
                    break;
                case 2:
                    demo.drawSprite(graphics, 21, 32, 112, 176, 132, 0, 0);
                    break;
                default:
                    break;
                }
                for (row = 0; row < 61; row++) {
                    demo.drawSprite(graphics, 20, row * 4, 19, 4, 38, 0, 0);
                }
                demo.drawTextCentered(slotNames[listMode], 120, 19 + (20 - lineHeights[1]) / 2, graphics, 1);
                // One button per tab, modeCount of them (3 as set).
                for (row = 0; row < modeCount; row++) {
                    demo.drawSprite(graphics, 7, row * 44, 39, 44, 18, listMode == row ? 44 : 0, 0);
                    demo.drawSprite(graphics, 2, row * 44, 39, 44, 18, 44 * slotSprites[row], 0);
                }
                // Scrollbar in a 7 px column at x 231. Image 25 holds the pieces side by side, and
                // each piece is shown by moving the image left under a fixed clip: drawn at 231 it
                // shows columns 0 to 6, at 224 columns 7 to 13, at 217 columns 14 to 20, at 210
                // columns 21 to 27. The bar is a 6 px top piece, scrollOffset 4 px track units,
                // thumbLength 4 px thumb units, then a 6 px bottom piece.
                if (trackSize != -1) {
                    graphics.setClip(231, listTop, 7, 6);
                    graphics.drawImage(demo.getImage(25), 231, listTop, Graphics.TOP | Graphics.LEFT);
                    for (drawIndex = 0; drawIndex < scrollOffset; drawIndex++) {
                        graphics.setClip(231, 6 + listTop + drawIndex * 4, 7, 4);
                        graphics.drawImage(demo.getImage(25), 217, 6 + listTop + drawIndex * 4, Graphics.TOP | Graphics.LEFT);
                    }
                    for (drawIndex = scrollOffset; drawIndex < thumbLength + scrollOffset; drawIndex++) {
                        graphics.setClip(231, 6 + listTop + drawIndex * 4, 7, 4);
                        graphics.drawImage(demo.getImage(25), 210, 6 + listTop + drawIndex * 4, Graphics.TOP | Graphics.LEFT);
                    }
                    graphics.setClip(231, listTop + (scrollOffset + thumbLength) * 4 + 6, 7, 6);
                    graphics.drawImage(demo.getImage(25), 224, listTop + (scrollOffset + thumbLength) * 4 + 6, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setClip(0, 0, 240, 320);
                for (drawIndex = -1; drawIndex <= 2; drawIndex++) {
                    graphics.drawImage(demo.getImage(4), 81 * drawIndex + tick % 81, 0, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setClip(0, 0, 240, 320);
                demo.drawSprite(graphics, 16, 0, 294, 30, 26, leftIndicatorFrame * 120 / 4, 0);
                demo.drawSprite(graphics, 16, 210, 294, 30, 26, rightIndicatorFrame * 120 / 4, 0);
                break;
            case 7:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, 240, 320);
                demo.drawSprite(graphics, 19, 96, 24, 48, 48, iconIndex * 48, 0);
                // With a bar, a scrolling window of lines is drawn left-aligned; without one,
                // every line is centred at x 120 from listTop.
                if (trackSize > 0) {
                    for (drawIndex = 0; drawIndex < visibleItems; drawIndex++) {
                        if (drawIndex + scrollPos < textLines.length) {
                            demo.drawText(textLines[drawIndex + scrollPos], 8, listTop + lineHeights[1] * drawIndex, graphics, 1);
                        }
                    }
                } else {
                    for (drawIndex = 0; drawIndex < textLines.length; drawIndex++) {
                        demo.drawTextCentered(textLines[drawIndex], 120, listTop - scrollPos + lineHeights[1] * drawIndex, graphics, 1);
                    }
                }
                if (trackSize > 0) {
                    graphics.setClip(231, listTop, 7, 6);
                    graphics.drawImage(demo.getImage(25), 231, listTop, Graphics.TOP | Graphics.LEFT);
                    for (drawIndex = 0; drawIndex < scrollOffset; drawIndex++) {
                        graphics.setClip(231, 6 + listTop + drawIndex * 4, 7, 4);
                        graphics.drawImage(demo.getImage(25), 217, 6 + listTop + drawIndex * 4, Graphics.TOP | Graphics.LEFT);
                    }
                    for (drawIndex = scrollOffset; drawIndex < thumbLength + scrollOffset; drawIndex++) {
                        graphics.setClip(231, 6 + listTop + drawIndex * 4, 7, 4);
                        graphics.drawImage(demo.getImage(25), 210, 6 + listTop + drawIndex * 4, Graphics.TOP | Graphics.LEFT);
                    }
                    graphics.setClip(231, listTop + (scrollOffset + thumbLength) * 4 + 6, 7, 6);
                    graphics.drawImage(demo.getImage(25), 224, listTop + (scrollOffset + thumbLength) * 4 + 6, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setClip(0, 0, 240, 320);
                for (drawIndex = -1; drawIndex <= 2; drawIndex++) {
                    graphics.drawImage(demo.getImage(4), 81 * drawIndex + tick % 81, 0, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setClip(0, 0, 240, 320);
                demo.drawSprite(graphics, 16, 0, 294, 30, 26, leftIndicatorFrame * 120 / 4, 0);
                demo.drawSprite(graphics, 16, 210, 294, 30, 26, rightIndicatorFrame * 120 / 4, 0);
                break;
            case 8:
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setClip(0, 0, 240, 320);
                demo.drawSprite(graphics, 21, 32, 118, 176, 132, 0, 0);
                demo.drawSprite(graphics, 19, 96, 70, 48, 48, 0, 0);
                graphics.setClip(0, 0, 240, 320);
                for (drawIndex = -1; drawIndex <= 2; drawIndex++) {
                    graphics.drawImage(demo.getImage(4), 81 * drawIndex + tick % 81, 0, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 9:
                graphics.setClip(0, 0, 240, 320);
                // The background follows the scheme: white for 0, black otherwise.
                if (colorScheme == 0) {
                    graphics.setColor(0xffffff);
                } else {
                    graphics.setColor(0);
                }
                graphics.fillRect(0, 0, 240, 320);
                // Cell (i, j) of the window is a 7 px square at ((240 - 7 * gridWidth) / 2 + 7i,
                // (320 - 7 * gridHeight) / 2 + 7j), which with 34 x 45 is (1 + 7i, 2 + 7j). Live
                // cells use frame x 7, 35 or 28 for schemes 0, 2 and others; dead cells use 0 for
                // scheme 0, else 7.
                for (tileRow = 0; tileRow < gridWidth; tileRow++) {
                    for (colIndex = 0; colIndex < gridHeight; colIndex++) {
                        demo.drawSprite(graphics, 0, (240 - gridWidth * 7) / 2 + 7 * tileRow, (320 - gridHeight * 7) / 2 + 7 * colIndex, 7, 7,
                                cells[tileRow + originX][colIndex + originY] ? (colorScheme == 0 ? 1 : colorScheme == 2 ? 5 : 4) * 7
                                : (colorScheme == 0 ? 0 : 1) * 7, 0);
                    }
                }
                // The edit cursor is absolute in cells, so originX and originY are subtracted. It
                // is skipped on every fifth paint, so it blinks, and hidden while placing or
                // auto-filling.
                if (!placing && !autoFill && paintCount % 5 != 0) {
                    demo.drawSprite(graphics, 0, (240 - gridWidth * 7) / 2 + 7 * (cursorX - originX), (320 - gridHeight * 7) / 2 + 7 * (cursorY - originY), 7, 7, 21,
                            0);
                }
                if (menuOpen) {
                    for (colIndex = 0; colIndex < 7; colIndex++) {
                        // Seven 27 px rows of sprite 5 from y 65; the row at menuItem uses the
                        // right-hand 160 px column.
                        demo.drawSprite(graphics, 5, 40, 65 + 27 * colIndex, 160, 27, menuItem == colIndex ? 160 : 0, 27 * colIndex);
                    }
                }
                if (placing) {
                    // Draws preview 2 at the placing cursor, which is relative to the window. A
                    // 122 x 134 frame is drawn 5 px up and left of it, and it switches image every
                    // fifth paint.
                    for (tileRow = 0; tileRow < 16; tileRow++) {
                        for (colIndex = 0; colIndex < 16; colIndex++) {
                            if (patternBits[tileRow + 32][colIndex]) {
                                demo.drawSprite(graphics, 0, (240 - gridWidth * 7) / 2 + 7 * (tileRow + cursorX),
                                        (320 - gridHeight * 7) / 2 + 7 * (colIndex + cursorY), 7, 7, 14, 0);
                            }
                        }
                    }
                    demo.drawSprite(graphics, 1, (240 - gridWidth * 7) / 2 + 7 * cursorX - 5, (320 - gridHeight * 7) / 2 + 7 * cursorY - 5, 122, 134,
                            paintCount % 5 != 0 ? 0 : 122, 0);
                }
                graphics.setClip(0, 0, 240, 320);
                // Top bar from image 11: its first 18 px form the left cap. Image columns 18 to 19
                // are then repeated through 2 px clips at every x from 18 to 239. Finally, image
                // columns 18 to 35 are drawn at x 222 as the right cap.
                graphics.setClip(0, 0, 18, 20);
                graphics.drawImage(demo.getImage(11), 0, 0, Graphics.TOP | Graphics.LEFT);
                for (drawX = 18; drawX < 240; drawX++) {
                    graphics.setClip(drawX, 0, 2, 20);
                    graphics.drawImage(demo.getImage(11), drawX - 18, 0, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setClip(222, 0, 18, 20);
                graphics.drawImage(demo.getImage(11), 204, 0, Graphics.TOP | Graphics.LEFT);
                drawX = 104;
                graphics.setClip(0, 0, 240, 320);
                // Eight-frame animation of 33 px frames, advanced once per run frame through
                // animFrame.
                demo.drawSprite(graphics, 3, drawX, 0, 33, 21, animFrame % 8 * 33, 0);
                digitWidth = 11;
                // Population in four digits from image 14, whose digit d sits at x 11d. Each digit
                // gets an 11 px clip and the image is shifted left by d * 11. Example 1234: the
                // last digit 4 is clipped at x 57 and the image drawn at 57 - 44 = 13. Values
                // above 9999 show only the low four digits.
                drawX = population;
                for (digitPos = 4; digitPos > 0; digitPos--) {
                    graphics.setClip(24 + (digitPos - 1) * digitWidth, 0, digitWidth, 14);
                    graphics.drawImage(demo.getImage(14), 24 + (digitPos - 1) * digitWidth - drawX % 10 * digitWidth, 0, Graphics.TOP | Graphics.LEFT);
                    drawX = drawX / 10;
                }
                // Generation with its sign dropped, drawn as four digits whose clips run from x
                // 172 to 205.
                drawX = generation;
                if (drawX < 0) {
                    drawX *= -1;
                }
                for (digitPos = 4; digitPos > 0; digitPos--) {
                    graphics.setClip(240 - 5 * digitWidth + digitPos * digitWidth - 24, 0, digitWidth, 14);
                    graphics.drawImage(demo.getImage(14), 240 - 5 * digitWidth - 24 + digitPos * digitWidth - drawX % 10 * digitWidth, 0, Graphics.TOP | Graphics.LEFT);
                    drawX = drawX / 10;
                }
                graphics.setClip(0, 0, 240, 320);
                demo.drawSprite(graphics, 16, 0, 294, 30, 26, leftIndicatorFrame * 120 / 4, 0);
                demo.drawSprite(graphics, 16, 210, 294, 30, 26, rightIndicatorFrame * 120 / 4, 0);
                break;
            case 10:
                graphics.setClip(0, 0, 240, 320);
                if (colorScheme == 0) {
                    graphics.setColor(0xffffff);
                } else {
                    graphics.setColor(0);
                }
                graphics.fillRect(0, 0, 240, 320);
                for (tileRow = 0; tileRow < gridWidth; tileRow++) {
                    // Empty board behind the picker; gridHeight + 1 rows are drawn.
                    for (colIndex = 0; colIndex < gridHeight + 1; colIndex++) {
                        demo.drawSprite(graphics, 0, (240 - gridWidth * 7) / 2 + 7 * tileRow, (320 - gridHeight * 7) / 2 + 7 * colIndex, 7, 7,
                                (colorScheme == 0 ? 0 : 1) * 7, 0);
                    }
                }
                demo.drawSprite(graphics, 9, 40, 36, 160, 43, 0, 0);
                demo.drawText(patternName, 64, 39, graphics, 0);
                demo.drawText(infoStrings[0], 64, 56, graphics, 0);
                // Five 116 px frames at -170, -54, 62, 178 and 294, each plus slideX. Preview k is
                // drawn at 64 - 232 + 116k + slideX, so preview 2 sits at x 64 when slideX is 0.
                demo.drawSprite(graphics, 24, -170 + slideX, 79, 116, 132, 0, 0);
                demo.drawSprite(graphics, 24, -54 + slideX, 79, 116, 132, 0, 0);
                demo.drawSprite(graphics, 24, 62 + slideX, 79, 116, 132, 0, 0);
                demo.drawSprite(graphics, 24, 178 + slideX, 79, 116, 132, 0, 0);
                demo.drawSprite(graphics, 24, 294 + slideX, 79, 116, 132, 0, 0);
                for (tileRow = 0; tileRow < 16; tileRow++) {
                    for (colIndex = 0; colIndex < 16; colIndex++) {
                        if (patternBits[tileRow][colIndex]) {
                            demo.drawSprite(graphics, 10, 64 + 7 * tileRow - 232 + slideX, 89 + 7 * colIndex, 7, 7, 7, 0);
                        }
                    }
                }
                for (tileRow = 0; tileRow < 16; tileRow++) {
                    for (colIndex = 0; colIndex < 16; colIndex++) {
                        if (patternBits[tileRow + 16][colIndex]) {
                            demo.drawSprite(graphics, 10, 64 + 7 * tileRow - 116 + slideX, 89 + 7 * colIndex, 7, 7, 7, 0);
                        }
                    }
                }
                for (tileRow = 0; tileRow < 16; tileRow++) {
                    for (colIndex = 0; colIndex < 16; colIndex++) {
                        if (patternBits[tileRow + 32][colIndex]) {
                            demo.drawSprite(graphics, 10, 64 + 7 * tileRow + slideX, 89 + 7 * colIndex, 7, 7, 7, 0);
                        }
                    }
                }
                for (tileRow = 0; tileRow < 16; tileRow++) {
                    for (colIndex = 0; colIndex < 16; colIndex++) {
                        if (patternBits[tileRow + 48][colIndex]) {
                            demo.drawSprite(graphics, 10, 64 + 7 * tileRow + 116 + slideX, 89 + 7 * colIndex, 7, 7, 7, 0);
                        }
                    }
                }
                for (tileRow = 0; tileRow < 16; tileRow++) {
                    for (colIndex = 0; colIndex < 16; colIndex++) {
                        if (patternBits[tileRow + 64][colIndex]) {
                            demo.drawSprite(graphics, 10, 64 + 7 * tileRow + 232 + slideX, 89 + 7 * colIndex, 7, 7, 7, 0);
                        }
                    }
                }
                demo.drawSprite(graphics, 15, 20, 211, 200, 72, 0, 0);
                // If wrapText returned fewer than three lines, or infoStrings has fewer than four
                // entries, the access throws. The empty catch then skips the remaining text for
                // this frame only.
                try {
                    demo.drawText("p: " + infoStrings[2] + "  a: " + infoStrings[3], 30, 211 + lineHeights[0] / 3, graphics, 0);
                    demo.drawText(infoLines[0], 30, 283 - lineHeights[0] / 4 - 3 * lineHeights[0], graphics, 0);
                    demo.drawText(infoLines[1], 30, 283 - lineHeights[0] / 4 - 2 * lineHeights[0], graphics, 0);
                    demo.drawText(infoLines[2], 30, 283 - lineHeights[0] / 4 - lineHeights[0], graphics, 0);
                } catch (Exception unused) {
                }
                graphics.setClip(0, 0, 240, 320);
                demo.drawSprite(graphics, 16, 0, 294, 30, 26, leftIndicatorFrame * 120 / 4, 0);
                demo.drawSprite(graphics, 16, 210, 294, 30, 26, rightIndicatorFrame * 120 / 4, 0);
                graphics.setClip(0, 0, 240, 320);
                graphics.setClip(0, 0, 18, 20);
                graphics.drawImage(demo.getImage(11), 0, 0, Graphics.TOP | Graphics.LEFT);
                for (drawX = 18; drawX < 240; drawX++) {
                    graphics.setClip(drawX, 0, 2, 20);
                    graphics.drawImage(demo.getImage(11), drawX - 18, 0, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setClip(222, 0, 18, 20);
                graphics.drawImage(demo.getImage(11), 204, 0, Graphics.TOP | Graphics.LEFT);
                drawX = 104;
                graphics.setClip(0, 0, 240, 320);
                demo.drawSprite(graphics, 3, drawX, 0, 33, 21, animFrame % 8 * 33, 0);
                digitWidth = 11;
                drawX = population;
                for (digitPos = 4; digitPos > 0; digitPos--) {
                    graphics.setClip(24 + (digitPos - 1) * digitWidth, 0, digitWidth, 14);
                    graphics.drawImage(demo.getImage(14), 24 + (digitPos - 1) * digitWidth - drawX % 10 * digitWidth, 0, Graphics.TOP | Graphics.LEFT);
                    drawX = drawX / 10;
                }
                drawX = generation;
                if (drawX < 0) {
                    drawX *= -1;
                }
                for (digitPos = 4; digitPos > 0; digitPos--) {
                    graphics.setClip(240 - 5 * digitWidth + digitPos * digitWidth - 24, 0, digitWidth, 14);
                    graphics.drawImage(demo.getImage(14), 240 - 5 * digitWidth - 24 + digitPos * digitWidth - drawX % 10 * digitWidth, 0, Graphics.TOP | Graphics.LEFT);
                    drawX = drawX / 10;
                }
                break;
            case 11:
                graphics.setClip(0, 0, 240, 320);
                if (colorScheme == 0) {
                    graphics.setColor(0xffffff);
                } else {
                    graphics.setColor(0);
                }
                graphics.fillRect(0, 0, 240, 320);
                for (tileRow = 0; tileRow < gridWidth; tileRow++) {
                    for (colIndex = 0; colIndex < gridHeight + 1; colIndex++) {
                        demo.drawSprite(graphics, 0, (240 - gridWidth * 7) / 2 + 7 * tileRow, (320 - gridHeight * 7) / 2 + 7 * colIndex, 7, 7,
                                (colorScheme == 0 ? 0 : 1) * 7, 0);
                    }
                }
                // Six 80 x 100 slot tiles at (80i, 60 + 100j). The highlighted copy blinks on the
                // slot at cursorX, cursorY.
                for (tileRow = 0; tileRow < 3; tileRow++) {
                    for (colIndex = 0; colIndex < 2; colIndex++) {
                        demo.drawSprite(graphics, 18, 80 * tileRow, 60 + colIndex * 100, 80, 100, 0, 0);
                        if (tileRow == cursorX && colIndex == cursorY && paintCount % 5 != 0) {
                            demo.drawSprite(graphics, 18, 80 * tileRow, 60 + colIndex * 100, 80, 100, 80, 0);
                        }
                        // The selected slot previews the current board when saving
                        if (cursorX == tileRow && cursorY == colIndex && !loadMode) {
                            for (thumbX = 0; thumbX < gridWidth; thumbX++) {
                                for (thumbY = 0; thumbY < gridHeight; thumbY++) {
                                    if (cells[thumbX + originX][thumbY + originY + 1]) {
                                        // Same 2 px layout as the stored thumbnails below, reading
                                        // cells one row lower (originY + 1), which is the offset a
                                        // save writes.
                                        demo.drawSprite(graphics, 0, tileRow * 80 + (80 - 2 * (gridWidth - 2)) / 2 + 2 * thumbX - 2,
                                                colIndex * 100 + (100 - 2 * (gridHeight + 2)) / 2 + 60 + 2 * thumbY - 2, 2, 2, 9,
                                                2);
                                    }
                                }
                            }
                        } else {
                            // Slot thumbnails at 2 px per cell: with 34 x 45, cell (x, y) of slot
                            // j * 3 + i lands at (80i + 6 + 2x, 100j + 61 + 2y). Only the first
                            // gridWidth columns and gridHeight rows of a slot are shown.
                            for (thumbX = 0; thumbX < gridWidth; thumbX++) {
                                for (thumbY = 0; thumbY < gridHeight; thumbY++) {
                                    if ((patternStore[colIndex * 3 + tileRow][thumbY * 5 + thumbX / 8] & 1 << thumbX % 8) > 0) {
                                        demo.drawSprite(graphics, 0, tileRow * 80 + (80 - 2 * (gridWidth - 2)) / 2 + 2 * thumbX - 2,
                                                colIndex * 100 + 60 + (100 - 2 * (gridHeight + 2)) / 2 + 2 * thumbY - 2, 2, 2, 9,
                                                2);
                                    }
                                }
                            }
                        }
                    }
                }
                demo.drawSprite(graphics, 23, 71, 291, 98, 29, 0, 0);
                // The button label is text 27 in load mode and text 18 in save mode.
                demo.drawTextCentered(demo.getText(loadMode ? 27 : 18), 120, 291 + (29 - lineHeights[1]) / 2 + 2, graphics, 1);
                graphics.setClip(0, 0, 240, 320);
                graphics.setClip(0, 0, 18, 20);
                graphics.drawImage(demo.getImage(11), 0, 0, Graphics.TOP | Graphics.LEFT);
                for (drawX = 18; drawX < 240; drawX++) {
                    graphics.setClip(drawX, 0, 2, 20);
                    graphics.drawImage(demo.getImage(11), drawX - 18, 0, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setClip(222, 0, 18, 20);
                graphics.drawImage(demo.getImage(11), 204, 0, Graphics.TOP | Graphics.LEFT);
                drawX = 104;
                graphics.setClip(0, 0, 240, 320);
                demo.drawSprite(graphics, 3, drawX, 0, 33, 21, animFrame % 8 * 33, 0);
                digitWidth = 11;
                drawX = population;
                for (digitPos = 4; digitPos > 0; digitPos--) {
                    graphics.setClip(24 + (digitPos - 1) * digitWidth, 0, digitWidth, 14);
                    graphics.drawImage(demo.getImage(14), 24 + (digitPos - 1) * digitWidth - drawX % 10 * digitWidth, 0, Graphics.TOP | Graphics.LEFT);
                    drawX = drawX / 10;
                }
                drawX = generation;
                if (drawX < 0) {
                    drawX *= -1;
                }
                for (digitPos = 4; digitPos > 0; digitPos--) {
                    graphics.setClip(240 - 5 * digitWidth + digitPos * digitWidth - 24, 0, digitWidth, 14);
                    graphics.drawImage(demo.getImage(14), 240 - 5 * digitWidth - 24 + digitPos * digitWidth - drawX % 10 * digitWidth, 0, Graphics.TOP | Graphics.LEFT);
                    drawX = drawX / 10;
                }
                graphics.setClip(0, 0, 240, 320);
                demo.drawSprite(graphics, 16, 0, 294, 30, 26, leftIndicatorFrame * 120 / 4, 0);
                demo.drawSprite(graphics, 16, 210, 294, 30, 26, rightIndicatorFrame * 120 / 4, 0);
                break;
            default:
                break;
            }
        } catch (Exception exception) {
            lastError = exception.toString();
            System.out.println("Problem in paint ");
        }
    }

    /**
     * Handles a key for the current screen. The debug-sequence check runs first, and some debug
     * keys return before the screen sees them. Board menu entries call keyPressed again with a
     * shortcut code, so those calls pass through the sequence check too.
     */
    public final void keyPressed(int keyCode) {
        // Typing the key sequence in cheatCode switches debug mode on
        if (!cheatActive) {
            // A wrong key resets progress to 0 without testing it against cheatCode[0]: '*', '*',
            // '4', '2' does not switch the mode on. The completing key still goes on to the screen
            // handling below.
            if (keyCode == cheatCode[cheatPos]) {
                cheatPos++;
                if (cheatPos == cheatCode.length) {
                    cheatActive = true;
                }
            } else {
                cheatPos = 0;
            }
        } else {
            // While the mode is on, '*' leaves it, -8 or '2' only set lastError, and '0' toggles
            // the white view. All three return early; any other key reaches the screen.
            if (keyCode == '*') {
                cheatActive = false;
                cheatPos = 0;
                return;
            }
            if (keyCode == -8 || keyCode == '2') {
                lastError = "cleared";
                return;
            }
            if (keyCode == '0') {
                showDebug = !showDebug;
                return;
            }
        }
        try {
            switch (screen) {
            case 1:
                // The first key during the intro starts it playing backward; a second key skips
                // straight to the splash.
                if (introDone) {
                    setScreen(3);
                }
                introDone = true;
                break;
            case 3:
                startPending = true;
                if (soundOn) {
                    demo.stopSound();
                }
                break;
            case 4:
                // Tiles form a 2 x 2 grid, 0 1 over 2 3: horizontal keys move by 1 and vertical
                // keys by 2, and the result wraps into 0..3. Example: 0 with -1 gives -2, then + 4
                // = 2; 3 with -4 gives 4 % 4 = 0; 1 with -4 moves on to 2.
                if (keyCode == -4) {
                    menuIndex += 1;
                }
                if (keyCode == -3) {
                    menuIndex -= 1;
                }
                if (keyCode == -1) {
                    menuIndex -= 2;
                }
                if (keyCode == -2) {
                    menuIndex += 2;
                }
                if (menuIndex < 0) {
                    menuIndex += 4;
                }
                menuIndex %= 4;
                // -6 always selects tile 3 and activates it at once.
                if (keyCode == -6) {
                    menuIndex = 3;
                }
                if (keyCode == -5 || keyCode == -7 || keyCode == -6) {
                    switch (menuIndex) {
                    case 0:
                        // The board opens with music if sound is on. Both exits of screens 6 and 7
                        // opened from the board lead back to it.
                        autoFill = false;
                        if (soundOn) {
                            demo.playMusic(0, -1);
                        }
                        acceptScreen = 9;
                        returnScreen = 9;
                        setScreen(9);
                        break;
                    case 1:
                        acceptScreen = 4;
                        returnScreen = 4;
                        listMode = 0;
                        setScreen(6);
                        break;
                    case 2:
                        setScreen(5);
                        break;
                    case 3:
                        // Shows message 26 with icon 2. Accept goes to screen 8, whose next key
                        // exits; back returns to the menu.
                        iconIndex = 2;
                        acceptScreen = 8;
                        returnScreen = 4;
                        messageText = demo.getText(26);
                        textLines = demo.wrapText(messageText, 212, 1);
                        setScreen(7);
                        break;
                    default:
                        break;
                    }
                }
                break;
            case 5:
                switch (keyCode) {
                case -3:
                    // Left and right cycle the group through 0 to 2 and move the highlight to that
                    // group's committed option.
                    slotSelect -= 1;
                    if (slotSelect < 0) {
                        slotSelect = 2;
                    }
                    slotCursor = slotOptions[slotSelect];
                    break;
                case -4:
                    slotSelect += 1;
                    slotSelect %= 3;
                    slotCursor = slotOptions[slotSelect];
                    break;
                case -2:
                    // Down and up cycle the highlight within slotCounts options; with 3 options, 2
                    // goes to 0 and 0 goes to 2.
                    slotCursor = (byte) ((slotCursor + 1) % slotCounts[slotSelect]);
                    break;
                case -1:
                    if (slotCursor == 0) {
                        slotCursor = (byte) (slotCounts[slotSelect] - 1);
                    } else {
                        slotCursor -= 1;
                    }
                    break;
                case -5:
                    slotOptions[slotSelect] = slotCursor;
                    break;
                default:
                    break;
                }
                // Leaves without applying; the next setScreen(5) reloads slotOptions from the live
                // fields.
                if (keyCode == -6) {
                    setScreen(4);
                }
                if (keyCode == -7) {
                    // Option 0 means on for both sound and hints, matching how setScreen(5)
                    // encodes them.
                    rule = slotOptions[0];
                    colorScheme = slotOptions[1];
                    soundOn = slotOptions[2] == 0;
                    hintsOn = slotOptions[3] == 0;
                    // After the settings are applied, message 11 is shown, and both of its exits
                    // lead back to the menu.
                    acceptScreen = 4;
                    returnScreen = 4;
                    messageText = demo.getText(11);
                    textLines = demo.wrapText(messageText, 212, 1);
                    setScreen(7);
                }
                break;
            case 6:
                switch (keyCode) {
                // Changing tab resets scrollPos and sets listLoading, so run rebuilds the text. Up
                // and down only set scrollDir, which keyReleased clears.
                case -3:
                    scrollPos = 0;
                    listMode -= 1;
                    if (listMode < 0) {
                        listMode = modeCount - 1;
                    }
                    listLoading = true;
                    break;
                case -4:
                    scrollPos = 0;
                    listMode += 1;
                    listMode %= modeCount;
                    listLoading = true;
                    break;
                case -1:
                    scrollDir = -1;
                    break;
                case -2:
                    scrollDir = 1;
                    break;
                default:
                    break;
                }
                // Set for every key so run recomputes the bar on the next frame.
                listDirty = true;
                if (keyCode == -7) {
                    setScreen(acceptScreen);
                }
                if (keyCode == -6) {
                    setScreen(returnScreen);
                }
                break;
            case 7:
                // Either axis of direction keys scrolls the message.
                if (keyCode == -1 || keyCode == -3) {
                    scrollDir = -1;
                }
                if (keyCode == -2 || keyCode == -4) {
                    scrollDir = 1;
                }
                if (keyCode == -7) {
                    setScreen(acceptScreen);
                }
                if (keyCode == -6) {
                    setScreen(returnScreen);
                }
                break;
            case 8:
                setScreen(-2);
                break;
            case 9:
                if (menuOpen) {
                    switch (keyCode) {
                    // -1 and -2 move within entries 0..6 without wrapping; -3 and -4 are ignored.
                    case -1:
                        if (menuItem > 0) {
                            menuItem -= 1;
                        }
                        break;
                    case -2:
                        if (menuItem < 6) {
                            menuItem += 1;
                        }
                        break;
                    case -3:
                        break;
                    case -4:
                        break;
                    case -5:
                    case -7:
                        // menuOpen is cleared before the shortcut is replayed, so the recursive
                        // call takes the plain board branch instead of the menu branch.
                        menuOpen = false;
                        // Each menu entry stands for a shortcut key
                        switch (menuItem) {
                        case 6:
                            keyPressed('0');
                            break;
                        case 5:
                            keyPressed(-8);
                            break;
                        case 4:
                            keyPressed('4');
                            break;
                        case 3:
                            keyPressed('3');
                            break;
                        case 2:
                            keyPressed('2');
                            break;
                        case 1:
                            keyPressed('1');
                            break;
                        case 0:
                            keyPressed('#');
                            break;
                        default:
                            break;
                        }
                        break;
                    case -6:
                        menuOpen = false;
                        break;
                    default:
                        // Any other key closes the menu and is then handled as an ordinary board
                        // key.
                        menuOpen = false;
                        keyPressed(keyCode);
                        break;
                    }
                } else if (placing) {
                    switch (keyCode) {
                    case -1:
                        // While placing, the cursor is relative to the window and may go 15 cells
                        // past the top or left edge, so the 16-cell pattern can overhang them.
                        if (cursorY > -15) {
                            cursorY -= 1;
                        }
                        break;
                    case -2:
                        if (cursorY < gridHeight - 1) {
                            cursorY += 1;
                        }
                        break;
                    case -3:
                        if (cursorX > -15) {
                            cursorX -= 1;
                        }
                        break;
                    case -4:
                        if (cursorX < gridWidth - 1) {
                            cursorX += 1;
                        }
                        break;
                    case -5:
                    case -7:
                        // ORs preview 2 into cells, skipping only negative indices. With cursorX
                        // at most gridWidth - 1 = 33, the highest first index is 15 + 33 + 5 = 53,
                        // inside 80. The cursor then moves by 8, half the pattern size.
                        for (row = 0; row < 16; row++) {
                            if (row + cursorX + originX >= 0) {
                                for (col = 0; col < 16; col++) {
                                    if (col + cursorY + originY >= 0) {
                                        cells[row + cursorX + originX][col + cursorY + originY] |= patternBits[row + 32][col];
                                    }
                                }
                            }
                        }
                        cursorX += 8;
                        cursorY += 8;
                        placing = false;
                        break;
                    case -6:
                        placing = false;
                        break;
                    case '1':
                        // '1' and '2' rotate the pattern a quarter turn in opposite directions:
                        // for '1', new[r][c] = old[15 - c][r], so old (0, 0) moves to (0, 15).
                        // Each transform first copies the pattern into nextCells because it
                        // overwrites the cells it reads.
                        for (row = 0; row < 16; row++) {
                            for (col = 0; col < 16; col++) {
                                nextCells[row][col] = patternBits[row + 32][col];
                            }
                        }
                        for (row = 0; row < 16; row++) {
                            for (col = 0; col < 16; col++) {
                                patternBits[row + 32][col] = nextCells[15 - col][row];
                            }
                        }
                        break;
                    case '2':
                        for (row = 0; row < 16; row++) {
                            for (col = 0; col < 16; col++) {
                                nextCells[row][col] = patternBits[row + 32][col];
                            }
                        }
                        for (row = 0; row < 16; row++) {
                            for (col = 0; col < 16; col++) {
                                patternBits[row + 32][col] = nextCells[col][15 - row];
                            }
                        }
                        break;
                    case '5':
                        // '5' reverses the second index of the pattern and '8' reverses the first.
                        for (row = 0; row < 16; row++) {
                            for (col = 0; col < 16; col++) {
                                nextCells[row][col] = patternBits[row + 32][col];
                            }
                        }
                        for (row = 0; row < 16; row++) {
                            for (col = 0; col < 16; col++) {
                                patternBits[row + 32][col] = nextCells[row][15 - col];
                            }
                        }
                        break;
                    case '8':
                        for (row = 0; row < 16; row++) {
                            for (col = 0; col < 16; col++) {
                                nextCells[row][col] = patternBits[row + 32][col];
                            }
                        }
                        for (row = 0; row < 16; row++) {
                            for (col = 0; col < 16; col++) {
                                patternBits[row + 32][col] = nextCells[15 - row][col];
                            }
                        }
                        break;
                    default:
                        break;
                    }
                } else {
                    switch (keyCode) {
                    case -1:
                        // Cursor moves keep it inside the visible window: originX..originX +
                        // gridWidth - 1 and originY..originY + gridHeight - 1.
                        if (cursorY > originY) {
                            cursorY -= 1;
                        }
                        break;
                    case -2:
                        if (cursorY < gridHeight + originY - 1) {
                            cursorY += 1;
                        }
                        break;
                    case -3:
                        if (cursorX > originX) {
                            cursorX -= 1;
                        }
                        break;
                    case -4:
                        if (cursorX < gridWidth + originX - 1) {
                            cursorX += 1;
                        }
                        break;
                    case -6:
                        if (soundOn) {
                            demo.stopSound();
                        }
                        setScreen(4);
                        break;
                    case -5:
                        // Toggles the cell under the cursor, using its absolute index.
                        cells[cursorX][cursorY] = !cells[cursorX][cursorY];
                        break;
                    case -8:
                    case '*':
                        // Asks run to clear the board on its next frame and resets the generation
                        // count.
                        generation = 0;
                        needsClear = true;
                        break;
                    case '#':
                        // Toggles continuous running and also requests one step, so switching it
                        // off still steps once.
                        autoRun = !autoRun;
                        stepRequested = true;
                        break;
                    case '1':
                        stepRequested = true;
                        break;
                    case '0':
                        setScreen(6);
                        break;
                    case '2':
                        setScreen(10);
                        break;
                    case '3':
                        loadMode = true;
                        setScreen(11);
                        break;
                    case '4':
                        loadMode = false;
                        setScreen(11);
                        break;
                    case -7:
                        menuOpen = true;
                        break;
                    default:
                        break;
                    }
                }
                // Any key on the board marks it changed, so run recounts the population next
                // frame.
                boardChanged = true;
                break;
            case 10:
                switch (keyCode) {
                case -3:
                    // Left and right shift the previews by one and start the slide from ±116, so
                    // the new centre glides into place.
                    patternOffset -= 1;
                    scrollForward = false;
                    slideX = -116;
                    break;
                case -4:
                    slideX = 116;
                    patternOffset += 1;
                    scrollForward = true;
                    break;
                case -6:
                    placing = false;
                    setScreen(9);
                    break;
                case -5:
                case -7:
                    // Placing starts by returning to the board. The cursor is set to 16, 16 after
                    // setScreen(9), which would otherwise reset it to 10, 10.
                    placing = true;
                    setScreen(9);
                    cursorX = 16;
                    cursorY = 16;
                    break;
                case -2:
                    // Up and down cycle the six categories 0..5 with wrap.
                    if (selectedPattern < 5) {
                        selectedPattern += 1;
                    } else {
                        selectedPattern = 0;
                    }
                    break;
                case -1:
                    if (selectedPattern > 0) {
                        selectedPattern -= 1;
                    } else {
                        selectedPattern = 5;
                    }
                    break;
                default:
                    break;
                }
                // Both flags are set for every key here, including keys that leave the screen;
                // boardChanged makes the board recount the population that setScreen(9) zeroed.
                patternDirty = true;
                boardChanged = true;
                break;
            case 11:
                switch (keyCode) {
                case -1:
                    // The slot grid is 3 x 2: cursorX 0..2, cursorY 0..1, slot index cursorY * 3 +
                    // cursorX.
                    if (cursorY > 0) {
                        cursorY -= 1;
                    }
                    break;
                case -2:
                    if (cursorY < 1) {
                        cursorY += 1;
                    }
                    break;
                case -3:
                    if (cursorX > 0) {
                        cursorX -= 1;
                    }
                    break;
                case -4:
                    if (cursorX < 2) {
                        cursorX += 1;
                    }
                    break;
                case -5:
                case -7:
                    if (loadMode) {
                        // Load copies 40 columns and gridHeight rows from the slot into the
                        // window, one row lower (originY + 1). The save path reads the same
                        // offset, so a saved board loads back in place.
                        for (row = 0; row < 40; row++) {
                            for (col = 0; col < gridHeight; col++) {
                                cells[row + originX][col + originY + 1] = (patternStore[cursorY * 3 + cursorX][col * 5 + row / 8] & 1 << row % 8) > 0;
                            }
                        }
                    } else {
                        // Save clears the bytes it will write, then ORs the cells in. Bytes for
                        // rows past gridHeight keep their old content.
                        for (row = 0; row < 40; row++) {
                            for (col = 0; col < gridHeight; col++) {
                                patternStore[cursorY * 3 + cursorX][col * 5 + row / 8] = 0;
                            }
                        }
                        for (row = 0; row < 40; row++) {
                            for (col = 0; col < gridHeight; col++) {
                                patternStore[cursorY * 3 + cursorX][col * 5 + row / 8] |= (cells[row + originX][col + originY + 1] ? 1 : 0) << row % 8;
                            }
                        }
                    }
                    // Either path returns to the board, which resets the generation and population
                    // counters.
                    setScreen(9);
                    break;
                default:
                    break;
                }
                // -6 returns to the board without copying.
                if (keyCode == -6) {
                    setScreen(9);
                }
                break;
            default:
                break;
            }
        } catch (Exception exception) {
            // Any key-handling exception also switches debug mode off and restarts its key sequence.
            lastError = exception.toString();
            cheatActive = false;
            cheatPos = 0;
            System.out.println("Problem in keypress ");
        }
    }

    /**
     * Only screens 6 and 7 react: releasing any key stops the line-by-line scrolling that
     * keyPressed started.
     */
    public final void keyReleased(int keyCode) {
        switch (screen) {
        case 0:
            break;
        case 1:
            break;
        case 2:
            break;
        case 3:
            break;
        case 4:
            break;
        case 5:
            break;
        case 6:
            scrollDir = 0;
            break;
        case 7:
            scrollDir = 0;
            break;
        default:
            break;
        }
    }
}
