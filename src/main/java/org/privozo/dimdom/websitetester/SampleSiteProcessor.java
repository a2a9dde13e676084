/*
 * Builds example site data in its constructor: one command each for the page title, meta
 * description, body colours, site title and image description, then ten commands for the single
 * template ID image to exercise repetition and its limit.
 */
package org.privozo.dimdom.websitetester;

import org.privozo.dimdom.DimDomException;
import org.privozo.dimdom.DimDomNodeImpl;
import org.privozo.dimdom.SimpleSiteData;

/**
 * SampleSiteProcessor shall demonstrate the use of a "handwritten"
 * XHTMLSiteData object.
 */
public class SampleSiteProcessor
        extends SimpleSiteData
{

    // only constructor: predefines the DimDom commands
    public SampleSiteProcessor()
            throws DimDomException
    {
        super("");
        // Singular:
        createDimDomCommand("title").addData("SampleSiteProcessor's dynamic output");
        createDimDomCommand("metaDescription")
                .setAttribute("content", "DimDom Website Tester: SampleSiteProcessor's dynamically created output");

        // The same variable is reused for each image command in the loop below.
        DimDomNodeImpl ddni = createDimDomCommand("body");
        ddni.setAttribute("bgcolor", "EEEEEE");
        ddni.setAttribute("text", "0000FF");
        ddni.setAttribute("link", "000000");
        ddni.setAttribute("alink", "FF0000");
        ddni.setAttribute("vlink", "0000FF");

        createDimDomCommand("siteTitle").addData("SampleSiteProcessor's dynamically created output");
        createDimDomCommand("imageDescription").addData("The image receives 10 DimDom commands. "
                + "In case the maximum allowed repetition count is less than this value, you'll "
                + "see that DimDom stops processing the commands as soon as this value is exceeded.");
        // Repeated:
        for (int i = 0; i < 10; i++)
        {
            ddni = createDimDomCommand("image");
            ddni.setAttribute("src", "http://java.sun.com/images/logos/javalogo52x88.gif");
            // Cycles are numbered from 1 in alt, and i % 2 alternates the border between 0 and 1,
            // starting with 0.
            ddni.setAttribute("alt", "Repetition cycle #" + (i + 1));
            ddni.setAttribute("border", "" + (i % 2));
        }
    }
}
