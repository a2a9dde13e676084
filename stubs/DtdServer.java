/*
 * Stand-in for the www.w3.org web server, which no machine here reaches. It is no part of DimDom:
 * it serves the XHTML DTD files that Xerces fetches for validating parses. Java reaches it as an
 * HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT); every GET is answered with the
 * file of the same name found anywhere below FOLDER, or with 404.
 *
 * Start: java stubs/DtdServer.java PORT FOLDER
 * FOLDER is the DTD folder of Debian's package w3c-sgml-lib, /usr/share/xml/w3c-sgml-lib/schema/dtd.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpServer;

public class DtdServer {
  /**
   * Indexes the files below FOLDER by name and serves them on 127.0.0.1:PORT.
   *
   * @param args String[]
   * @throws IOException
   */
  public static void main(String[] args) throws IOException {
    Hashtable hFiles = new Hashtable();
    try(Stream<Path> paths = Files.walk(Paths.get(args[1]))) {
      paths.filter(Files::isRegularFile).sorted().forEach(path -> hFiles.putIfAbsent(path.getFileName().toString(), path));
    }
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
    server.createContext("/", exchange -> {
      // a proxied request names the whole URL; only its last path segment counts
      String sPath = exchange.getRequestURI().getPath();
      Path file = (Path)hFiles.get(sPath.substring(sPath.lastIndexOf('/') + 1));
      if(file == null || !exchange.getRequestMethod().equals("GET")) {
        exchange.sendResponseHeaders(404, -1);
      }
      else {
        byte[] data = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, data.length);
        try(OutputStream out = exchange.getResponseBody()) {
          out.write(data);
        }
      }
      exchange.close();
    });
    server.start();
    System.out.println("DtdServer serving " + hFiles.size() + " files on 127.0.0.1:" + args[0]);
  }
}
