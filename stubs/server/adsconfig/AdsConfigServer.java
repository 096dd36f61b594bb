/*
 * Stand-in for the ads config web service, which cannot be had here: a small HTTP server on
 * loopback only that answers the form POST of PackageID with the AdsConfig XML kept for that
 * package in its own settings (keys PACKAGE.Active, PACKAGE.Facebook, PACKAGE.Google,
 * PACKAGE.Unity; a tag without a setting is left out of the reply).
 */
package adsconfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class AdsConfigServer implements AutoCloseable {
    private static final String PATH = "/apps.asmx/AppGetAdsConfig";
    private static final String[] TAGS = {"Active", "Facebook", "Google", "Unity"};

    private final HttpServer server;
    private final Properties settings;

    public AdsConfigServer(Properties settings) throws IOException {
        this.settings = settings;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::answer);
        server.start();
    }

    /** Loads the settings from a properties file. */
    public static AdsConfigServer fromFile(String path) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new java.io.FileInputStream(path)) {
            settings.load(in);
        }
        return new AdsConfigServer(settings);
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + PATH;
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String packageId = null;
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2 && URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8).equals("PackageID")) {
                packageId = URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ArrayOfAdsConfig>");
        String prefix = packageId + ".";
        if (packageId != null && settings.stringPropertyNames().stream().anyMatch(key -> key.startsWith(prefix))) {
            xml.append("<AdsConfig>");
            for (String tag : TAGS) {
                String value = settings.getProperty(packageId + "." + tag);
                if (value != null) {
                    xml.append('<').append(tag).append('>').append(value).append("</").append(tag).append('>');
                }
            }
            xml.append("</AdsConfig>");
        }
        byte[] body = xml.append("</ArrayOfAdsConfig>\n").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
