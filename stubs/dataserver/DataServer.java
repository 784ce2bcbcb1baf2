package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the data server that the logger's Upload posts to (the real one can't be had
 * here). It listens on this machine, takes the POST at /ohmmapper/upload_ohmmapper_data.php,
 * parses the XML and keeps each reading (printed, and in readings); it answers 200 with what it
 * stored, or 404 when the document holds no reading.
 * Run: java stubs/dataserver/DataServer.java [port], default 8080.
 */
public class DataServer {
    public static final String PATH = "/ohmmapper/upload_ohmmapper_data.php";

    /** One stored reading: "user datetime latitude longitude resistance_1 .. resistance_n". */
    public final List<String> readings = Collections.synchronizedList(new ArrayList<String>());
    /** The status of each answer sent. */
    public final List<Integer> answers = Collections.synchronizedList(new ArrayList<Integer>());
    private final HttpServer server;

    public DataServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        StringBuilder stored = new StringBuilder();
        int status = 404;
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(exchange.getRequestBody()).getDocumentElement();
            String user = text(root, "user_name");
            NodeList data = root.getElementsByTagName("ohmmapper_data");
            for (int i = 0; i < data.getLength(); i++) {
                Element ohm = (Element) data.item(i);
                StringBuilder reading = new StringBuilder(user + " " + text(ohm, "datetime") + " "
                        + text(ohm, "latitude") + " " + text(ohm, "longitude"));
                int n = Integer.parseInt(text(ohm, "number_of_receiver"));
                for (int j = 1; j <= n; j++) {
                    reading.append(' ').append(text(ohm, "resistance_" + j));
                }
                readings.add(reading.toString());
                System.out.println("stored: " + reading);
                stored.append(reading).append('\n');
                status = 200;
            }
        } catch (Exception e) {
            status = 400;
            stored.append(e).append('\n');
        }
        byte[] body = (status == 404 ? "no reading\n" : stored.toString()).getBytes(StandardCharsets.UTF_8);
        answers.add(status);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String text(Element e, String tag) {
        NodeList nodes = e.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    public static void main(String[] args) throws IOException {
        DataServer server = new DataServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Data server stand-in on http://127.0.0.1:" + server.port() + PATH);
    }
}
