package org.privozo.dimdom;

import java.net.URL;

import org.w3c.dom.Document;

/**
 * A minimal implementaion to document actions on classes DimDom and AbstractXHTMLSiteData, et al.
 * <P>
 * As long as you won't do weird things (know what you want to do!), you will be able to overwrite this class with
 * this one's methods! These have been documented in all details, for them, being intended to be able to ride
 * "wild horses", namely: Go crazy ways!
 *
 */
public class SimpleSiteData extends AbstractXHTMLSiteData {
  /**
   * Named for reflection; SimpleDocument has a package-private no-argument constructor for this.
   */
  private static final String XHTMLDOCUMENTCLASSNAME = "org.privozo.dimdom.SimpleDocument";
  private Document testDoc;

  /**
   * Initializing constructor for a filename or the template as a String.
   *
   * @param sInput String
   */
  public SimpleSiteData(String sInput) {
    // Input that contains an html start tag in any case, with or without attributes such as
    // <html lang="en">, is taken as markup, anything else as a filename.
    if(sInput.toLowerCase().indexOf("<html") >= 0) {
      super.setString(sInput);
    }
    else {
      super.setTemplateFilename(sInput);
    }
    // Every node created here shares this document to check attribute names and values.
    testDoc = DimDom.getTestDocument();
  }

  /**
   * Initializing constructor for an <code>URL</code>.
   *
   * @param url URL
   */
  public SimpleSiteData(URL url) {
    super.setURL(url);
    testDoc = DimDom.getTestDocument();
  }

  /**
   * Gets the implementation's class name for reflection.
   *
   * @return String
   */
  public String getXHTMLDocumentClassName() {
    return XHTMLDOCUMENTCLASSNAME;
  }

  /**
   * Creates a DOM object for a given node identifier and stores it for later and multiple use.
   *
   * @param sNodeIdentifier String
   * @return DimDomNodeImpl
   */
  public DimDomNodeImpl createDimDomCommand(String sNodeIdentifier) {
    DimDomNodeImpl ddni = new DimDomNodeImpl(testDoc, sNodeIdentifier);
    // Queued so that getNextDimDomNode hands commands out in creation order.
    vDimDomNodeImpls.add(ddni);
    return ddni;
  }
}
