package org.privozo.dimdom;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Starts the stand-in for the www.w3.org DTD host (stubs/DtdServer.java) once per test run and
 * points Java's HTTP proxy settings at it.
 */
public class DtdStub {
  private static Process process;

  /**
   * Starts the stand-in, unless it runs already.
   *
   * @throws Exception
   */
  public static synchronized void start() throws Exception {
    if(process != null) return;
    int iPort;
    try(ServerSocket socket = new ServerSocket(0)) {
      iPort = socket.getLocalPort();
    }
    process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "stubs/DtdServer.java", "" + iPort, "/usr/share/xml/w3c-sgml-lib/schema/dtd").start();
    Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
    // the stand-in prints one line once it serves
    new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", "" + iPort);
  }
}
