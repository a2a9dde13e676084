/*
 * Loads and checks the tester's property file during construction. It first tries a file path
 * stored as a servlet context attribute, then falls back to fetching the file over HTTP from the
 * web directory the current request came through. Afterwards all four keys must be present and the
 * parser site must be a valid URL. Failures are recorded instead of thrown: callers check
 * hasReadingBeenSuccessful and, on false, getException for the cause.
 */
package org.privozo.dimdom.websitetester;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpUtils;

/**
 * PropertyHandler is meant as the uniform way to access
 * the property file.
 */
class PropertyHandler
{
    /**
     * Also the name of the context attribute that holds an explicit file path.
     */
    private static final String PROPERTYFILE_PARAMETER
            = "DimDom_WebsiteTester";
    private static final String PROPERTYFILE
            = PROPERTYFILE_PARAMETER + ".properties";
    /**
     * The int constants below index this array, so key order and constants must match.
     */
    private static final String[] PROPERTIES = {"DEFAULT_PROCESSOR_CLASS", "XML_TAG", "DOCTYPE_TAG", "XHTMLPARSERSERVLETSITE"};
    private static final int DEFAULT_PROCESSOR_CLASS = 0;
    private static final int XML_TAG = 1;
    private static final int DOCTYPE_TAG = 2;
    private static final int XHTMLPARSERSERVLETSITE = 3;
    private static final String NEWLINE = System.getProperty("line.separator");
    private Properties props;
    private boolean bDidReadProperties = false;
    private Exception exception;

    PropertyHandler(HttpServletRequest req, ServletContext context)
    {
        props = new Properties();
        readPropertyFile(req, context);
    }

    private void readPropertyFile(HttpServletRequest req, ServletContext context)
    {
        String sPropertyFile
                = (String) context.getAttribute(PROPERTYFILE_PARAMETER);
        if (sPropertyFile != null)
        {
            // Any failure here is ignored; the flag stays false and the HTTP fallback runs.
            try (FileInputStream fis = new FileInputStream(sPropertyFile))
            {
                props.load(fis);
                bDidReadProperties = true;
            }
            catch (Exception e)
            {
            }
        }
        if (! hasReadingBeenSuccessful())
        {
            // Fall back to the property file in the servlet's web directory
            URL url = null;
            // Worked example: for port 8080 and request path /app/servlet/Tester, dropping the
            // last segment leaves /app/servlet, dropping the /servlet suffix leaves /app, cutting
            // everything up to the port leaves /app, and the added slash gives /app/, so the file
            // is requested as /app/DimDom_WebsiteTester.properties from the same server name and
            // port.
            sPropertyFile = HttpUtils.getRequestURL(req).toString();
            sPropertyFile = sPropertyFile
                    .substring(0, sPropertyFile.lastIndexOf('/'));

            final String sSERVLET = "/servlet";

            if (sPropertyFile.endsWith(sSERVLET))
            {
                sPropertyFile = sPropertyFile.substring(0,
                        sPropertyFile.length() - sSERVLET.length());
            }

            String sPort = "" + req.getServerPort();
            if (sPropertyFile.indexOf(sPort) >= 0)
            {
                sPropertyFile = sPropertyFile
                        .substring(sPropertyFile.indexOf(sPort)
                        + sPort.length());
            }

            if (! sPropertyFile.endsWith("/"))
            {
                sPropertyFile += "/";
            }

            try
            {
                // Always plain http, whatever scheme the request used.
                url = new URL("http", req.getServerName(), req.getServerPort(),
                        (sPropertyFile + PROPERTYFILE));
                try (InputStream in = url.openStream())
                {
                    props.load(in);
                }
                // Reached only after load finished without an exception.
                bDidReadProperties = true;
            }
            catch (Exception ex)
            {
                // Kept so callers can report why reading failed.
                this.exception = ex;
            }
        }
        if (hasReadingBeenSuccessful())
        {
            // Validation stops at the first missing key, so only that key is reported.
            for (int i = 0; i < PROPERTIES.length; i++)
            {
                String sProperty = getProperty(i);
                if (sProperty == null)
                {
                    bDidReadProperties = false;
                    exception = new NoSuchFieldException("Parameter \""
                            + PROPERTIES[i]
                            + "\" is missing in the property file!");
                    return;
                }
                switch (i)
                {
                    // Only the parser site is checked beyond presence; its case falls through into
                    // default, which just breaks.
                    case XHTMLPARSERSERVLETSITE:
                        try
                        {
                            new URL(sProperty);
                        }
                        catch (MalformedURLException mue)
                        {
                            this.bDidReadProperties = false;
                            exception = mue;
                        }
                    default:
                        break;
                }
            }
        }
    }

    boolean hasReadingBeenSuccessful()
    {
        return bDidReadProperties;
    }

    Exception getException()
    {
        return exception;
    }

    /**
     * Meant for use after a successful read; a missing key would appear as the text null.
     */
    String getXMLTags()
    {
        return getProperty(XML_TAG) + NEWLINE
                + getProperty(DOCTYPE_TAG) + NEWLINE;
    }

    /**
     * Returns null only for a malformed value, which a successful read has already ruled out.
     */
    URL getParserServletSiteURL()
    {
        try
        {
            return new URL(getProperty(XHTMLPARSERSERVLETSITE));
        }
        catch (MalformedURLException mue)
        {
        }
        return null;
    }

    String getProcessorClassName()
    {
        return getProperty(DEFAULT_PROCESSOR_CLASS);
    }

    private String getProperty(int iWhichOne)
    {
        return props.getProperty(PROPERTIES[iWhichOne]);
    }
}
