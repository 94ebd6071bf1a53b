/*
 * Stand-in server for the services the Q5 app talks to (JDK only, run with
 * `java stubs/server/StandInServer.java [port] [dataDir] [storeDir]`, port 0 = a free port):
 * - the cloud lookup service (SOAP getCustomerInfo: customer number -> the system's addresses),
 * - the customer's web system: the SOAP service WebService/WS4Mobile.asmx (image upload, user
 *   faces, WebserviceHelper's login/list/record calls) and the file download FileDownload.ashx,
 * - the face-compare service (facepp/v3/compare): a confidence from how alike two images are.
 * It reads its data from dataDir (default stubs/server/data) and keeps what it is sent in
 * storeDir (default a folder under java.io.tmpdir). When listening it prints one line:
 * "StandInServer listening on http://127.0.0.1:<port>/".
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StandInServer implements HttpHandler {
    private final File data;
    private final File store;
    private String base;

    StandInServer(File data, File store) {
        this.data = data;
        this.store = store;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        File store = new File(args.length > 2 ? args[2] : System.getProperty("java.io.tmpdir") + "/q5-standin-store");
        store.mkdirs();
        StandInServer handler = new StandInServer(data, store);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", handler);
        server.start();
        handler.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.out.println("StandInServer listening on " + handler.base);
        System.out.flush();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            if (post && path.equals("/WebService/WS4Mobile.asmx")) {
                soap(ex);
            } else if ("GET".equals(ex.getRequestMethod()) && path.equals("/FileUpload/FileDownload.ashx")) {
                download(ex);
            } else if (post && path.equals("/facepp/v3/compare")) {
                compare(ex);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---- SOAP: WebService/WS4Mobile.asmx ----

    private void soap(HttpExchange ex) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(ex.getRequestBody());
        Node body = doc.getElementsByTagNameNS("*", "Body").item(0);
        Element call = body == null ? null : firstElement(body);
        if (call == null) {
            fault(ex, "no method in the SOAP body");
            return;
        }
        Map<String, String> p = new HashMap<String, String>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                p.put(n.getLocalName(), n.getTextContent());
            }
        }
        String m = call.getLocalName();
        Object result;
        if (m.equals("getCustomerInfo")) {
            String[] c = customer(0, arg(p, "number").trim());
            if (c == null) {
                fault(ex, "no customer");
                return;
            }
            result = List.of(c[1], c[2], c[3], c[4], c[5]);
        } else if (m.equals("UploadImage")) {
            byte[] bytes = decode(arg(p, "data"));
            if (bytes == null) {
                fault(ex, "data is not base64");
                return;
            }
            File dir = new File(store, "uploads");
            dir.mkdirs();
            String[] old = dir.list();
            String id = "u" + (old.length + 1);
            Files.write(new File(dir, id).toPath(), bytes);
            result = id;
        } else if (m.equals("SaveUserFace")) {
            result = saveFaces(p);
        } else if (m.equals("GetUserFace")) {
            String index = arg(p, "faceIndex").trim();
            File f = new File(faceDir(p), "face" + index);
            result = index.matches("[123]") && f.isFile() ? Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath())) : "";
        } else if (m.equals("loginValidation")) {
            String user = arg(p, "userName") + "|" + arg(p, "passWord");
            result = String.valueOf(lines("users.txt").contains(user));
        } else if (m.equals("getEscapePlaceList")) {
            result = lines("places.txt");
        } else if (m.equals("getVehicleTypeList")) {
            result = lines("types.txt");
        } else if (m.equals("getUserNameList")) {
            List<String> names = new ArrayList<String>();
            for (String line : lines("users.txt")) {
                names.add(line.split("\\|")[0]);
            }
            result = names;
        } else if (m.equals("setEscapeData")) {
            String record = String.join(",", arg(p, "escapeTime"), arg(p, "escapePlace"), arg(p, "vehicleType"),
                    arg(p, "submitUser"), arg(p, "vehiclesCard")).replace('\n', ' ') + "\n";
            Files.write(new File(store, "escape.txt").toPath(), record.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            result = "true";
        } else if (m.equals("getEscapeDataList")) {
            List<String> records = new ArrayList<String>();
            File f = new File(store, "escape.txt");
            if (f.isFile()) {
                for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                    if (line.contains(arg(p, "con"))) {
                        records.add(line);
                    }
                }
            }
            result = records;
        } else {
            fault(ex, "unknown method " + m);
            return;
        }
        String ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        sb.append('<').append(m).append("Response xmlns=\"").append(esc(ns)).append("\">");
        StringBuilder value = new StringBuilder();
        if (result instanceof List) {
            for (Object item : (List<?>) result) {
                value.append("<string>").append(esc(item.toString())).append("</string>");
            }
        } else {
            value.append(esc(result.toString()));
        }
        if (value.length() == 0) {
            sb.append('<').append(m).append("Result />");
        } else {
            sb.append('<').append(m).append("Result>").append(value).append("</").append(m).append("Result>");
        }
        sb.append("</").append(m).append("Response></soap:Body></soap:Envelope>");
        send(ex, 200, "text/xml; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** SaveUserFace: "true" when the three faces are stored, "false" for a bad userId or face */
    private String saveFaces(Map<String, String> p) throws IOException {
        try {
            Integer.parseInt(arg(p, "userId").trim());
        } catch (NumberFormatException e) {
            return "false";
        }
        byte[][] faces = new byte[3][];
        for (int i = 0; i < 3; i++) {
            faces[i] = decode(arg(p, "face" + (i + 1)));
            if (faces[i] == null) {
                return "false";
            }
        }
        File dir = faceDir(p);
        dir.mkdirs();
        for (int i = 0; i < 3; i++) {
            Files.write(new File(dir, "face" + (i + 1)).toPath(), faces[i]);
        }
        return "true";
    }

    /** faces of (dbName, did): the folder name is URL-encoded, so it holds no / and is never .. */
    private File faceDir(Map<String, String> p) throws IOException {
        return new File(new File(store, "faces"), URLEncoder.encode(arg(p, "dbName") + "|" + arg(p, "did"), "UTF-8"));
    }

    private void fault(HttpExchange ex, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Server</faultcode><faultstring>" + esc(message) + "</faultstring>"
                + "</soap:Fault></soap:Body></soap:Envelope>";
        send(ex, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    // ---- FileUpload/FileDownload.ashx?id=ID&dbn=DBN ----

    private void download(HttpExchange ex) throws IOException {
        String id = query(ex.getRequestURI().getRawQuery()).get("id");
        File f = null;
        if (id != null && !id.isEmpty() && !id.contains("/") && !id.contains("\\") && !id.contains("..")) {
            f = new File(new File(store, "uploads"), id);
            if (!f.isFile()) {
                f = new File(new File(data, "files"), id);
            }
        }
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    // ---- facepp/v3/compare ----

    private void compare(HttpExchange ex) throws IOException {
        Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String key = form.getOrDefault("api_key", "");
        String secret = form.getOrDefault("api_secret", "");
        String[] c = key.isEmpty() ? null : customer(4, key);
        if (c == null || !c[5].equals(secret)) {
            send(ex, 401, "application/json", "{\"error_message\":\"AUTHENTICATION_ERROR\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int[] g1 = gray(form.get("image_base64_1"));
        int[] g2 = gray(form.get("image_base64_2"));
        if (g1 == null || g2 == null) {
            String which = g1 == null ? "image_base64_1" : "image_base64_2";
            send(ex, 400, "application/json", ("{\"error_message\":\"INVALID_IMAGE: " + which + "\"}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        // 平均灰度差 0..255 -> 置信度：相同为 100，差 50 及以上为 0
        double diff = 0;
        for (int i = 0; i < g1.length; i++) {
            diff += Math.abs(g1[i] - g2[i]);
        }
        diff /= g1.length;
        double confidence = Math.round(Math.max(0, 100 - 2 * diff) * 1000) / 1000.0;
        send(ex, 200, "application/json", ("{\"confidence\":" + confidence + "}").getBytes(StandardCharsets.UTF_8));
    }

    /** the image scaled to 16x16 gray levels, or null when it can't be decoded */
    private static int[] gray(String base64) throws IOException {
        byte[] bytes = base64 == null ? null : decode(base64);
        BufferedImage img = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        if (img == null) {
            return null;
        }
        // 16x16 格子的平均灰度
        int w = img.getWidth(), h = img.getHeight();
        int[] sum = new int[256];
        int[] count = new int[256];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = img.getRGB(x, y);
                int cell = (y * 16 / h) * 16 + x * 16 / w;
                sum[cell] += (((rgb >> 16) & 255) * 299 + ((rgb >> 8) & 255) * 587 + (rgb & 255) * 114) / 1000;
                count[cell]++;
            }
        }
        for (int i = 0; i < 256; i++) {
            sum[i] = count[i] == 0 ? 0 : sum[i] / count[i];
        }
        return sum;
    }

    // ---- helpers ----

    /** the customer line (number|results|url2|strs|key123|secret123) whose field col equals value */
    private String[] customer(int col, String value) throws IOException {
        for (String line : lines("customers.txt")) {
            String[] f = line.replace("{base}", base).split("\\|", -1);
            if (f.length == 6 && f[col].equals(value)) {
                return f;
            }
        }
        return null;
    }

    /** the lines of a data file, without blank lines and # comments */
    private List<String> lines(String name) throws IOException {
        File f = new File(data, name);
        if (!f.isFile()) {
            return Collections.emptyList();
        }
        List<String> out = new ArrayList<String>();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                out.add(line.trim());
            }
        }
        return out;
    }

    /** base64 (line breaks allowed) -> bytes; null when empty or not base64 */
    private static byte[] decode(String s) {
        try {
            byte[] b = Base64.getDecoder().decode(s.replaceAll("\\s", ""));
            return b.length == 0 ? null : b;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Map<String, String> query(String q) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (q != null && !q.isEmpty()) {
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        return map;
    }

    private static String arg(Map<String, String> p, String name) {
        return p.getOrDefault(name, "");
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
