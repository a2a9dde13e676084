package org.privozo.dimdom;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class parses the files and receives a Document / DOM.
 * It uses a DOMParser with validation enabled.
 */
public class XHTMLParser
{

    /**
     *  Default constructor
     */
    public XHTMLParser()
    {
    }

    public Document parse(File file)
        throws SAXException, IOException
    {
        return parse(new FileInputStream(file));
    }

    public Document parse(InputStream stream)
        throws SAXException, IOException
    {
        return parse(new InputSource(stream));
    }

    public Document parse(String sXHTML)
        throws SAXException, IOException
    {
        return parse(new InputSource(new StringReader(sXHTML)));
    }

    private Document parse(InputSource source)
        throws SAXException, IOException
    {
        ValidatingDOMParser parser = new ValidatingDOMParser();

        parser.parse(source);
        return parser.getDocument();
    }

    /**
     *  This private class extends the default parser in order to have
     *  validation.
     */
    private class ValidatingDOMParser
        extends DOMParser
    {
        /**
         *  Enables the validation feature of the parser.
         */
        private ValidatingDOMParser()
            throws SAXException
        {
            super();
            setFeature("http://xml.org/sax/features/validation", true);
            setFeature("http://xml.org/sax/features/external-general-entities", false);
            setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
    }

}
