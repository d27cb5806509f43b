package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's server, which can't be had here: the "IHOME" service and the mail servlet.
 * It does the real work of the three calls the app makes and prints each call it takes:
 * AddAppUserToken keeps the posted token, caughtException keeps the report and answers a new ID,
 * DownloadGridFSFile?id=…&assignedFileName=… serves the file named by that id in its files folder
 * (404 when there is none).
 * Start: java stubs/server/ApiServer.java [port, default 18085] [files folder, default stubs/files]
 */
public class ApiServer {
    public final List<String> tokens = new CopyOnWriteArrayList<>();
    public final List<String> reports = new CopyOnWriteArrayList<>();
    private final File files;
    private final HttpServer http;

    public ApiServer(int port, File files) throws IOException {
        this.files = files;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public ApiServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String api = path.substring(path.lastIndexOf('/') + 1);
        String body = read(ex.getRequestBody());
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body);
        switch (api) {
            case "AddAppUserToken":
                tokens.add(body);
                answer(ex, 200, "{\"Result\":\"OK\"}".getBytes("UTF-8"));
                break;
            case "caughtException":
                reports.add(body);
                answer(ex, 200, ("{\"ID\":\"" + reports.size() + "\"}").getBytes("UTF-8"));
                break;
            case "DownloadGridFSFile":
                String id = query(ex.getRequestURI().getRawQuery(), "id");
                File file = id == null ? null : new File(files, id);
                if (file == null || !file.isFile() || !file.getParentFile().equals(files)) {
                    answer(ex, 404, new byte[0]);
                } else {
                    answer(ex, 200, Files.readAllBytes(file.toPath()));
                }
                break;
            default:
                answer(ex, 404, new byte[0]);
        }
    }

    private static String query(String raw, String key) throws IOException {
        if (raw == null) return null;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(key) && kv.length == 2) return URLDecoder.decode(kv[1], "UTF-8");
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18085;
        File files = new File(args.length > 1 ? args[1] : "stubs/files").getAbsoluteFile();
        files.mkdirs();
        new ApiServer(port, files).start();
        System.out.println("ApiServer on 127.0.0.1:" + port + ", files in " + files);
    }
}
