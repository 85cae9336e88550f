/*
 * Runs the game as a MIDlet and serves its canvas: the first start creates one LifeCanvas and
 * attaches it, and every start shows it again. The canvas calls back here for random numbers, for
 * images cached by id, and for text lines read once from a resource. It also uses the bitmap-font
 * measuring, wrapping and drawing, the pattern bitmaps and info, and sound. The font methods read
 * the canvas's width, position, offset and line-height tables, so they work only once startApp has
 * set canvas. One Player is kept at a time, and pause, destroy and each new sound close the
 * previous one.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class Life4MobileDemo extends MIDlet {
    /**
     * randomInt(n) returns 0 to n-1 from this one generator; n must be positive or nextInt throws.
     */
    Random random = new Random();
    /**
     * Holds ids 0 to 25; a failed load leaves its slot null, so getImage returns null and tries
     * again on the next call.
     */
    Image[] imageCache = new Image[26];
    LifeCanvas canvas;
    String[] texts;
    Player player;

    public final void startApp() {
        if (canvas == null) {
            canvas = new LifeCanvas();
            // attach starts the frame thread, so it is called only for the first start.
            canvas.attach(this);
        }
        // Set on every start, including after a pause, so the canvas comes back on screen.
        Display.getDisplay(this).setCurrent(canvas);
    }

    public final void pauseApp() {
        stopSound();
    }

    public final void destroyApp(boolean unconditional) {
        stopSound();
    }

    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public final int randomInt(int n) {
        return random.nextInt(n);
    }

    public final Image getImage(int id) {
        if (imageCache[id] == null) {
            try {
                imageCache[id] = Image.createImage("/img" + id + ".png");
            } catch (IOException exception) {
                System.out.println("Problem loading image " + id);
            }
        }
        return imageCache[id];
    }

    public final void drawSprite(Graphics graphics, int image, int x, int y, int width, int height, int srcX, int srcY) {
        // The clip cuts out a width by height window at x, y, and the whole image is drawn shifted
        // so that the sheet's point (srcX, srcY) lands on (x, y); e.g. srcX 30 at x 10 draws the
        // image from -20. The clip stays set after the call.
        graphics.setClip(x, y, width, height);
        graphics.drawImage(getImage(image), x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
    }

    public final String getText(int id) {
        if (texts == null) {
            texts = readLines("/text.txt");
        }
        return texts[id];
    }

    // Splits a UTF-8 resource into its lines, each ended by '\n'.
    final String[] readLines(String name) {
        Vector lines = new Vector();
        try {
            InputStream in = getClass().getResourceAsStream(name);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                bytes.write(b);
            }
            in.close();
            // Decoding the whole byte array at once keeps multi-byte UTF-8 characters intact; if
            // reading fails no line has been added, so the result is empty.
            String text = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            // Text after the last '\n' is not returned, and a '\r' before a '\n' stays in its
            // line.
            for (int end = text.indexOf('\n'); end != -1; end = text.indexOf('\n', start)) {
                lines.addElement(text.substring(start, end));
                start = end + 1;
            }
        } catch (IOException exception) {
            System.out.println("Problem reading " + name);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    final int textWidth(String text, int font) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += canvas.widthTable[font][text.charAt(i)];
        }
        return width;
    }

    // Breaks the text at spaces into lines no wider than width, and always at '\n'. A single word
    // wider than width keeps a line of its own.
    public final String[] wrapText(String text, int width, int font) {
        Vector lines = new Vector();
        String line = null;
        int start = 0;
        // i runs one past the end so the last word is flushed as if a '\n' followed. With "one two
        // three" and width exactly that of "one two": "one" starts the line, "one two" fits, "one
        // two three" does not, so "one two" is stored, then "three" at the end. An empty text
        // gives one empty line.
        for (int i = 0; i <= text.length(); i++) {
            boolean lineEnd = i == text.length() || text.charAt(i) == '\n';
            if (lineEnd || text.charAt(i) == ' ') {
                String word = text.substring(start, i);
                if (line == null) {
                    line = word;
                } else if (textWidth(line + " " + word, font) > width) {
                    lines.addElement(line);
                    line = word;
                } else {
                    line = line + " " + word;
                }
                if (lineEnd) {
                    lines.addElement(line);
                    line = null;
                }
                start = i + 1;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // Draws each character from the font's image with the canvas's font tables.
    public final void drawText(String text, int x, int y, Graphics graphics, int font) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            drawSprite(graphics, canvas.fontImages[font], x, y, canvas.widthTable[font][c], canvas.lineHeights[font],
                    canvas.positionTable[font][c], canvas.offsetTable[font][c]);
            x += canvas.widthTable[font][c];
        }
    }

    public final void drawTextCentered(String text, int x, int y, Graphics graphics, int font) {
        // Half the width is truncated: a text 25 wide at x 120 starts at 108.
        drawText(text, x - textWidth(text, font) / 2, y, graphics, font);
    }

    // Record index of the set's pattern data: count * width bytes, returned as count rows of width
    // unsigned values.
    public final int[][] loadBitmap(int count, int width, int set, int index) {
        int[][] bitmap = new int[count][width];
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/pattern" + set + ".bin"));
            // Only the first (index + 1) * count * width bytes are read, and the loop takes the
            // last slice of them; e.g. count 32, width 1, index 2 reads 96 bytes and uses 64 to
            // 95. If the file is shorter, readFully throws an EOFException, caught below, and the
            // bitmap stays all zeros.
            byte[] data = new byte[(index + 1) * count * width];
            in.readFully(data);
            in.close();
            for (int i = 0; i < count; i++) {
                for (int j = 0; j < width; j++) {
                    bitmap[i][j] = data[(index * count + i) * width + j] & 0xff;
                }
            }
        } catch (IOException exception) {
            System.out.println("Problem loading pattern " + set);
        }
        return bitmap;
    }

    // The set's info file holds four lines per pattern: name, description, period and finder.
    // size, width and offset are not needed to read it.
    public final String[] loadPatternInfo(int set, int size, int width, int offset, int index) {
        String[] info = new String[4];
        // The whole file is read on each call; pattern index starts at line index * 4, so the file
        // must hold at least index * 4 + 4 lines.
        System.arraycopy(readLines("/pattern" + set + ".txt"), index * 4, info, 0, 4);
        return info;
    }

    public final void playSound(int id) {
        playMusic(id, 1);
    }

    // A phone without an audio line fails to start the player: the game then carries on silently.
    public final void playMusic(int id, int loopCount) {
        stopSound();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/snd" + id + ".wav"), "audio/x-wav");
            player.setLoopCount(loopCount);
            player.start();
        } catch (Exception exception) {
            System.out.println("Problem playing sound " + id);
        }
    }

    public final void stopSound() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
