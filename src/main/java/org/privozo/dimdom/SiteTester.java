/*
 * Checks from the command line whether a file parses as a DimDom document, or, given the argument
 * test, whether the installed validating parser works at all. main first lets isHelpRequired print
 * usage and read the optional debug flag into the static field, then the constructor does the
 * work. A parse error propagates as an exception that main prints. With debug on, the parsed
 * document and its collected ID attributes are printed as well.
 */
package org.privozo.dimdom;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * This class is a very simple command line tool that allows to
 * check whether a file consists of correctly formatted DimDom commands or not.
 */
public class SiteTester
{

    /**
     * Set only by isHelpRequired from the second argument, before the constructor reads it.
     */
    private static boolean debug = false;

    public SiteTester(String sFileName)
        throws Exception
    {
        // Any casing of test, such as TEST, selects the self-test instead of a file name.
        if (sFileName.toLowerCase().equals("test"))
        {
            runTestMode();
            return;
        }
        // Parsing happens during construction, so the success message below is reached only for an
        // accepted file.
        TestDocument testDoc = new TestDocument(sFileName);
        if (debug)
        {
            System.out.println(testDoc.print());
        }
        System.out.println("\nSuccessfully tested file " + sFileName + "!\n");
        if (debug)
        {
            System.out.println("The file contains the following ID attribute values, placed within the specified HTML tag:");
            // Maps each ID value to the element carrying it; Hashtable enumeration order is
            // unspecified, so the numbering follows no document order.
            Hashtable hIDNodeList = testDoc.hIDNodeList;
            Enumeration eKeys = hIDNodeList.keys();
            int iCtr = 0;
            while (eKeys.hasMoreElements())
            {
                String sKey = (String) eKeys.nextElement();
                Element element = (Element) hIDNodeList.get(sKey);
                System.out.println("" + (++iCtr) + ": " + sKey + " (" + element.getNodeName() + ")");
            }
        }
    }

    public static void main(String[] args)
    {
        if (isHelpRequired(args, System.out))
        {
            return;
        }
        String sFileName = args[0];
        try
        {
            new SiteTester(sFileName);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private static boolean isHelpRequired(String[] args, PrintStream out)
    {
        String sFirstArg = null;
        boolean bReturnValue = false;
        if ((args != null) && (args.length > 0))
        {
            sFirstArg = args[0].toLowerCase();
        }
        // No argument at all, or one of four help switches compared in lower case, counts as a
        // help request.
        if ((sFirstArg == null) || (sFirstArg.equals("-?")) || (sFirstArg.equals("/?"))
                || (sFirstArg.equals("-help")) || (sFirstArg.equals("/help")))
        {
            System.out.println("Usage: java org.privozo.dimdom.SiteTester filename [true | false]");
            bReturnValue = true;
        }
        if (args.length > 1)
        {
            try
            {
                // debug becomes true only when the second argument spells true in some casing; any
                // other word leaves it false.
                debug = new Boolean(args[1].toLowerCase()).booleanValue();
            }
            catch (Exception ex)
            {
                bReturnValue = true;
            }
        }
        return bReturnValue;
    }

    private void runTestMode()
        throws Exception
    {
        // A minimal page that declares the XHTML 1.0 Strict DTD; since the parser validates, it
        // must conform to that DTD.
        final String TESTFILE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "\n<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">"
                + "\n<html><head></head><body></body></html>";
        try
        {
            // This also tests the parser
            new XHTMLParser().parse(TESTFILE);
        }
        catch (Exception ex)
        {
            // The failure is reported here and not rethrown, so the self-test ends normally either
            // way.
            System.out.println("The parsing of the test document threw the following exception:");
            ex.printStackTrace();
            System.out.println("Please verify your DimDom installation.");
            return;
        }
        System.out.println("Successfully run the test mode.\n"
                + "Your DimDom installation is up and running.");
    }

    /**
     *  This private class merely exists for the needs of this class,
     *  in order to have access to the method SimpleDocument.parseFile()
     */
    private class TestDocument
        extends SimpleDocument
    {
        private TestDocument(String sFileName)
            throws DimDomException, IOException, SAXException
        {
            super();
            parseFile(sFileName);
        }
    }
}
