// Stand-in for the app's own backend server (not available): placeholder images and zip files.
package stubs.backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public class Util {
    static { System.setProperty("java.awt.headless", "true"); }

    /** A PNG of the given size, filled with a colour derived from the text. */
    public static byte[] png(int w, int h, String text) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x808080 | (text.hashCode() & 0x7f7f7f)));
        g.fillOval(1, 1, w - 2, h - 2);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", bos); } catch (IOException e) { throw new RuntimeException(e); }
        return bos.toByteArray();
    }

    /** A zip of the given entries (name -> bytes). */
    public static byte[] zip(Map<String, byte[]> entries) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bos)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                z.putNextEntry(new ZipEntry(e.getKey()));
                z.write(e.getValue());
                z.closeEntry();
            }
        } catch (IOException e) { throw new RuntimeException(e); }
        return bos.toByteArray();
    }
}
