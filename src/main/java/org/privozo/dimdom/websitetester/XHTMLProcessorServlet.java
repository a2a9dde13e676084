/*
 * Handles a POST that lists the processor class chosen on the parser page, loads that class as a
 * SimpleSiteData, feeds it the submitted XHTML, and prints the resulting site. The input is
 * prefixed with the configured XML tags before it is used as a cache key. That is the same key the
 * parser servlet caches under, so a cached entry may be another document type and is then
 * replaced. Property, input, class-loading and document failures each end in their own error site.
 */
package org.privozo.dimdom.websitetester;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.privozo.dimdom.DimDom;
import org.privozo.dimdom.SimpleDocument;
import org.privozo.dimdom.SimpleSiteData;
import org.privozo.dimdom.XHTMLDocument;

public class XHTMLProcessorServlet  extends AbstractXHTMLServlet {

	public void doPost(HttpServletRequest req, HttpServletResponse res)  throws IOException, ServletException {
		PropertyHandler propsHandler = new PropertyHandler(req, getServletContext());
		if (propsHandler.hasReadingBeenSuccessful() == false) {
			showErrorSite(ErrorSiteProcessor.PROPERTYFILEERROR, res, propsHandler.getException());
			return;
		}

		String sXHTMLInput = req.getParameter("dimdomXHTMLInput");
		if ((sXHTMLInput == null) || (sXHTMLInput.equals(""))) {
			showErrorSite(ErrorSiteProcessor.MISSINGINPUTERROR, res, null);
			return;
		} else {
			String sProcessorClassName = "";
			// This prefixed string is both what the processor class parses and the key for the
			// DimDom document cache.
			sXHTMLInput = propsHandler.getXMLTags()+sXHTMLInput;
			// A missing parameter gives null, which makes Class.forName throw and ends in
			// MISSINGPROCESSORCLASSERROR.
			sProcessorClassName = req.getParameter("processorClass");
			SimpleSiteData siteData = null;
			try {
				// The class is not initialized here; its static setup first runs at newInstance,
				// after the subtype check passes.
				Class processorClass = Class.forName(sProcessorClassName, false, XHTMLProcessorServlet.class.getClassLoader());
				if (!SimpleSiteData.class.isAssignableFrom(processorClass)) {
					throw new ClassCastException(sProcessorClassName);
				}
				siteData = (SimpleSiteData)processorClass.newInstance();
				siteData.setString(sXHTMLInput);
			} catch(Exception ex) {
				showErrorSite(ErrorSiteProcessor.MISSINGPROCESSORCLASSERROR, res, ex);
				return;
			}
			XHTMLDocument doc;
			try {
				if ( (doc = DimDom.getDimDomDocument(sXHTMLInput)) == null) {
					doc = new SimpleDocument(siteData);
					DimDom.addDimDomDocument(sXHTMLInput, doc);
				// - if it's not a SimpleDocument object recreate it
				} else {
					try {
						// The cast only tests the type. On success the cached document keeps its
						// parse and receives the new site data. A parser-servlet entry fails the
						// cast and is rebuilt as a SimpleDocument.
						SimpleDocument simpleDoc = (SimpleDocument)doc;
						doc.setSiteData(siteData);
					} catch (ClassCastException cce) {
						doc = new SimpleDocument(siteData);
						DimDom.addDimDomDocument(sXHTMLInput, doc);
					}
				}
			} catch(Exception ex) {
				showErrorSite(ErrorSiteProcessor.INPUTPARSERERROR, res, ex);
				return;
			}

			// - print site
			printSite(res, siteData);
		}
	}

}
