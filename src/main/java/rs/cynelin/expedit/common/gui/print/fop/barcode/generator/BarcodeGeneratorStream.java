/*
 * Renders a barcode as a PNG byte stream with barcode4j. getAsStream takes the type name and
 * message and returns a blank 10x10 white PNG for an empty message. Otherwise it draws a 600 dpi
 * grayscale bitmap rotated per the type, using a generator that getGenerator builds once per type
 * from its XML file and then reuses. Any failure is logged and turns into null instead of an
 * exception.
 */
package rs.cynelin.expedit.common.gui.print.fop.barcode.generator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.krysalis.barcode4j.BarcodeException;
import org.krysalis.barcode4j.BarcodeGenerator;
import org.krysalis.barcode4j.BarcodeUtil;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;
import org.xml.sax.SAXException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.print.fop.barcode.EBarcodeType;
import rs.cynelin.expedit.datamodel.AppConfiguration;

public class BarcodeGeneratorStream {

    /**
     * MIME type that makes BitmapCanvasProvider encode PNG.
     */
    private static final String IMG_TYPE       = "image/x-png";

    // TODO - parametrize
    private static final int    IMG_RESOLUTION = 600;

    /**
     * Per-instance cache keyed by type, so types sharing one configuration file still get separate
     * generators.
     */
    private final Map<EBarcodeType, BarcodeGenerator> m_generatorsMap = new HashMap<EBarcodeType, BarcodeGenerator>();

    /**
     * Generates bar code using given parameters and returns it as stream
     *
     * @param params list of parameters
     * <ol>
     *     <li>barcode type {@link EBarcodeType}</li>
     *     <li>message to be encoded into barcode</li>
     * </ol>
     * @return <code>InputStream</code> of generated bar code
     */
    public InputStream getAsStream(List<String> params) {
        try {
            // get enum instance of this bar code
            EBarcodeType barcodeType = EBarcodeType.getValueOfSafely(params.get(0));

            String message = params.get(1);
            if (message == null || message.length() == 0) {
                // A blank image keeps the reference resolvable when there is nothing to encode.
                BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
                Graphics g = image.createGraphics();
                g.setColor(java.awt.Color.WHITE);
                g.fillRect(0, 0, 10, 10);

                ByteArrayOutputStream os = new ByteArrayOutputStream();
                ImageIO.write(image, "png", os);
                return new ByteArrayInputStream(os.toByteArray());
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Grayscale, no antialiasing, and the type's rotation, e.g. -90 for SLBL.
                BitmapCanvasProvider provider = new BitmapCanvasProvider(out, IMG_TYPE, IMG_RESOLUTION, BufferedImage.TYPE_BYTE_GRAY, false, barcodeType.getRotation());
                BarcodeGenerator generator = getGenerator(barcodeType);
                generator.generateBarcode(provider, message);
                // finish writes the encoded bitmap into out, so the bytes must only be read after
                // it.
                provider.finish();

                return new ByteArrayInputStream(out.toByteArray());
            }
        } catch (Exception e) {
            AppUtils.getLogger().logException(e);
            // Debug mode adds a short message on standard error besides the log entry.
            if (AppConfiguration.getInstance().isDebugMode()) {
                System.err.println("DEBUG: " + e.getMessage());
            }
            return null;
        }
    }

    private BarcodeGenerator getGenerator(EBarcodeType barcodeType) throws ConfigurationException, SAXException, IOException, BarcodeException {
        // Only the first call per type parses XML; later calls reuse the stored generator.
        BarcodeGenerator generator = m_generatorsMap.get(barcodeType);
        if (generator == null) {
            DefaultConfigurationBuilder builder = new DefaultConfigurationBuilder();
            // The file name resolves relative to EBarcodeType's package.
            InputStream configStream = EBarcodeType.class.getResourceAsStream(barcodeType.getConfigurationFile());
            Configuration cfg = builder.build(configStream);
            generator = BarcodeUtil.getInstance().createBarcodeGenerator(cfg);

            m_generatorsMap.put(barcodeType, generator);
        }

        return generator;
    }
}
