/*
 * Tests for DimDom.print: each one builds a template from an XHTML string, a file or a URL, gives
 * SimpleSiteData commands for element ids, prints it and looks for fragments in the output. Most
 * tests remove the whitespace before each tag first, so an expected fragment can be written on one
 * line whatever indentation the printer adds. The tests check the filling rules one at a time:
 * text, lists, selects, table rows, attributes, hiding, links, repeats and errors.
 */
package org.privozo.dimdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Fills templates through DimDom.print, as a program does.
 */
public class DimDomTest {

  /**
   * Wraps a body in a minimal page whose title has the id "title", which reportsErrors uses as a
   * known id.
   */
  private static String page(String sBody) {
    return "<html><head><title id=\"title\">t</title></head><body>" + sBody + "</body></html>";
  }

  /**
   * Counts the matches of sPart. The quoted pattern makes characters such as "<" literal, and the
   * limit -1 keeps trailing empty pieces: "a<imgb<img" splits on "<img" into ["a", "b", ""], so 3
   * - 1 = 2. Without -1 the last piece is dropped and the count comes out as 1.
   */
  private static int count(String sText, String sPart) {
    return sText.split(java.util.regex.Pattern.quote(sPart), -1).length - 1;
  }

  @Test
  public void fillsTemplate() throws Exception {
    SimpleSiteData siteData = new SimpleSiteData(page("<p id=\"greeting\">Hello</p>"
        + "<ul id=\"fruits\"><li>x</li></ul><select id=\"size\"><option>x</option></select>"
        + "<table><tr id=\"row\"><td>a</td><td>b</td></tr></table>"
        + "<img id=\"logo\" src=\"a.png\" alt=\"\" /><p id=\"secret\">hidden</p><p id=\"link\">link</p>"));
    // The expected output shows the newline as a <br /> element.
    siteData.createDimDomCommand("greeting").addData("Hello\nWorld");
    // The second argument names the value to mark; the expected output shows "pear" wrapped in
    // <b>.
    siteData.createDimDomCommand("fruits").addData(new String[] {"apple", "pear"}, "pear");
    // Index 1 selects the second option, so "M" gets selected="on" and every option gets a value
    // attribute equal to its text.
    siteData.createDimDomCommand("size").addData(new String[] {"S", "M", "L"}, 1);
    // Each inner array fills one copy of the template row, one string per cell; the expected
    // output shows the copies without the row's id.
    siteData.createDimDomCommand("row").addData(new String[][] {{"1", "one"}, {"2", "two"}});
    siteData.createDimDomCommand("logo").setAttribute("alt", "Logo");
    siteData.createDimDomCommand("secret").setVisible(false);
    siteData.createDimDomCommand("link").setEmbeddingLink("http://localhost/", "_top");
    // Removes the whitespace before each "<", so the fragments below match whatever indentation
    // the printer adds.
    String sOut = DimDom.print(siteData).replaceAll("\\s+<", "<");
    assertTrue(sOut, sOut.contains("<p id=\"greeting\">Hello<br />World</p>"));
    assertTrue(sOut, sOut.contains("<ul id=\"fruits\"><li>apple</li><li><b>pear</b></li></ul>"));
    assertTrue(sOut, sOut.contains("<option value=\"S\">S</option><option selected=\"on\" value=\"M\">M</option><option value=\"L\">L</option>"));
    assertTrue(sOut, sOut.contains("<table><tr><td>1</td><td>one</td></tr><tr><td>2</td><td>two</td></tr></table>"));
    assertTrue(sOut, sOut.contains("<img alt=\"Logo\" id=\"logo\" src=\"a.png\" />"));
    assertFalse(sOut, sOut.contains("hidden"));
    assertTrue(sOut, sOut.contains("<a href=\"http://localhost/\" target=\"_top\"><p id=\"link\">link</p></a>"));
  }

  @Test
  public void readsTemplateFromStringFileAndURL() throws Exception {
    SimpleSiteData fromString = new SimpleSiteData(page("<p id=\"text\">x</p>").replace("<html>", "<html xmlns=\"http://www.w3.org/1999/xhtml\">"));
    fromString.createDimDomCommand("text").addData("from string");
    assertTrue(DimDom.print(fromString).contains("<p id=\"text\">from string</p>"));
    File file = File.createTempFile("dimdom", ".html");
    file.deleteOnExit();
    Files.write(file.toPath(), page("<p id=\"text\">x</p>").getBytes("UTF-8"));
    SimpleSiteData fromFile = new SimpleSiteData(file.getPath());
    fromFile.createDimDomCommand("text").addData("from file");
    assertTrue(DimDom.print(fromFile).contains("<p id=\"text\">from file</p>"));
    SimpleSiteData fromURL = new SimpleSiteData(file.toURI().toURL());
    fromURL.createDimDomCommand("text").addData("from URL");
    assertTrue(DimDom.print(fromURL).contains("<p id=\"text\">from URL</p>"));
  }

  @Test
  public void clearsEveryTemplateChild() throws Exception {
    SimpleSiteData siteData = new SimpleSiteData(page("<ul id=\"list\"><li>t1</li><li>t2</li></ul><table>"
        + "<tr id=\"row\"><td>a<b>x</b>c</td><td>d</td></tr><tr><td id=\"cell\"><img src=\"a\" alt=\"\" /><img src=\"b\" alt=\"\" /></td></tr></table>"));
    siteData.createDimDomCommand("list").addData(new String[] {"v1", "v2"});
    siteData.createDimDomCommand("row").addData(new String[][] {{"1", "2"}});
    // Hiding a table cell's content leaves the cell in place, filled with a span that holds a
    // non-breaking space.
    siteData.createDimDomCommand("cell").setVisible(false);
    String sOut = DimDom.print(siteData).replaceAll("\\s+<", "<");
    assertTrue(sOut, sOut.contains("<ul id=\"list\"><li>v1</li><li>v2</li></ul>"));
    assertTrue(sOut, sOut.contains("<tr><td><b>1</b></td><td>2</td></tr>"));
    assertTrue(sOut, sOut.contains("<td id=\"cell\"><span>&nbsp;</span></td>"));
  }

  @Test
  public void repeatsElements() throws Exception {
    SimpleSiteData siteData = new SimpleSiteData(page("<p id=\"two\"><img src=\"a\" alt=\"\" dimdom=\"repeat(2)\" /></p>"
        + "<p id=\"all\"><img src=\"b\" alt=\"\" dimdom=\"repeat(*)\" /></p>"));
    // Three commands go to each id. repeat(2) allows only two copies, so "two2" is never printed,
    // while repeat(*) takes all three: 2 + 3 = 5 images in the output.
    for(int i = 0; i < 3; i++) {
      siteData.createDimDomCommand("two").setAttribute("alt", "two" + i);
      siteData.createDimDomCommand("all").setAttribute("alt", "all" + i);
    }
    String sOut = DimDom.print(siteData);
    assertTrue(sOut, sOut.contains("two0") && sOut.contains("two1") && !sOut.contains("two2"));
    assertTrue(sOut, sOut.contains("all0") && sOut.contains("all1") && sOut.contains("all2"));
    assertEquals(5, count(sOut, "<img"));
    // The dimdom attribute that controls repeats is stripped from the output.
    assertFalse(sOut, sOut.contains("dimdom"));
  }

  @Test
  public void setsCommonAttributeOnEveryElementOfTheTag() throws Exception {
    SimpleSiteData siteData = new SimpleSiteData(page("<p id=\"first\">a</p><div><p>b</p></div>"));
    // The extra true argument gives the attribute to every element with the same tag name, not
    // only to the one with the id, so both paragraphs get it.
    siteData.createDimDomCommand("first").setAttribute("class", "common", true);
    assertEquals(2, count(DimDom.print(siteData), "class=\"common\""));
  }

  @Test
  public void writesMatrixIntoText() throws Exception {
    SimpleSiteData siteData = new SimpleSiteData(page("<p id=\"m\">m: </p>"));
    // The matrix cells are appended to the text that is already there, separated by ", ". The cell
    // at row 1, column 0 ("c") is bold.
    siteData.createDimDomCommand("m").addData(new String[][] {{"a", "b"}, {"c", "d"}}, 1, 0);
    assertTrue(DimDom.print(siteData).contains("<p id=\"m\">m: a, b, <b>c</b>, d</p>"));
    // Printing the same site data a second time starts again from the template text "m: ". The
    // output holds only the new 3x2 matrix, with no bold cell.
    siteData.createDimDomCommand("m").addData(new String[][] {{"a", "b"}, {"c", "d"}, {"e", "f"}});
    assertTrue(DimDom.print(siteData).contains("<p id=\"m\">m: a, b, c, d, e, f</p>"));
  }

  @Test
  public void reportsErrors() throws Exception {
    // repeat(0) is rejected only when the page is printed, with a DimDomException whose message
    // names the repeat.
    SimpleSiteData siteData = new SimpleSiteData(page("<p id=\"zero\"><img src=\"a\" alt=\"\" dimdom=\"repeat(0)\" /></p>"));
    try {
      DimDom.print(siteData);
      fail("repeat(0) was accepted");
    }
    catch(DimDomException dde) {
      assertTrue(dde.getMessage().contains("repeat"));
    }
    try {
      // An attribute name containing a space is rejected by setAttribute itself, before anything
      // is printed.
      siteData.createDimDomCommand("title").setAttribute("no name", "x");
      fail("an attribute name with a space was accepted");
    }
    catch(DimDomException dde) {
      assertTrue(dde.getMessage().contains("no name"));
    }
    try {
      // A template file that does not exist is reported as a FileNotFoundException, not as a
      // DimDomException.
      DimDom.print(new SimpleSiteData("missing-template.html"));
      fail("a missing template was accepted");
    }
    catch(FileNotFoundException fnfe) {
    }
  }
}
