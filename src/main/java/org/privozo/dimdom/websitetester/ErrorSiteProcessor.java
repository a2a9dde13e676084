/*
 * Builds the HTML page shown when a tester servlet fails. An error code picks a help message, the
 * exception's stack trace becomes the error text, and a timestamp forms the footer; each is
 * attached as a DimDom command to an id-marked paragraph of the built-in template, and DimDom
 * renders the result. A failure while rendering surfaces as a ServletException.
 */
package org.privozo.dimdom.websitetester;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import javax.servlet.ServletException;

import org.privozo.dimdom.DimDom;
import org.privozo.dimdom.SimpleSiteData;

/**
 * ErrorSiteProcessor is the specific error handling object, containing all
 * exception handling stuff.
 */
class ErrorSiteProcessor
{

    /**
     * Each code is the index of its message in ERRORMESSAGES, so codes and messages must stay in
     * the same order, 0 through 5.
     */
    final static int PROPERTYFILEERROR = 0;
    final static int MISSINGINPUTERROR = 1;
    final static int INPUTPARSERERROR = 2;
    final static int SITEDATAERROR = 3;
    final static int SITEPRINTERROR = 4;
    final static int MISSINGPROCESSORCLASSERROR = 5;

    private final static String[] ERRORMESSAGES =
    {
        "The property file couldn't be found, neither as a servlet parameter nor in the servlet's "
                + " web directory!\nPlease verify your installation.",
        "The URL input parameter for the XHTML string to parse is missing or empty."
                + " Either the source site has been changed or the text input was empty.\nPlease verify your installation"
                + " or enter a XHTML string.",
        "The XHTML parser threw an exception! This means that the given input string"
                + " is not a valid XHTML string as described on the site!\nPlease go back and verify your input.",
        "An exception occurred during fill-in of the dynamic values into the DimDom command objects."
                + "\nPlease make sure that you didn't modify the code (if you're using the SampleSiteProcessor class)"
                + " or that your own processor class fits the needs of the given input. If it's none of the "
                + "mentioned cases, the attribute values that shall be added to the DOM tree aren't XHTML compliant.",
        "The DimDom class threw an exception while printing out the dynamically filled DOM tree!"
                + "\nThis means that either your installation is wrong or the SampleSiteProcessor code has been modified "
                + "illegally or your own processor class isn't valid.",
        "The given processor class was not found!"
                + "\nPlease make sure that this class is available for your servlet runner."
    };
    /**
     * These must equal the id attributes of the three paragraphs in XHTML, which is how each text
     * reaches its paragraph.
     */
    private static final String HELPTEXT = "helpText";
    private static final String ERRORTEXT = "errorText";
    private static final String FOOTERTEXT = "footerText";
    private static final String XHTML = "<html>" + "\n\t<head>" + "\n\t\t<meta http-equiv=\"content-type\" content=\"text/html;charset=iso-8859-1\" />" + "\n\t\t<title>DimDom Website Tester: Error site</title>" + "\n\t</head>" + "\n" + "\n\t<body bgcolor=\"#ffffff\" text=\"#000033\" link=\"#000033\" alink=\"#000033\" vlink=\"#000033\" leftmargin=\"10\" marginwidth=\"10\" topmargin=\"10\" marginheight=\"10\">" + "\n\t\t<div align=\"center\">" + "\n\t\t\t<h2><font face=\"Arial,Helvetica,Geneva,Swiss,SunSans-Regular\">DimDom Website Tester: Error site</font></h2>" + "\n\t\t\t<hr />" + "\n\t\t</div>" + "\n\t\t<p>The following error occurred while parsing the given input string: </p>" + "\n\t\t<p id=\"helpText\">helptexthelptexthelptext</p>" + "\n\t\t<p id=\"errorText\">errortexterrortexterrortext</p>" + "\n\t\t<hr />" + "\n\t\t<p id=\"footerText\"><font size=\"-2\">footertextfootertext</font></p>" + "\n\t</body>" + "\n\t</html>";
    int iErrorCode;
    Exception ex;

    ErrorSiteProcessor(int iErrorCode, Exception ex)
    {
        this.iErrorCode = iErrorCode;
        this.ex = ex;
    }

    String print()
        throws ServletException
    {
        SimpleSiteData siteData = new SimpleSiteData(XHTML);
        String sErrorText = "";
        // Callers may pass no exception; the page then says so instead of showing an empty trace.
        if (ex == null)
        {
            sErrorText = "(no related exception)";
        } else
        {
            // The full stack trace, causes included, is captured as text through a StringWriter.
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            sErrorText = sw.toString();
        }
        try
        {
            // An iErrorCode outside 0 to 5 throws ArrayIndexOutOfBoundsException here, inside the
            // try, so it ends up as the ServletException below.
            siteData.createDimDomCommand(HELPTEXT).addData(ERRORMESSAGES[iErrorCode], true);
            siteData.createDimDomCommand(ERRORTEXT).addData(sErrorText);
            // The footer timestamp is taken when this page is built, not when the error occurred.
            String sFooterText = "DimDom Error Site Processing: " + new Date().toString();
            siteData.createDimDomCommand(FOOTERTEXT).addData(sFooterText);
            return DimDom.print(siteData);
        }
        catch (Exception ex)
        {
            // The catch parameter shadows the field, so the attached cause is the failure to build
            // this page, not the original error.
            throw new ServletException("Error output site couldn't be created!", ex);
        }
    }

}
