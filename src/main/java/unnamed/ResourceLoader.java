package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Reads animations and cuts images. An .anu file is plain text, one entry a line, '#' starting a
 * comment:
 *
 * <pre>
 * img                  the next image, whole (indices count from 0 in file order)
 * img cols rows w h    the next image, cut into cols x rows frames of w x h
 * anim                 starts the next animation
 * frame i s dx dy ...  a frame of the current animation: pieces of image i, frame s, drawn with
 *                      their top-left corner at (dx, dy) from the sprite's position
 * </pre>
 */
public final class ResourceLoader {
    private static final Hashtable kept = new Hashtable();

    /** Reads an animation; with keep set, it is read once and handed out again for the same path. */
    public static AnimData loadAnim(String path, boolean keep, ImageProvider provider) {
        AnimData data = (AnimData) kept.get(path);
        if (data != null) {
            return data;
        }
        Vector images = new Vector();
        Vector anims = new Vector();
        String[] lines = readLines(provider, path);
        for (int i = 0; i < lines.length; i++) {
            String[] v = Gfx.split(lines[i], ' ');
            if (v[0].equals("img")) {
                int index = images.size();
                images.addElement(v.length == 1 ? provider.loadImages(path, index, 1)
                        : provider.loadImageGrid(path, index, toInt(v[1]), toInt(v[2]), toInt(v[3]), toInt(v[4]), 1));
            } else if (v[0].equals("anim")) {
                anims.addElement(new Vector());
            } else if (v[0].equals("frame")) {
                int[] pieces = new int[v.length - 1];
                for (int j = 0; j < pieces.length; j++) {
                    pieces[j] = toInt(v[j + 1]);
                }
                ((Vector) anims.lastElement()).addElement(pieces);
            }
        }
        data = new AnimData();
        data.images = new Image[images.size()][];
        images.copyInto(data.images);
        data.frames = new int[anims.size()][][];
        for (int i = 0; i < data.frames.length; i++) {
            Vector frames = (Vector) anims.elementAt(i);
            data.frames[i] = new int[frames.size()][];
            frames.copyInto(data.frames[i]);
        }
        if (keep) {
            kept.put(path, data);
        }
        return data;
    }

    public static Image[] loadImages(String path) {
        return new Image[] {Gfx.loadImage(path)};
    }

    /** Cuts the image into cols x rows frames of w x h, row by row. */
    public static Image[] loadImageGrid(String path, int cols, int rows, int w, int h) {
        Image src = Gfx.loadImage(path);
        Image[] frames = new Image[cols * rows];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = Image.createImage(src, i % cols * w, i / cols * h, w, h, 0);
        }
        return frames;
    }

    /** The lines of a UTF-8 text resource, trimmed, without blank lines and '#' comments. */
    static String[] readLines(Object owner, String path) {
        Vector result = new Vector();
        try {
            InputStream in = owner.getClass().getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            String[] lines = Gfx.split(new String(out.toByteArray(), "UTF-8"), '\n');
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();
                if (line.length() > 0 && line.charAt(0) != '#') {
                    result.addElement(line);
                }
            }
        } catch (Exception e) {
            System.out.println("not read: " + path + " " + e);
        }
        String[] lines = new String[result.size()];
        result.copyInto(lines);
        return lines;
    }

    private static int toInt(String s) {
        return Integer.parseInt(s);
    }
}
