package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * The images the server makes itself: plain colour placeholders for the seed's avatars and logos,
 * captcha images, QR codes, and thumbnails of uploaded pictures. Only pixel work: no fonts needed.
 */
final class Images {

    private Images() {
    }

    static byte[] solidPng(String color, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Color c = Color.decode(color == null ? "#888888" : color);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, c.getRGB());
            }
        }
        return png(image);
    }

    /** Digit glyphs, 3x5 pixels each, one row per string. */
    private static final String[][] DIGITS = {
            {"111", "101", "101", "101", "111"}, {"010", "110", "010", "010", "111"},
            {"111", "001", "111", "100", "111"}, {"111", "001", "111", "001", "111"},
            {"101", "101", "111", "001", "001"}, {"111", "100", "111", "001", "111"},
            {"111", "100", "111", "101", "111"}, {"111", "001", "010", "010", "010"},
            {"111", "101", "111", "101", "111"}, {"111", "101", "111", "001", "111"}};

    /** The code drawn as large pixel digits, for the captcha row of the login screen. */
    static byte[] captchaPng(String code) {
        int scale = 6;
        int width = (code.length() * 4 + 1) * scale;
        int height = 7 * scale;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, ((x + y) % 7 == 0) ? 0xDDDDDD : 0xFFFFFF);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            String[] glyph = DIGITS[code.charAt(i) - '0'];
            for (int gy = 0; gy < 5; gy++) {
                for (int gx = 0; gx < 3; gx++) {
                    if (glyph[gy].charAt(gx) == '1') {
                        fill(image, ((i * 4 + 1 + gx) * scale), ((gy + 1) * scale), scale, 0x1F3A68);
                    }
                }
            }
        }
        return png(image);
    }

    static byte[] qrPng(String content, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            return png(image);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A smaller PNG of the picture (longest side at most max), or null when the bytes are no picture. */
    static byte[] thumbnail(byte[] data, int max) {
        try {
            BufferedImage source = ImageIO.read(new ByteArrayInputStream(data));
            if (source == null) {
                return null;
            }
            double f = Math.min(1.0, (double) max / Math.max(source.getWidth(), source.getHeight()));
            int w = Math.max(1, (int) Math.round(source.getWidth() * f));
            int h = Math.max(1, (int) Math.round(source.getHeight() * f));
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(source, 0, 0, w, h, null);
            g.dispose();
            return png(image);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static void fill(BufferedImage image, int x0, int y0, int size, int rgb) {
        for (int y = y0; y < y0 + size && y < image.getHeight(); y++) {
            for (int x = x0; x < x0 + size && x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
    }

    private static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
