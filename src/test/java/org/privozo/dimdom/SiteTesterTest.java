/*
 * Calls SiteTester.main with its standard output captured, then checks the printed text, both for
 * a template file and for the built-in test mode.
 */
package org.privozo.dimdom;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Runs the SiteTester command line and reads what it prints.
 */
public class SiteTesterTest {

  private static String run(String[] args) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // The output is captured and later decoded as UTF-8. The finally block restores System.out
    // even if main throws, so later tests still print normally.
    System.setOut(new PrintStream(buffer, true, "UTF-8"));
    try {
      SiteTester.main(args);
    }
    finally {
      System.setOut(out);
    }
    return buffer.toString("UTF-8");
  }

  @Test
  public void testsTemplateFileAndListsIds() throws Exception {
    File file = File.createTempFile("sitetester", ".html");
    file.deleteOnExit();
    Files.write(file.toPath(), "<html><head><title id=\"title\">t</title></head><body><ul id=\"menu\"><li>x</li></ul></body></html>".getBytes("UTF-8"));
    // With "true" as the second argument, the listing expected below shows every id with its tag
    // name, for example "menu (ul)".
    String sOut = run(new String[] {file.getPath(), "true"});
    assertTrue(sOut, sOut.contains("Successfully tested file " + file.getPath() + "!"));
    assertTrue(sOut, sOut.contains(": title (title)"));
    assertTrue(sOut, sOut.contains(": menu (ul)"));
  }

  @Test
  public void runsTestModeWithTheDtdStandIn() throws Exception {
    // Test mode needs DTDs, so a local DTD server is started first and Java's HTTP proxy
    // properties are pointed at it.
    DtdStub.start();
    String sOut = run(new String[] {"test"});
    assertTrue(sOut, sOut.contains("Successfully run the test mode."));
    assertFalse(sOut, sOut.contains("exception"));
  }
}
