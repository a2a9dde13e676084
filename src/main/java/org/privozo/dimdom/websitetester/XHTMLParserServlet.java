package org.privozo.dimdom.websitetester;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.privozo.dimdom.AbstractXHTMLDocument;
import org.privozo.dimdom.DimDom;
import org.privozo.dimdom.DimDomException;
import org.privozo.dimdom.DimDomNodeImpl;
import org.privozo.dimdom.SimpleSiteData;
import org.privozo.dimdom.XHTMLParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XHTMLParserServlet  extends AbstractXHTMLServlet {

	/** This servlet produces a site where all keys (IDs of DIMDOM nodes, templates IDs) are displayed. This is the information
	 * for the next page (the processing site), where the developer enters his data.
	 **/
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
			// The prefixed string is what gets parsed and also the key into the DimDom document
			// cache, so identical input reuses one parsed document.
			sXHTMLInput = propsHandler.getXMLTags()+sXHTMLInput;
			XHTMLDocumentImpl docImpl = null;
			try {
				// A cached document of another type fails this cast and is reparsed and replaced
				// below. The processor servlet can store such a document under the same input.
				if ( (docImpl = (XHTMLDocumentImpl)DimDom.getDimDomDocument(sXHTMLInput)) == null) {
					docImpl = new XHTMLDocumentImpl(new XHTMLParser().parse(sXHTMLInput));
					DimDom.addDimDomDocument(sXHTMLInput, docImpl);
				}
			} catch (ClassCastException cce) {
				try {
					docImpl = new XHTMLDocumentImpl(new XHTMLParser().parse(sXHTMLInput));
					DimDom.addDimDomDocument(sXHTMLInput, docImpl);
				} catch(Exception ex) {
					// A parse failure after a cache type mismatch reports the same INPUTPARSERERROR
					// as a first-time parse.
					showErrorSite(ErrorSiteProcessor.INPUTPARSERERROR, res, ex);
					return;
				}
			} catch(Exception ex) {
				showErrorSite(ErrorSiteProcessor.INPUTPARSERERROR, res, ex);
				return;
			}

			// - get template and put it into simple site data element
			URL templateURL = propsHandler.getParserServletSiteURL();
			// The template gets the same XML tag prefix, and its lines are joined without line
			// breaks.
			StringBuffer sbTemplateInput = new StringBuffer(propsHandler.getXMLTags());
			String sNextLine = "";
			try (BufferedReader br = new BufferedReader(new InputStreamReader(templateURL.openStream()))) {
				while ((sNextLine = br.readLine()) != null) { sbTemplateInput.append(sNextLine); }
			}
			SimpleSiteData siteData = new SimpleSiteData(sbTemplateInput.toString());
			try {
				// - create one single command and put all keys to it
				DimDomNodeImpl ddni = siteData.createDimDomCommand("normalDimDomNodes");
				Hashtable hIDNodes = docImpl.getIDNodeList();
				// Hashtable enumeration order is unspecified, so the keys are listed in no fixed
				// order.
				Enumeration eIDs = hIDNodes.keys();
				while (eIDs.hasMoreElements()) {
					String sNextID = (String)eIDs.nextElement();
					// Each entry reads "id: nodeName", for example "menu: ul".
					ddni.addData(sNextID+": "+((Node)hIDNodes.get(sNextID)).getNodeName());
				}

				// - create one single command and put all repeated elements to it
				ddni = siteData.createDimDomCommand("repeatedDimDomNodes");
				Hashtable hRepElems = docImpl.getRepeatedElements();
				eIDs = hRepElems.keys();
				while (eIDs.hasMoreElements()) {
					String sNextID = (String)eIDs.nextElement();
					ddni.addData(sNextID+": "+hRepElems.get(sNextID));
				}

				// - create one single command and add processor class name
				ddni = siteData.createDimDomCommand("processorClass");
				// Carries the class name that the processor servlet reads from its
				// "processorClass" request parameter.
				ddni.setAttribute("name", "processorClass");
				ddni.setAttribute("value", propsHandler.getProcessorClassName());

				// - add some text about
				ddni = siteData.createDimDomCommand("footerText");
				ddni.addData("DimDom Parser Site Processing: "+(new Date()).toString());

				docImpl.setSiteData(siteData);
			} catch(Exception ex) {
				showErrorSite(ErrorSiteProcessor.SITEDATAERROR, res, ex);
				return;
			}

			// - print site
			printSite(res, siteData);
		}
	}


	private class XHTMLDocumentImpl extends AbstractXHTMLDocument {

		private Document doc;
		private Hashtable hIDNodes;
		
		private XHTMLDocumentImpl(Document doc) throws Exception {
			this.doc = doc;
			// The ID table must exist before the micro template list, which is built from it.
			this.hIDNodes = buildListOfIDNodes(doc);
			buildMicroTemplateNodeList(hIDNodes);
		}

		private Hashtable getIDNodeList() {
			// Returns a shallow copy so callers cannot change the stored table, but the nodes are
			// shared.
			return (Hashtable)hIDNodes.clone();
		}

		private Hashtable getRepeatedElements() {
			Hashtable hReturnValue = new Hashtable();
			Enumeration eIDs = hMicroTemplateNodes.keys();
			while (eIDs.hasMoreElements()) {
				String sNextID = (String)eIDs.nextElement();
				RepeatedElement[] repElems = (RepeatedElement[])hMicroTemplateNodes.get(sNextID);
				for (int i=0; ((repElems != null) && (i<repElems.length)); i++) {
					// - a maximum repetition count of -1 means unlimited
					String sMaxRepetitions = repElems[i].getRepeatedNode().getNodeName()+", "+
														(repElems[i].getMaxRepetitionCount() == -1 ? "unlimited" : ""+repElems[i].getMaxRepetitionCount())+
														" repetition(s)";
					// The key is the ID plus a 1-based position, e.g. "row (2)". The value is e.g.
					// "tr, unlimited repetition(s)" for -1, or "tr, 5 repetition(s)".
					hReturnValue.put(sNextID+" ("+(i+1)+")", sMaxRepetitions);
				}
			}
			return hReturnValue;
		}

		protected Element getNextRepeatedElement(String sNodeIdentifier, Element element) throws DimDomException {
			throw new UnsupportedOperationException();
		}
	
	}
		

}
