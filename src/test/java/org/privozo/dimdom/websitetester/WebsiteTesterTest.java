/*
 * Starts Jetty once for the whole class, serving the web app from src/main/webapp at the root on
 * localhost:8080. Each test posts forms to the parser or the processor servlet and checks the HTML
 * they send back. The DTD server is started before Jetty, so the proxy properties are set before
 * any servlet parses a page. The shared page carries the ids that the sample processor fills, and
 * an image with repeat(3).
 */
package org.privozo.dimdom.websitetester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.privozo.dimdom.DtdStub;

/**
 * Runs the web app in Jetty on port 8080, the port its property file names, and posts as its pages do.
 */
public class WebsiteTesterTest {
  /**
   * The image inside "image" has repeat(3). The parser servlet reports this as 3 repetitions, and
   * the processor output holds exactly three images.
   */
  private static final String PAGE = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title id=\"title\">t</title>"
      + "<meta id=\"metaDescription\" name=\"description\" content=\"x\" /></head><body><h1 id=\"siteTitle\">s</h1>"
      + "<p id=\"imageDescription\">d</p><p id=\"image\"><img src=\"a.gif\" alt=\"\" dimdom=\"repeat(3)\" /></p></body></html>";
  private static Server server;

  @BeforeClass
  public static void startServer() throws Exception {
    DtdStub.start();
    server = new Server(new InetSocketAddress("localhost", 8080));
    // The servlets are reached under /servlet/, the path that post appends each servlet name to.
    server.setHandler(new WebAppContext("src/main/webapp", "/"));
    server.start();
  }

  @AfterClass
  public static void stopServer() throws Exception {
    // Stopping the server frees port 8080 for the next run.
    server.stop();
  }

  /**
   * Sends a form-encoded POST with the XHTML in dimdomXHTMLInput. processorClass is added only
   * when it is not null. Every run of whitespace in the reply is collapsed to one space, so line
   * breaks and indentation do not affect the fragments the tests look for.
   */
  private static String post(String sServlet, String sInput, String sProcessorClass) throws Exception {
    HttpURLConnection connection = (HttpURLConnection)new URL("http://localhost:8080/servlet/" + sServlet).openConnection();
    // Turning on output makes the connection send a POST with the form as its body.
    connection.setDoOutput(true);
    String sForm = "dimdomXHTMLInput=" + URLEncoder.encode(sInput, "UTF-8")
        + (sProcessorClass == null ? "" : "&processorClass=" + URLEncoder.encode(sProcessorClass, "UTF-8"));
    try(OutputStream out = connection.getOutputStream()) {
      out.write(sForm.getBytes("UTF-8"));
    }
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    try(InputStream in = connection.getInputStream()) {
      in.transferTo(buffer);
    }
    return buffer.toString("UTF-8").replaceAll("\\s+", " ");
  }

  @Test
  public void parserServletListsNodes() throws Exception {
    String sOut = post("XHTMLParserServlet", PAGE, null);
    assertTrue(sOut, sOut.contains("<li>title: title</li>"));
    // The listing gives the id, the number in brackets, the tag name and the repeat count taken
    // from repeat(3).
    assertTrue(sOut, sOut.contains("<li>image (1): img, 3 repetition(s)</li>"));
    // The parser page offers the sample processor class as a form value for the next step.
    assertTrue(sOut, sOut.contains("value=\"org.privozo.dimdom.websitetester.SampleSiteProcessor\""));
  }

  @Test
  public void processorServletFillsPage() throws Exception {
    String sOut = post("XHTMLProcessorServlet", PAGE, "org.privozo.dimdom.websitetester.SampleSiteProcessor");
    assertTrue(sOut, sOut.contains("<title id=\"title\">SampleSiteProcessor's dynamic output</title>"));
    assertTrue(sOut, sOut.contains("bgcolor=\"EEEEEE\""));
    // The processor fills one cycle for each copy, so cycle 3 is printed and cycle 4 never is.
    assertTrue(sOut, sOut.contains("Repetition cycle #3"));
    assertFalse(sOut, sOut.contains("Repetition cycle #4"));
    assertEquals(sOut, 3, sOut.split("<img").length - 1);
  }

  @Test
  public void showsErrorPages() throws Exception {
    // An empty XHTML input produces the parser servlet's error page instead of a node listing.
    String sOut = post("XHTMLParserServlet", "", null);
    assertTrue(sOut, sOut.contains("The URL input parameter for the XHTML string to parse is missing or empty."));
    // java.lang.String exists, but it is not a processor; the expected reply is still the "not
    // found" error page.
    sOut = post("XHTMLProcessorServlet", PAGE, "java.lang.String");
    assertTrue(sOut, sOut.contains("The given processor class was not found!"));
  }
}
