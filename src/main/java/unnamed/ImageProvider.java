package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Maps an animation's image index to an image file for ResourceLoader.loadAnim. index is the
 * image's position in the .anu file; scaleDiv is passed as 1.
 */
public interface ImageProvider {
    Image[] loadImages(String anuPath, int index, int scaleDiv);

    Image[] loadImageGrid(String anuPath, int index, int cols, int rows, int frameW, int frameH, int scaleDiv);
}
