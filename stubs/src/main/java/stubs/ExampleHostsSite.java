// Stands in for the fixed *.example web hosts: track-and-trace SOAP and pages, B2C pricing and upload, routing, parcel-shop finder, update site, plain pages.
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import rs.cynelin.expedit.common.utils.FileUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.types.EB2CShipmentType;

/**
 * Answers from the store's plain files: tariff.txt (B2C prices and special shipment types), places.txt (postal code,
 * city and position), routes.txt (delivery routes by postal code and street), uploads/ (files received),
 * www/&lt;host&gt;/... (static pages and the update site); and the parcel shops and lockers from the program's own
 * table of them ({@link #LOCATIONS}), so that the finder's hits are locations that the program lists.
 */
final class ExampleHostsSite implements MiniHttp.Handler {

    static final String[] HOSTS = { "tt.courier.example", "tracking.example", "tracking-a.example", "tracking-b.example",
        "tracking-c.example", "tracking-d.example", "tracking.courier.example", "www.courier.example", "upload-service.example",
        "pricing.service.example", "routing.example", "maps.example", "assets.example", "update.example", "support.example",
        "www.vendor.example", "www.vendor-home.example" };

    private static final double EARTH_RADIUS_METERS = 6371008.8;
    private static final String LOCATIONS = "/rs/cynelin/expedit/datamodel/types/boxservicelocations.csv";
    private static final String[][] SEEDS = {
        { "tariff.txt", "# B2C partner tariff.\n# type;<shipment type>;<up to kg>;<price>\n"
            + "type;STANDARD;1;200.00\ntype;STANDARD;5;300.00\ntype;STANDARD;10;400.00\ntype;STANDARD;31.5;600.00\n"
            + "type;HEAVY;50;900.00\ntype;HEAVY2;100;1500.00\ntype;BULKY;31.5;800.00\ntype;OVERSIZED;50;1200.00\ntype;PALETTE;1000;4000.00\n"
            + "# special;<code>;<label>;<price>\nspecial;DOC;Documents envelope;150.00\nspecial;TYRE;Car tyre;500.00\nspecial;BIKE;Bicycle;900.00\n"
            + "# option;<request parameter>;<fixed price>;<percent of the parameter's Amount>\n"
            + "option;optIns;0;1.0\noption;optCod;50;1.0\noption;optexss;0;0\noption;optexcs;0;0\noption;optexdd;150;0\n"
            + "option;optsatd;200;0\noption;optdc;100;0\n# service;<delivery service code>;<price>\nservice;T13;100.00\nservice;DDT;0\n" },
        { "places.txt", "# postalCode;city;latitude;longitude\n11000;Beograd;44.8125;20.4612\n21000;Novi Sad;45.2671;19.8335\n"
            + "18000;Niš;43.3209;21.8958\n34000;Kragujevac;44.0128;20.9114\n81101;Bratislava;48.1486;17.1077\n04001;Košice;48.7164;21.2611\n"
            + "01001;Žilina;49.2231;18.7394\n71000;Sarajevo;43.8563;18.4131\n78000;Banja Luka;44.7722;17.1910\n81000;Podgorica;42.4304;19.2594\n" },
        { "routes.txt", "# postalCode;street (empty: the rest of the postal code);vehicle route;walking route\n"
            + "11000;Knez Mihailova;101;501\n11000;Njegoševa;102;502\n11000;;100;500\n21000;Zmaj Jovina;201;601\n21000;;200;600\n"
            + "81101;Obchodná;301;701\n81101;;300;700\n71000;Zmaja od Bosne;401;801\n71000;;400;800\n" },
        { "www/update.example/expedit/repositories.txt", "ORDINAL\n1;100;http://update.example/expedit;/client;/backoffice;/client64;/backoffice64\n" },
        { "www/update.example/expedit/repositoryName.txt", "Expedit update site\n" } };

    private final File m_store;
    private final ShipmentTracking m_tracking;

    ExampleHostsSite(final File store, final ShipmentTracking tracking) throws IOException {
        m_store = store;
        m_tracking = tracking;
        for (final String[] seed : SEEDS) {
            final File file = new File(store, seed[0]);
            if (!file.exists()) {
                Files.createDirectories(file.getParentFile().toPath());
                Files.writeString(file.toPath(), seed[1], StandardCharsets.UTF_8);
            }
        }
    }

    @Override
    public MiniHttp.Response handle(final MiniHttp.Request r) throws Exception {
        System.out.println("[web] " + r.m_method + " " + r.m_scheme + "://" + r.m_host + r.m_path);
        if (r.m_path.endsWith("/service_soap.php")) {
            // Any request to this path other than ?wsdl is treated as a SOAP call, whatever its
            // method, though the SOAP 1.1 HTTP binding uses POST.
            return r.m_params.containsKey("wsdl") ? new MiniHttp.Response(200, "text/xml; charset=UTF-8", wsdl(r).getBytes(StandardCharsets.UTF_8))
                    : soap(r);
        }
        switch (r.m_host + r.m_path) {
            case "pricing.service.example/websvc/getShippingPrice":
                return MiniHttp.Response.text(200, price(r));
            case "pricing.service.example/websvc/getSpecialShipmentTypes":
                final StringBuilder types = new StringBuilder();
                for (final String[] special : records("tariff.txt", "special")) {
                    types.append(special[1]).append(';').append(special[2]).append('\n');
                }
                return MiniHttp.Response.text(200, types.toString());
            case "upload-service.example/websvc/fileupload":
                return MiniHttp.Response.text(200, upload(r));
            case "routing.example/route":
                return MiniHttp.Response.text(200, route(r));
            case "maps.example/parcelshop/search":
                return MiniHttp.Response.text(200, parcelShops(r));
            default:
                break;
        }
        final String code = first(r.param("shipment"), r.param("tracenumber"), r.param("sdg_lfdnr"));
        if (r.m_host.startsWith("tracking") && !code.isEmpty()) {
            return MiniHttp.Response.html(trackingPage(code, first(r.param("center"), r.param("sdg_mandnr"))));
        }
        // Every .png path gets the same generated marker, even where www/ holds a file of that
        // name.
        if (r.m_path.endsWith(".png")) {
            return new MiniHttp.Response(200, "image/png", marker());
        }
        return staticFile(r);
    }

    private String wsdl(final MiniHttp.Request r) {
        final StringBuilder messages = new StringBuilder();
        final StringBuilder operations = new StringBuilder();
        final StringBuilder bindings = new StringBuilder();
        for (final String op : new String[] { "getShipmentDet", "getParcelStatusDet" }) {
            messages.append("<message name=\"").append(op).append("Request\">");
            for (final String part : new String[] { "landnr:int", "mandnr:string", "lfdnr:string", "land:string", "km_mandnr:string",
                "kundenr:string", "sprache:string" }) {
                messages.append("<part name=\"").append(part.split(":")[0]).append("\" type=\"xsd:").append(part.split(":")[1]).append("\"/>");
            }
            messages.append("</message><message name=\"").append(op).append("Response\"><part name=\"return\" type=\"xsd:anyType\"/></message>");
            operations.append("<operation name=\"").append(op).append("\"><input message=\"tns:").append(op)
                    .append("Request\"/><output message=\"tns:").append(op).append("Response\"/></operation>");
            bindings.append("<operation name=\"").append(op).append("\"><soap:operation soapAction=\"urn:Shipments#").append(op)
                    .append("\" style=\"rpc\"/><input><soap:body use=\"literal\" namespace=\"urn:Shipments\"/></input>")
                    .append("<output><soap:body use=\"literal\" namespace=\"urn:Shipments\"/></output></operation>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<definitions name=\"Shipments\" targetNamespace=\"urn:Shipments\""
                + " xmlns:tns=\"urn:Shipments\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns=\"http://schemas.xmlsoap.org/wsdl/\">"
                + messages + "<portType name=\"WebtracePortType\">" + operations + "</portType>"
                + "<binding name=\"WebtraceBinding\" type=\"tns:WebtracePortType\"><soap:binding style=\"rpc\""
                + " transport=\"http://schemas.xmlsoap.org/soap/http\"/>" + bindings + "</binding>"
                + "<service name=\"Webtrace\"><port name=\"WebtracePort\" binding=\"tns:WebtraceBinding\"><soap:address location=\""
                + r.m_scheme + "://" + r.m_host + r.m_path + "\"/></port></service></definitions>\n";
    }

    /** getShipmentDet and getParcelStatusDet: landnr, mandnr (centre), lfdnr (parcel number), land, km_mandnr, kundenr, sprache. */
    private MiniHttp.Response soap(final MiniHttp.Request r) throws Exception {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        final Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(r.m_body));
        final Element body = (Element) document.getElementsByTagNameNS("*", "Body").item(0);
        final Element call = firstElement(body == null ? null : body.getFirstChild());
        final List<String> args = new ArrayList<String>();
        // Arguments are taken by position, with element names ignored: the second is the centre
        // and the third the parcel number.
        for (Element arg = firstElement(call == null ? null : call.getFirstChild()); arg != null; arg = firstElement(arg.getNextSibling())) {
            args.add(arg.getTextContent().trim());
        }
        final String operation = call == null ? "" : call.getLocalName();
        final ShipmentTracking.Parcel parcel = args.size() >= 3 ? m_tracking.find(args.get(2), args.get(1)) : null;
        if (parcel == null || !(operation.equals("getShipmentDet") || operation.equals("getParcelStatusDet"))) {
            return soapAnswer(500, "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>"
                    + (parcel == null ? "Shipment not found" : "Unknown operation " + escape(operation)) + "</faultstring></SOAP-ENV:Fault>");
        }
        final long now = System.currentTimeMillis();
        final String number = escape(args.get(0) + "-" + args.get(1) + "-" + parcel.m_base);
        final StringBuilder result = new StringBuilder();
        if (operation.equals("getShipmentDet")) {
            final ShipmentTracking.Status status = m_tracking.current(parcel, now);
            result.append("<ShipmentNumber>").append(number).append("</ShipmentNumber><Status>").append(escape(status.m_code.getDescription()))
                    .append("</Status><StatusCode>").append(status.m_code.getNumericStatus()).append("</StatusCode><NameOfReceiver>")
                    .append(escape(parcel.m_receiver)).append("</NameOfReceiver><Weight>")
                    .append(String.format(Locale.US, "%.2f", parcel.m_shipmentWeight)).append("</Weight>");
        } else {
            for (final ShipmentTracking.Status status : m_tracking.history(parcel, now)) {
                result.append("<item><ParcelNumber>").append(number).append("</ParcelNumber><Date>")
                        .append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(status.m_time))).append("</Date><Time>")
                        .append(new SimpleDateFormat("HH:mm:ss").format(new Date(status.m_time))).append("</Time><Status>")
                        .append(escape(status.m_code.getDescription())).append("</Status><StatusCodeX>").append(status.m_code.getNumericStatus())
                        .append("</StatusCodeX><Center>").append(escape(parcel.m_center)).append("</Center><Remark></Remark></item>");
            }
        }
        return soapAnswer(200, "<ns1:" + operation + "Response xmlns:ns1=\"urn:Shipments\"><return>" + result + "</return></ns1:"
                + operation + "Response>");
    }

    private static MiniHttp.Response soapAnswer(final int status, final String body) {
        return new MiniHttp.Response(status, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>" + body
                + "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8));
    }

    private String trackingPage(final String code, final String center) {
        final ShipmentTracking.Parcel parcel = m_tracking.find(code, center);
        final StringBuilder page = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>Shipment tracking</title></head><body>"
                + "<table><tr><td><b>Shipment tracking</b></td><td>" + escape(code) + "</td></tr></table>");
        if (parcel == null) {
            page.append("<p>No shipment with the number ").append(escape(code)).append(" was found.</p>");
        } else {
            page.append("<table border=\"1\"><tr><th>Date</th><th>Time</th><th>Status</th><th>Centre</th></tr>");
            for (final ShipmentTracking.Status status : m_tracking.history(parcel, System.currentTimeMillis())) {
                page.append("<tr><td>").append(new SimpleDateFormat("dd.MM.yyyy").format(new Date(status.m_time))).append("</td><td>")
                        .append(new SimpleDateFormat("HH:mm").format(new Date(status.m_time))).append("</td><td>")
                        .append(escape(status.m_code.getDescription())).append("</td><td>").append(escape(parcel.m_center)).append("</td></tr>");
            }
            page.append("</table><p>Parcel ").append(escape(parcel.m_code)).append(", receiver ").append(escape(parcel.m_receiver)).append("</p>");
        }
        return page.append("</body></html>").toString();
    }

    /** @return the price of the shipment from the tariff, "NULL" when the tariff has none */
    private String price(final MiniHttp.Request r) throws IOException {
        double price = -1;
        final String special = r.param("specialShipmentTypeCode");
        if (!special.isEmpty()) {
            for (final String[] line : records("tariff.txt", "special")) {
                if (line[1].equalsIgnoreCase(special)) {
                    price = Double.parseDouble(line[3]);
                }
            }
        } else {
            final String type = EB2CShipmentType.getValueOfSafely(r.param("shipmentType")).name();
            final double weight = Double.parseDouble(first(r.param("weight"), "0").replace(',', '.'));
            double limit = Double.MAX_VALUE;
            for (final String[] line : records("tariff.txt", "type")) {
                final double upTo = Double.parseDouble(line[2]);
                if (line[1].equals(type) && weight <= upTo && upTo < limit) {
                    limit = upTo;
                    price = Double.parseDouble(line[3]);
                }
            }
        }
        if (price < 0) {
            return "NULL";
        }
        for (final String[] option : records("tariff.txt", "option")) {
            if ("true".equalsIgnoreCase(r.param(option[1]))) {
                final double amount = Double.parseDouble(first(r.param(option[1] + "Amount"), "0"));
                price += Double.parseDouble(option[2]) + amount * Double.parseDouble(option[3]) / 100;
            }
        }
        for (final String[] service : records("tariff.txt", "service")) {
            if (service[1].equalsIgnoreCase(r.param("deliveryService"))) {
                price += Double.parseDouble(service[2]);
            }
        }
        return String.format(Locale.US, "%.2f", price);
    }

    /** Keeps the multipart part fileContent under the name in part fileID. */
    private String upload(final MiniHttp.Request r) throws IOException {
        final String boundary = r.header("content-type").replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        final String body = new String(r.m_body, StandardCharsets.ISO_8859_1);
        String fileID = null;
        String content = null;
        for (final String part : body.split("--" + Pattern.quote(boundary))) {
            final int start = part.indexOf("\r\n\r\n");
            if (start < 0) {
                continue;
            }
            final String headers = part.substring(0, start);
            final String rest = part.substring(start + 4);
            final String value = rest.endsWith("\r\n") ? rest.substring(0, rest.length() - 2) : rest;
            if (headers.contains("name=\"fileID\"")) {
                fileID = value.trim();
            } else if (headers.contains("name=\"fileContent\"")) {
                content = value;
            }
        }
        if (fileID == null || content == null || !fileID.matches("[A-Za-z0-9._-]+") || fileID.startsWith(".")) {
            return "ERROR: fileID and fileContent needed";
        }
        final File target = new File(m_store, "uploads/" + fileID);
        Files.createDirectories(target.getParentFile().toPath());
        Files.write(target.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
        System.out.println("[web] upload kept: " + target);
        return "OK";
    }

    /** One line "routeNr;centerAbbr;centerNr;method;level;courier;lat;lon" from routes.txt, or nothing. */
    private String route(final MiniHttp.Request r) throws IOException {
        final String postalCode = digits(r.param("postalCode"));
        final String address = key(r.param("address").replaceAll("[0-9].*$", ""));
        String[] match = null;
        String level = null;
        for (final String[] line : records("routes.txt", null)) {
            if (digits(line[0]).equals(postalCode)) {
                if (!line[1].isEmpty() && address.startsWith(key(line[1])) && (match == null || "POSTAL_CODE".equals(level))) {
                    match = line;
                    level = "STREET";
                } else if (line[1].isEmpty() && match == null) {
                    match = line;
                    level = "POSTAL_CODE";
                }
            }
        }
        if (match == null) {
            return "";
        }
        final boolean walk = "WALK".equals(r.param("courier"));
        final String[] place = place(postalCode, r.param("city"));
        return String.join(";", walk ? match[3] : match[2], r.param("center"), first(r.param("centerNr"), "0"), "CYNELIN_CITY_EXPRESS",
                level, walk ? "WALK" : "VEHICLE", place == null ? "0" : place[2], place == null ? "0" : place[3]) + "\n";
    }

    /** "ORIGIN;lat;lon" for the postal code's (or city's) place, then the locations of the type within the radius. */
    private String parcelShops(final MiniHttp.Request r) throws IOException {
        final String[] origin = place(digits(r.param("postalCode")), r.param("city"));
        if (origin == null) {
            return "";
        }
        final double lat = Double.parseDouble(origin[2]);
        final double lon = Double.parseDouble(origin[3]);
        final double radius = Double.parseDouble(first(r.param("radius"), "5000"));
        final StringBuilder answer = new StringBuilder("ORIGIN;" + origin[2] + ";" + origin[3] + "\n");
        final String service = "LOCKER".equalsIgnoreCase(r.param("type")) ? "DROPBOX_DELIVERY" : "PARCEL_SHOP";
        try (InputStream in = ExampleHostsSite.class.getResourceAsStream(LOCATIONS)) {
            // SERVICE;COUNTRY;CODE;TITLE;STREET;HOUSE_NUMBER;POSTAL_CODE;CITY;LATITUDE;LONGITUDE;WORKING_HOURS
            for (final String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                final String[] location = line.split(";", -1);
                if (location[0].equals(service) && distance(lat, lon, Double.parseDouble(location[8]), Double.parseDouble(location[9])) <= radius) {
                    answer.append(String.join(";", Arrays.copyOfRange(location, 2, 10))).append('\n');
                }
            }
        }
        return answer.toString();
    }

    private String[] place(final String postalCode, final String city) throws IOException {
        String[] byCity = null;
        for (final String[] place : records("places.txt", null)) {
            if (!postalCode.isEmpty() && digits(place[0]).equals(postalCode)) {
                return place;
            }
            if (byCity == null && !city.isBlank() && key(place[1]).equals(key(city))) {
                byCity = place;
            }
        }
        return byCity;
    }

    private MiniHttp.Response staticFile(final MiniHttp.Request r) throws IOException {
        final Path root = new File(m_store, "www").toPath().toAbsolutePath().normalize();
        Path path = root.resolve(r.m_host + r.m_path).normalize();
        if (!path.startsWith(root.resolve(r.m_host))) {
            return MiniHttp.Response.text(404, "Not found\n");
        }
        final File zip = path.resolveSibling("update.zip").toFile();
        // When update.zip exists beside it, checksum.txt is computed from the zip, ahead of any
        // stored checksum.txt.
        if (path.getFileName() != null && "checksum.txt".equals(path.getFileName().toString()) && zip.isFile()) {
            return MiniHttp.Response.text(200, FileUtils.getChecksum(zip));
        }
        if (Files.isDirectory(path)) {
            path = path.resolve("index.html");
        }
        if (Files.isRegularFile(path)) {
            final String name = path.getFileName().toString();
            final String type = name.endsWith(".html") || name.endsWith(".php") || name.endsWith(".htm") ? "text/html; charset=UTF-8"
                    : name.endsWith(".txt") ? "text/plain; charset=UTF-8" : "application/octet-stream";
            return new MiniHttp.Response(200, type, Files.readAllBytes(path));
        }
        if ("update.example".equals(r.m_host) || r.m_host.endsWith("courier.example") || r.m_host.startsWith("tracking")) {
            return MiniHttp.Response.text(404, "Not found: " + r.m_host + r.m_path + "\n");
        }
        // Missing pages on the other hosts answer 200 with this placeholder, where a web server
        // would answer 404.
        return MiniHttp.Response.html("<html><head><meta charset=\"UTF-8\"><title>Expedit</title></head><body><h1>Expedit</h1><p>"
                + escape(r.m_host + r.m_path) + "</p><p>The page of this address is kept in the stand-in's store as www/"
                + escape(r.m_host + r.m_path) + ".</p></body></html>");
    }

    /** A round map pointer. */
    private static byte[] marker() throws IOException {
        final BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(200, 30, 30));
        g.fillOval(2, 2, 20, 20);
        g.dispose();
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** @return the ';'-separated lines of a store file whose first field is the kind (any line for null) */
    private List<String[]> records(final String name, final String kind) throws IOException {
        final List<String[]> records = new ArrayList<String[]>();
        for (final String line : Files.readAllLines(new File(m_store, name).toPath(), StandardCharsets.UTF_8)) {
            final String[] fields = line.split(";", -1);
            if (!line.isBlank() && !line.startsWith("#") && (kind == null || fields[0].equals(kind))) {
                records.add(fields);
            }
        }
        return records;
    }

    private static double distance(final double lat1, final double lon1, final double lat2, final double lon2) {
        final double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static Element firstElement(final Node start) {
        Node node = start;
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String first(final String... values) {
        for (final String value : values) {
            if (value != null && !value.isBlank()) {
                return value.trim();
            }
        }
        return "";
    }

    private static String digits(final String text) {
        return text == null ? "" : text.replaceAll("\\D", "");
    }

    private static String key(final String text) {
        return StringUtils.unicodeToAscii(text == null ? "" : text).toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "");
    }

    private static String escape(final String text) {
        return (text == null ? "" : text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
