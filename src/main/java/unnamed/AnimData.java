package unnamed;

import javax.microedition.lcdui.Image;

/** An animation file as read by ResourceLoader.loadAnim. */
public final class AnimData {
    /** The frames of each image: one for a whole image, cols x rows for a grid. */
    Image[][] images;
    /** frames[anim][frame] holds the pieces as image, frame of the image, dx, dy. */
    int[][][] frames;
}
