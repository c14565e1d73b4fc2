/*
 * Resolves custom-scheme URIs met during an XSLT or FO transformation into in-memory StreamSource
 * objects. resolve tests the prefix in a fixed order (image, crimage, template, customVariables,
 * barcode, logo) and returns null for anything else, which lets the processor fall back to its
 * default resolution. Images are re-encoded through SWT's ImageLoader into a byte buffer.
 * Templates come from the classpath under a customer folder computed once in the constructor.
 * Barcodes go to one BarcodeGeneratorStream kept for the resolver's lifetime, so its generator
 * cache is reused across calls.
 */
package rs.cynelin.expedit.common.gui.print.fop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.print.PrintConfiguration;
import rs.cynelin.expedit.common.gui.print.fop.barcode.generator.BarcodeGeneratorStream;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

/**
 * URI resolver used when building xml for printing purposes
 */
public class ResourceResolver implements URIResolver {

    /* 
     * Shipper logo image of the current session
     */
    private static final String PROTOCOL_LOGO             = "logo://";
    /* 
     * Image is fetched from application images
     */
    public static final String  PROTOCOL_IMAGE            = "image://";
    /* 
     * Image is fetched from rs.cynelin.expedit.common.resources plugin
     */
    public static final String  PROTOCOL_COMMON_RESOURCE_IMAGE = "crimage://";
    /* 
     * Semicolon separated list of parameters to be passed to barcode generator
     * 1) EBarcodeType enumeration (used to fetch the barcode configuration)
     * 2) Message that is to be encoded into barcode
     */
    private static final String PROTOCOL_BARCODE          = "barcode://";
    
    /*
     * File from the templates folder should be fetched
     */
    private static final String PROTOCOL_TEMPLATE         = "template://";
    
    /*
     * Get custom variables as XSL template
     */
    private static final String PROTOCOL_CUSTOM_VARIABLES = "customVariables://";
    
    /**
     * Customer-specific template folder, fixed at construction; a short code of XY gives
     * templates/xy/.
     */
    private final String m_pathTemplates;

    private static final int INDEX_IMAGE            = PROTOCOL_IMAGE.length();
    private static final int INDEX_COMMON_RESOURCE_IMAGE  = PROTOCOL_COMMON_RESOURCE_IMAGE.length();
    private static final int INDEX_BARCODE          = PROTOCOL_BARCODE.length();
    private static final int INDEX_TEMPLATE         = PROTOCOL_TEMPLATE.length();

    private BarcodeGeneratorStream m_barcodeGeneratorStream = null;

    public ResourceResolver() {
        m_pathTemplates = String.format("templates/%s/", WorkspaceUtils.getCustomerShortCode(true).toLowerCase());
        m_barcodeGeneratorStream = new BarcodeGeneratorStream();
    }

    @Override
    public Source resolve(String uri, String realPath) throws TransformerException {

        if (uri.startsWith(PROTOCOL_IMAGE)) {
            // The name after the prefix is mapped to an application image; the lookup can yield
            // null, which is handled below.
            Image image = ImagesProvider.getImage(EExpeditImage.getValueOfSafely(uri.substring(INDEX_IMAGE)));

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageLoader loader = new ImageLoader();
            if (image != null) {
                loader.data = new ImageData[] {image.getImageData()};
                // Re-encodes the pixel data in the image's own type into the buffer.
                loader.save(out, image.type);
            } else {
                // fall back to the "missing image" placeholder
                Image noImage = ImageDescriptor.getMissingImageDescriptor().createImage();
                loader.data = new ImageData[] {noImage.getImageData()};
                loader.save(out, noImage.type);
                // Only the placeholder created here is disposed; the image from ImagesProvider is
                // left alone.
                noImage.dispose();
            }

            return new StreamSource(new ByteArrayInputStream(out.toByteArray()));
        } else if (uri.startsWith(PROTOCOL_COMMON_RESOURCE_IMAGE)) {
            // Set by either failure path (no descriptor or no image) so the placeholder is written
            // in one place.
            boolean imgFailed = false;
            URL url = org.eclipse.core.runtime.Platform.getBundle("rs.cynelin.expedit.common.resources").getResource(
                    uri.substring(INDEX_COMMON_RESOURCE_IMAGE));
            
            ImageDescriptor imgDesc = ImageDescriptor.createFromURL(url);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageLoader loader = new ImageLoader();
            if (imgDesc != null) {
                Image image = imgDesc.createImage();
                if (image != null) {
                    loader.data = new ImageData[] {image.getImageData()};
                    loader.save(out, image.type);
                    // Disposed right after encoding because it was created from the descriptor
                    // here.
                    image.dispose();
                } else {
                    imgFailed = true;
                }
            } else {
                imgFailed = true;
            }
            
            // fall back to the "missing image" placeholder
            if (imgFailed) {
                Image noImage = ImageDescriptor.getMissingImageDescriptor().createImage();
                loader.data = new ImageData[] {noImage.getImageData()};
                loader.save(out, noImage.type);
                noImage.dispose();
            }
            
            return new StreamSource(new ByteArrayInputStream(out.toByteArray()));
        } else if (uri.startsWith(PROTOCOL_TEMPLATE)) {
            InputStream stream = ResourceResolver.class.getResourceAsStream(m_pathTemplates + uri.substring(INDEX_TEMPLATE));
            return new StreamSource(stream);
        } else if (uri.startsWith(PROTOCOL_CUSTOM_VARIABLES)) {
            // A new PrintConfiguration is built on every request and its XSL text is handed over
            // as UTF-8 bytes.
            PrintConfiguration config = new PrintConfiguration();
            String xslTemplate = config.getXSLFormattedTemplate();
            InputStream is = new ByteArrayInputStream(xslTemplate.getBytes(StandardCharsets.UTF_8));
            return new StreamSource(is);
        } else if (uri.startsWith(PROTOCOL_BARCODE)) {
            List<String> params = StringUtils.splitAsList(uri.substring(INDEX_BARCODE), ";", false, false);
            InputStream stream = getBarcodeGeneratorStream().getAsStream(params);
            // A failed generation comes back as null and is passed through as a null Source.
            return stream == null ? null : new StreamSource(stream);
        } else if (uri.startsWith(PROTOCOL_LOGO)) {
            Image logoImage = SessionDataProvider.getInstance().getShipperLogoImage();
            // No placeholder for a missing logo, unlike the image schemes.
            if (logoImage == null) return null;

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageLoader loader = new ImageLoader();
            loader.data = new ImageData[] {logoImage.getImageData()};
            loader.save(out, logoImage.type);
            return new StreamSource(new ByteArrayInputStream(out.toByteArray()));
        }

        // Unknown scheme: null hands resolution back to the transformer's default behaviour.
        return null;
    }

    private BarcodeGeneratorStream getBarcodeGeneratorStream() {
        return m_barcodeGeneratorStream;
    }
}
