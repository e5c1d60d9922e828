// Stand-in back-end for tests and manual runs: pictures made at run time with javax.imageio
// (headless AWT, no fonts needed): a plain placeholder (one colour and one shape) for covers,
// avatars and article images, and the captcha, whose digits are drawn as seven-segment bars.
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Random;

final class Pictures {
    private Pictures() {
    }

    /** A size x size PNG: a colour picked from key, with a light circle in the middle. */
    static byte[] placeholder(String key, int size) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor((key.hashCode() & 0xff) / 255f, 0.45f, 0.8f));
        g.fillRect(0, 0, size, size);
        g.setColor(new Color(255, 255, 255, 150));
        g.fillOval(size / 4, size / 4, size / 2, size / 2);
        g.dispose();
        return png(img);
    }

    /** Segments a..g of each digit, as in a seven-segment display. */
    private static final String[] SEGMENTS = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};

    static byte[] captcha(String code) {
        int w = 30 * code.length() + 20, h = 50;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, w, h);
        Random rnd = new Random(code.hashCode());
        g.setColor(new Color(180, 190, 200));
        for (int i = 0; i < 6; i++) g.drawLine(rnd.nextInt(w), rnd.nextInt(h), rnd.nextInt(w), rnd.nextInt(h));
        g.setColor(new Color(40, 60, 120));
        for (int i = 0; i < code.length(); i++) {
            int x = 12 + i * 30, y = 8, dw = 18, dh = 34, t = 4;
            String seg = SEGMENTS[code.charAt(i) - '0'];
            if (seg.indexOf('a') >= 0) g.fillRect(x, y, dw, t);
            if (seg.indexOf('b') >= 0) g.fillRect(x + dw - t, y, t, dh / 2);
            if (seg.indexOf('c') >= 0) g.fillRect(x + dw - t, y + dh / 2, t, dh / 2);
            if (seg.indexOf('d') >= 0) g.fillRect(x, y + dh - t, dw, t);
            if (seg.indexOf('e') >= 0) g.fillRect(x, y + dh / 2, t, dh / 2);
            if (seg.indexOf('f') >= 0) g.fillRect(x, y, t, dh / 2);
            if (seg.indexOf('g') >= 0) g.fillRect(x, y + dh / 2 - t / 2, dw, t);
        }
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
