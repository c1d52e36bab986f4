// A small stand-in for the app's server: draws the PNGs it serves (captcha images, feature images).
package server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * PNG bytes for the server: a captcha picture drawn from its code, and one solid-colour picture
 * per feature name of the home screen.
 */
final class Images {

    private static final String[] FEATURES = {"anatomy", "exercise_videos", "exercise_report",
            "workout", "food_stuff", "diet", "widget"};
    private static final Color[] FEATURE_COLORS = {new Color(0xC62828), new Color(0x1565C0),
            new Color(0x2E7D32), new Color(0xEF6C00), new Color(0x6A1B9A), new Color(0x00838F),
            new Color(0x4E342E)};

    private Images() {
    }

    /** The code's characters in dark colours at jittered heights, crossed by two light lines. */
    static byte[] captcha(String code, Random random) {
        BufferedImage image = new BufferedImage(30 * code.length() + 20, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 32));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(random.nextInt(100), random.nextInt(100), random.nextInt(100)));
            g.drawString(String.valueOf(code.charAt(i)), 10 + 30 * i, 34 + random.nextInt(9) - 4);
        }
        g.setStroke(new BasicStroke(2));
        for (int i = 0; i < 2; i++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.drawLine(0, random.nextInt(50), image.getWidth(), random.nextInt(50));
        }
        g.dispose();
        return png(image);
    }

    /** A solid picture in the feature's own colour, or null for a name the home screen has not. */
    static byte[] feature(String name) {
        for (int i = 0; i < FEATURES.length; i++) {
            if (FEATURES[i].equals(name)) {
                BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(FEATURE_COLORS[i]);
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                g.dispose();
                return png(image);
            }
        }
        return null;
    }

    private static byte[] png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
