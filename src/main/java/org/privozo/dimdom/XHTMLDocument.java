package org.privozo.dimdom;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * XHTMLDocuments are some sort of abstract representation of Websites.
 */
public interface XHTMLDocument
{

    /**
     *  After parsing the file, the DOM is available and can be printed.
     */
    public abstract String print()
        throws DimDomException, IOException;

    /**
     *  Sets the data of the given site data object to the document.
     */
    public abstract void setSiteData(XHTMLSiteData ssd_new)
        throws DimDomException, IOException, SAXException;
}
