package org.privozo.dimdom;

import java.net.URL;

/**
 * XHTMLSiteData is a set of objects containing data matching DimDomNodes existing in the website.
 */
public interface XHTMLSiteData
{

    /**
     *  Returns the identifier of this site data.
     */
    public abstract String getIdentifier();

    /**
     *  Returns the name of the class that shall be used as the
     *  XHTMLDocument representation of this site.
     */
    public abstract String getXHTMLDocumentClassName();

    /**
     *  Simply returns the next DimDom node object, in order.
     */
    public abstract DimDomNode getNextDimDomNode();

    /**
     *  Returns the string/HTML/XML from which a DOM is going to be built.
     */
    public abstract String getString();

    /**
     *  Returns the name of the template file.
     */
    public abstract String getTemplateFileName();

    /**
     *  Returns the URL of the site.
     */
    public abstract URL getURL();

}
