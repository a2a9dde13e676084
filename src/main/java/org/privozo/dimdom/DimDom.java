package org.privozo.dimdom;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Hashtable;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * DimDom is the entry point of the library: it keeps the parsed <code>XHTMLDocument</code> objects by
 * their key and prints a site data object into its template.
 *
 */
public class DimDom {
  // shared empty document on which attribute names and values are checked
  private static final Document TESTDOCUMENT = new DocumentImpl();
  // parsed documents by their key (file name, XHTML string or URL)
  private static Hashtable hDimDomDocuments = new Hashtable();

  /**
   * There will be no class instances...
   *
   */
  private DimDom() {}

  /**
   * Gets the shared empty document that DimDomNodeImpl objects create test nodes on.
   *
   * @return Document
   */
  public static Document getTestDocument() {
    return TESTDOCUMENT;
  }

  /**
   * Creates a deep copy of the given document, doctype included.
   *
   * @param doc Document
   * @return Document
   */
  public static Document cloneDocument(Document doc) {
    return (Document)doc.cloneNode(true);
  }

  /**
   * Gets the document stored for the given key, or null.
   *
   * @param sKey String
   * @return XHTMLDocument
   */
  public static XHTMLDocument getDimDomDocument(String sKey) {
    return (XHTMLDocument)hDimDomDocuments.get(sKey);
  }

  /**
   * Stores the document for the given key, replacing an earlier one.
   *
   * @param sKey String
   * @param doc XHTMLDocument
   */
  public static void addDimDomDocument(String sKey, XHTMLDocument doc) {
    hDimDomDocuments.put(sKey, doc);
  }

  /**
   * Fills the template of the site data with its DimDom commands and returns the XHTML. The document
   * stored for the site data's identifier is used; where there is none, one of the site data's document
   * class is created and stored.
   *
   * @param siteData XHTMLSiteData
   * @return String
   * @throws DimDomException
   * @throws IOException
   * @throws SAXException
   */
  public static String print(XHTMLSiteData siteData) throws DimDomException, IOException, SAXException {
    XHTMLDocument doc = getDimDomDocument(siteData.getIdentifier());
    if(doc == null) {
      try {
        Constructor constructor = Class.forName(siteData.getXHTMLDocumentClassName()).getDeclaredConstructor();
        constructor.setAccessible(true);
        doc = (XHTMLDocument)constructor.newInstance();
      }
      catch(Exception ex) {
        throw new DimDomException("Couldn't create document of class " + siteData.getXHTMLDocumentClassName() + "!", ex);
      }
      addDimDomDocument(siteData.getIdentifier(), doc);
    }
    doc.setSiteData(siteData);
    return doc.print();
  }
}
