package rs.cynelin.expedit.images;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Gives the application images: each one a blank, transparent image of the size of its {@link EExpeditImage},
 * created once per display and disposed with it.
 */
public final class ImagesProvider {

    private static final Map<EExpeditImage, Image> IMAGES = new EnumMap<EExpeditImage, Image>(EExpeditImage.class);
    private static final Map<EExpeditImage, ImageDescriptor> DESCRIPTORS =
            new EnumMap<EExpeditImage, ImageDescriptor>(EExpeditImage.class);

    private ImagesProvider() {
    }

    /** @return the shared image (not to be disposed by the caller), or {@code null} for {@code null} */
    public static Image getImage(final EExpeditImage image) {
        if (image == null) {
            return null;
        }
        final Display display = Display.getDefault();
        if (display.getThread() != Thread.currentThread()) {
            final Image[] result = new Image[1];
            display.syncExec(() -> result[0] = getImage(image));
            return result[0];
        }
        if (IMAGES.isEmpty()) {
            display.disposeExec(ImagesProvider::disposeImages);
        }
        return IMAGES.computeIfAbsent(image, i -> new Image(display, createImageData(i)));
    }

    /** @return a descriptor of the same image data, or {@code null} for {@code null} */
    public static synchronized ImageDescriptor getImageDescriptor(final EExpeditImage image) {
        if (image == null) {
            return null;
        }
        return DESCRIPTORS.computeIfAbsent(image, i -> {
            final ImageData data = createImageData(i);
            return ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? data : null);
        });
    }

    private static ImageData createImageData(final EExpeditImage image) {
        final PaletteData palette = new PaletteData(new RGB[] { new RGB(255, 255, 255), new RGB(0, 0, 0) });
        final ImageData data = new ImageData(image.m_width, image.m_height, 1, palette);
        data.transparentPixel = 0;
        return data;
    }

    private static void disposeImages() {
        for (final Image image : IMAGES.values()) {
            image.dispose();
        }
        IMAGES.clear();
    }
}
