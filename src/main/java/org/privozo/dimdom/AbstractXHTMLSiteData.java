package org.privozo.dimdom;

import java.net.URL;
import java.util.ArrayList;

/**
 * Abstract implementation for XHTML sites to be generated. It exists, in order to achieve an easier
 * start either a file, a string or a url source can be used to configure this object.
 * <P>
 * Neither <code>XHTMLSiteData</code> nor <code>AbstractXHTMLSiteData</code> know anything
 * about the XML DOM API!
 *
 */
public abstract class AbstractXHTMLSiteData implements XHTMLSiteData {
  // for not yet generated dim dom commands
  protected ArrayList vDimDomNodeImpls = new ArrayList();
  // these three are explicitly the sources for the template
  private String sFileName;
  /**
   * At most one of the three sources is non-null; each setter below clears the other two, so
   * exactly one isXSource check can be true.
   */
  private URL url;
  private String sXHTML;

  /**
   * Tried in the order file, string, URL; a source must be set first, since with none the URL
   * branch dereferences a null field.
   */
  public String getIdentifier() {
    if (isFileSource())  return sFileName;
    if (isStringSource())  return sXHTML;
    return url.toString();
  }

  public abstract String getXHTMLDocumentClassName();
  

  /**
   * {@inheritDoc}
   *
   * @return DimDomNode
   */
  public DimDomNode getNextDimDomNode() {
    // Queue order: nodes come out in the order they were added, each only once, and null once the
    // queue is empty.
    if (vDimDomNodeImpls.isEmpty()) return null;
    return (DimDomNodeImpl) vDimDomNodeImpls.remove(0);
  }

  /**
   * {@inheritDoc}
   *
   * @return String
   */
  public String getString() {
    return sXHTML;
  }

  /**
   * {@inheritDoc}
   *
   * @return String
   */
  public String getTemplateFileName() {
    return sFileName;
  }

  /**
   * {@inheritDoc}
   *
   * @return URL
   */
  public URL getURL() {
    return url;
  }

  /**
   * Sets the filename for this <code>XHTMLSiteData</code> object.
   *
   * @param  sTemplateFilename String
   */
  public void setTemplateFilename(String sTemplateFilename) {
    // Clearing the other two sources keeps getIdentifier and the isXSource checks from seeing a
    // stale earlier source.
    sFileName = sTemplateFilename;
    url = null;
    sXHTML = null;
  }

  /**
   * Sets the URL for this <code>XHTMLSiteData</code> object.
   *
   * @param  url URL
   */
  public void setURL(URL url) {
    sFileName = null;
    this.url = url;
    sXHTML = null;
  }

  /**
   * Sets the String containing that part of the XHTML source, that will be used to create the outgoing XHTML file.
   *
   * @param  sInput String
   */
  public void setString(String sInput) {
    sFileName = null;
    url = null;
    sXHTML = sInput;
  }

  /**
   * Checks whether this site data object is configured to file source.
   *
   * @return boolean
   */
  protected boolean isFileSource() {
    return sFileName != null;
  }

  /**
   * Checks whether this site data object is configured to string source.
   *
   * @return boolean
   */
  protected boolean isStringSource() {
    return sXHTML != null;
  }

  /**
   * Checks whether this site data object is configured to URL source.
   *
   * @return boolean
   */
  protected boolean isURLSource() {
    return url != null;
  }

  /**
   *  Has more <code>DimDomNodeImpl</code> objects.
   *
   * @return boolean
   */
  protected boolean hasMoreDimDomNodeImpls() {
    return !vDimDomNodeImpls.isEmpty();
  }
}
