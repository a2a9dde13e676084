package org.privozo.dimdom;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XHTMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/** Base class for XHTML documents. 
  * This class contains all data and methods that are required to print the document. */
public abstract class AbstractXHTMLDocument
  implements XHTMLDocument
{
    /** This class stores a repeated element, the maximum number of repetitions, and the number
      * of repetitions the repeated node has already been processed. */
    protected class RepeatedElement {
        private Node repeatedNode;

        private int iMaxRepetitions;
        private int iNProcessedRepetitions;

        private int iTableDataNodeCount;

        protected RepeatedElement(Node repeatedNode, String sRepeatCommand) 
          throws DimDomException
        {
            this.repeatedNode = repeatedNode;
            this.iMaxRepetitions = CommandParser.getNumberOfRepetitions(sRepeatCommand);

            // remove child elements!
            if (isDimDomListNode(repeatedNode)) {
                // ol, ul and select lose their child elements. A tr keeps its cells, but their
                // text is removed while they are counted.
                if (!isTableRowNode(repeatedNode)) {
                    removeChildElements(repeatedNode);
                } else {
                    // this numbers the table data fields and at the same time
                    // removes all text from the table row to process!
                    NodeList childNodes = repeatedNode.getChildNodes();

                    for (int i = 0; i < childNodes.getLength(); i++) {
                        Node nextChildNode = childNodes.item(i);

                        if (isTableDataNode(nextChildNode)) {
                            iTableDataNodeCount++;

                            removeChildTextNodes(nextChildNode);
                        }
                    }
                }
            }
        }

        public int getMaxRepetitionCount() {return iMaxRepetitions;}

        public Node getRepeatedNode() {return repeatedNode;}
    

        protected int getProcessedRepetitionsCount() {
            return iNProcessedRepetitions;
        }

        protected void processRepetition() {
            iNProcessedRepetitions++;
        }

        protected boolean isRepeatable() {
            // if the repetition count is limited (-1 means unlimited)...
            if (getMaxRepetitionCount() != -1) {
                // With a limit of 3, the check after three processRepetition calls returns false.
                if (getProcessedRepetitionsCount() >= getMaxRepetitionCount()) return false;
            }

            // if no max repetition count was specified OR if it was not yet reached
            return true;
        }
    }




    protected AbstractXHTMLSiteData siteData;

    /**
     * Maps lower-case ids to elements of originalDoc; each print builds its own table from the
     * clone.
     */
    protected Hashtable hIDNodeList;

    // repeated nodes are stored by their element id.
    protected Hashtable hMicroTemplateNodes = new Hashtable();
    // similar to hMicroTemplateNodes, this stores ids for which one node
    // has already been processed. and the number of them...
    // These are only removed at the end of a print process!
    protected Hashtable hProcessedIDs = new Hashtable();

    // the parsed prototype document
    private Document originalDoc;
    /**
     * Maps the identifier of each tr id node to its td/th count, filled by clearTemplateElements
     * for the current print.
     */
    private Hashtable hRepeatedTableRows = new Hashtable();

    private long lLastModified = 0;

    public AbstractXHTMLDocument() {}



    /** Performs the printing of this document. A deep clone of the document is created, the data is inserted into the cloned document, and then the cloned document is printed. */
    public String print()
      throws DimDomException, IOException
    {
        // Data goes into a deep clone, so originalDoc stays an untouched template and print can be
        // called again.
        Document clonedDoc = DimDom.cloneDocument(originalDoc);
        processDynamicData(clonedDoc);

        // print the manipulated document
        StringWriter stringWriter = new StringWriter();

        XHTMLSerializer serializer = new XHTMLSerializer(stringWriter, new OutputFormat(clonedDoc, "UTF-8", true));

        serializer.serialize(clonedDoc);

        // clear the hashtable
        hProcessedIDs.clear();

        return stringWriter.toString();
    }



    /** Sets the site data for this document instance. When the site data is set, the template is parsed from a file, a string or a URL. */
    public void setSiteData(XHTMLSiteData siteData) 
      throws DimDomException, IOException, SAXException
    {
        // Only AbstractXHTMLSiteData instances are accepted; the cast fails for others. A file
        // source wins over a string source, and the URL is used only when neither is set.
        this.siteData = (AbstractXHTMLSiteData)siteData;

        if (this.siteData.isFileSource()) {
            parseFile(siteData.getTemplateFileName());
        } else if (this.siteData.isStringSource()) {
            parseString(siteData.getString());
        } else {
            parseInputStream(siteData.getURL().openStream());
        }
    }

    

    /** Finds the element which corresponds to the specified identifier in the id list of the cloned document. If it cannot be found by the id, it is searched by element name. If found, the method returns it. */
    protected Element getElement(Hashtable hClonedIDNodeList, String sElementIDValue, Document clonedDoc)
      throws DimDomException
    {
        // findAndAddIDNodes stores ids in lower case, so lookups by id ignore case. The tag-name
        // fallback keeps the given case and takes the first match in document order.
        Element returnValue = (Element)hClonedIDNodeList.get(sElementIDValue.toLowerCase());

        try {
            if (returnValue == null) {
                // find it by element name:
                returnValue = (Element)clonedDoc.getElementsByTagName(sElementIDValue).item(0);
            }
        } catch (ClassCastException cce) {
            throw new DimDomException("Node to process was not an org.w3c.dom.Element node! Please make sure you don't try to identify not-Element nodes as DimDom nodes in the template.", cce);
        } catch (Exception e) {
            // don't care. Just don't find the element!
        }

        return returnValue;
    }
   
    

    /** This is the main processing method of DimDom. It sets the attributes and values of the specified DimDomNode to the specified element, or hides the element if the node is not visible. */
    protected void processDimDomNode(DimDomNodeImpl dimdomNode, Element element, boolean bIsRepeatedCommand)
      throws DimDomException
    {
        if (element == null) {
            throw new DimDomException("The element with id \"" + dimdomNode.getNodeIdentifier() + " was null!", new NullPointerException());
        }

        // Hidden nodes get no attributes or values. An empty replacing text is shown as a span
        // with a no-break space.
        if (!dimdomNode.isVisible()) {
            String sReplacement = dimdomNode.getReplacingText();

            if (sReplacement.equals("")) {
                hide(element, createEmptyTextNode(element.getOwnerDocument()));
            } else {
                hide(element, element.getOwnerDocument().createTextNode(sReplacement));
            }
            return;
        }

        // Wrapping moves element under a new a element. element is still the same node, so the
        // attributes and values below still reach it.
        if (dimdomNode.hasEmbeddingLink()) {
            wrapWithLink(element, dimdomNode.getEmbeddingLink());
        }

        // set the attributes
        Element childElement = null;
        DimDomNodeImpl.AttributeObject nextAttributeObject;

        while (dimdomNode.hasMoreAttributeObjects()) {
            nextAttributeObject = dimdomNode.getNextAttributeObject();

            if (nextAttributeObject.isCommon()) {
                // A common attribute goes to every element in the document with this element's tag
                // name, not only to this one.
                setCommonAttribute(element.getOwnerDocument(), element.getNodeName(), nextAttributeObject.getAttr());
            } else if (nextAttributeObject.isChildAttribute()) {
                // child attributes are all set to the same new child
                if (childElement == null) {
                    // The shared child is created only if child attributes exist, and at most once
                    // per call.
                    childElement = createAndAddNextDimDomChild(element, bIsRepeatedCommand);
                }
                setAttribute(childElement, nextAttributeObject.getAttr());
            } else {
                setAttribute(element, nextAttributeObject.getAttr());
            }
        }

        // set the values
        ArrayList vNotListValues = null;
        // ol, ul, select and tr take one new child per value; other elements get the values as
        // text.
        boolean bIsDimDomListNode = isDimDomListNode(element);
        DimDomNodeImpl.ValueObject nextValueObject;

        while (dimdomNode.hasMoreValueObjects()) {
            nextValueObject = dimdomNode.getNextValueObject();

            if (nextValueObject.isSingleValue()) {
                if (bIsDimDomListNode) {
                    setContent(dimdomNode.getNodeIdentifier(), 
                               createAndAddNextDimDomChild(element, bIsRepeatedCommand),
                               nextValueObject.getNextValue(), 
                               nextValueObject.hasSelection(), 
                               bIsRepeatedCommand);
                } else {
                    setText(element, nextValueObject.getNextValue(), nextValueObject.hasSelection());
                }
            } else if (nextValueObject.isValueList()) {
                int iCtr = 0;
                vNotListValues = bIsDimDomListNode ? null : new ArrayList();

                while (nextValueObject.hasMoreValues()) {
                    if (bIsDimDomListNode) {
                        // every value gets its own child
                        setContent(dimdomNode.getNodeIdentifier(),
                                   createAndAddNextDimDomChild(element, bIsRepeatedCommand),
                                   nextValueObject.getNextValue(), 
                                   nextValueObject.getSelectedRow() == iCtr,
                                   bIsRepeatedCommand);
                    } else {
                        vNotListValues.add(nextValueObject.getNextValue());
                    }
                    iCtr++;
                }

                if (!bIsDimDomListNode) {
                    setTexts(element, vNotListValues, nextValueObject.getSelectedRow());
                }
            } else {
                // a matrix of values
                int iCtr = 0;
                int iNEntriesPerRow = 0;
                vNotListValues = bIsDimDomListNode ? null : new ArrayList();

                while (nextValueObject.hasMoreValues()) {
                    String[] sNextValueRow = nextValueObject.getNextValueRow();

                    if (bIsDimDomListNode) {
                        setContent(dimdomNode.getNodeIdentifier(), 
                                   createAndAddNextDimDomChild(element, bIsRepeatedCommand),
                                   sNextValueRow, 
                                   nextValueObject.getSelectedRow() == iCtr,
                                   nextValueObject.getSelectedColumn(), 
                                   bIsRepeatedCommand);
                    } else if (sNextValueRow != null) {
                        // The column count is taken from the row length, so the last non-null row
                        // sets it for the whole matrix.
                        iNEntriesPerRow = sNextValueRow.length;
                        for (int i = 0; i < sNextValueRow.length; i++) {
                            vNotListValues.add(sNextValueRow[i]);
                        }
                    }
                    iCtr++;
                }

                if (!bIsDimDomListNode) {
                    setTexts(element, vNotListValues, iNEntriesPerRow, 
                             nextValueObject.getSelectedRow(),
                             nextValueObject.getSelectedColumn());
                }
            }
        }
    }



    /** Returns the element that has to be changed next for the specified repeated command. This method needs to be implemented for each implementation of the XHTMLDocument interface. */
    protected abstract Element getNextRepeatedElement(String sNodeIdentifier, Element element)
      throws DimDomException;
    

    protected void setText(Element element, String sText)
      throws DimDomException
    {
        if (sText == null) sText = "";

        try {
            Text firstText = getFirstText(element);

            try {
                // Each newline starts a line joined to the previous one by a br. StringTokenizer
                // skips empty tokens, so "a\n\nb" gives a, br, b, while "" or "\n" sets empty
                // data.
                StringTokenizer st = new StringTokenizer(sText, "\n");

                if (st.countTokens() == 0) {
                    firstText.setData("");
                } else {
                    firstText.setData(st.nextToken());
                    Text nextLine;
                    Element br;

                    // Further lines are appended to the first text's parent, which can lie below
                    // element and may already hold other children after that text.
                    while (st.hasMoreElements()) {
                        // create the line break
                        br = firstText.getOwnerDocument().createElement("br");
                        firstText.getParentNode().appendChild(br);

                        // create and attach the next text
                        nextLine = firstText
                          .getOwnerDocument()
                            .createTextNode(st.nextToken());
                        firstText.getParentNode().appendChild(nextLine);
                    }
                }
            } catch (Exception e) {
                // if setting the text failed, this might be because the first 
                // found text node was not a single text node but a
                // white space filled text node.
                // We need to remove the text whitespace node!
                try {
                    firstText.getParentNode().removeChild(firstText);
                } catch (Exception e2) {
                    // nevermind if we can't remove it.
                }

                // Create a new text and try again!
                element.appendChild(element.
                  getOwnerDocument().createTextNode(sText));
            }

        } catch (DOMException de) {
            // Only getFirstText and the fallback above can throw into this handler.
            throw new DimDomException("Couldn't set content \"" + sText + "\" to the element! Make sure that the text is XHTML compliant.", de);
        }
    }

    
    
    /** Returns the first Text child node of the specified Element. If no Text child node could be found, a new Text node is added to the specified element. */
    protected Text getFirstText(Element element) {
        Text firstText = findFirstText(element);

        if (firstText == null) {
            firstText = element
              .getOwnerDocument()
                .createTextNode("");
            element.appendChild(firstText);
        }

        return firstText;
    }

    

    /** Sets the specified texts to the specified Element. It inserts b tags used for highlighting the selected value list item. */
    protected void setTexts(Element element, ArrayList vNotListValues, int iSelectedIndex)
      throws DimDomException
    {
        Text currentText = getFirstText(element);

        String sNextValue;

        // Values are appended to whatever data the first text already holds, joined by ", ". The
        // selected value becomes a b element, and a fresh text continues after it. Values [a, b,
        // c] with index 1 give "a, ", <b>b</b>, ", c". The b element is appended at the end of
        // element, which need not be where the first text sits.
        for (int i = 0; i < vNotListValues.size(); i++) {
            sNextValue = (String)vNotListValues.get(i);

            if (i > 0) {
                currentText.setData(currentText.getData() + ", ");
            }

            if (i == iSelectedIndex) {
                // add the selected element and set the current text to 
                // a new text
                element.appendChild(createSelectedElement(
                  element.getOwnerDocument(), sNextValue));
                currentText = element.getOwnerDocument().createTextNode("");
                element.appendChild(currentText);
            } else {
                // set the non-selected value to the current text
                currentText.setData(currentText.getData() + sNextValue);
            }
        }
    }



    /** Sets the correct texts to the specified Element. The texts are supposed to be ordered in a matrix with <code>iNColumnsPerRow</code> of each row, where the count of the <code>ArrayList</code> modulus <code>iNColumnsPerRow</code> must be <code>0</code>. It inserts b tags used for highlighting the selected items. */
    protected void setTexts(Element element, 
                            ArrayList vNotListValues, 
                            int iNColumnsPerRow, 
                            int iSelectedRow, 
                            int iSelectedColumn)
      throws DimDomException
    {
        Text currentText = getFirstText(element);

        // iNColumnsPerRow must be positive, and integer division drops a trailing partial row. For
        // example, 7 values with 3 per row print 2 rows, and the seventh is ignored.
        int iNRows = vNotListValues.size() / iNColumnsPerRow;

        // determine whether a whole row is selected or not!
        boolean bWholeRowIsSelected = false;

        // A selected row with a negative column highlights every value of that row.
        if (iSelectedRow >= 0 && iSelectedColumn < 0) {
            bWholeRowIsSelected = true;
        }

        String sNextValue;
        for (int i = 0; i < iNRows; i++) {
            for (int j = 0; j < iNColumnsPerRow; j++) {
                sNextValue = (String)vNotListValues.get(i * iNColumnsPerRow + j);

                // if this is not the very first value...
                if (i != 0 || j != 0) {
                    currentText.setData(currentText.getData() + ", ");
                }

                if (i == iSelectedRow && (bWholeRowIsSelected || j == iSelectedColumn)) {
                    // add the selected element and set the current text to a new text
                    element.appendChild(createSelectedElement(
                      element.getOwnerDocument(), sNextValue));
                    currentText = element
                      .getOwnerDocument()
                        .createTextNode("");
                    element.appendChild(currentText);
                } else {
                    // set the non-selected value to the current text
                    currentText.setData(currentText.getData() + sNextValue);
                }
            }
        }
    }
    


    /** Creates an element which contains the specified text and are capable of being highlighted (selected). */
    protected Element createSelectedElement(Document doc, String sText) 
      throws DimDomException
    {
        Element b = null;

        try {
            b = doc.createElement("b");

            setText(b, sText != null ? sText : "");
        } catch (DOMException de) {
            throw new DimDomException("Couldn't create selected node or add text to it!", de);
        }

        return b;
    }



    /** Depending on the specified node's type, a new child node is created and the content is set into this child node. This is called to set the value to a single node element, or one of possibly many elements represented by a repeated command. */
    protected void setContent(String sNodeIdentifier, Element element, String sContent,  boolean bIsSelected, boolean bIsRepeatedCommand)
      throws DimDomException
    {
        if (element == null) {
            throw new DimDomException("Element to set content \"" + sContent + "\" to was null!");
        }

        if (sContent == null) sContent = "";

        if (isHTMLListNode(element)) {
            // set the content as text of the list node
            setText(element, sContent, bIsSelected);
        } else if (element.getNodeName().equalsIgnoreCase("option")) {
            // set the value to the value attribute
            element.setAttribute("value", sContent);
            // and set the text too
            setText(element, sContent);
            // set or remove the selected flag
            setOptionTagSelected(element, bIsSelected);
        } else if (isTableRowNode(element)) {
            // determine the number of fields in the table row...

            // - determine the number of times that the table row has
            //   been used for setting new content
            int iTdThRepetitionCtr = 
              getProcessedRepetitionsCount(sNodeIdentifier);
            // - IF the node got cleared, get the number of child nodes
            int iNTdTh = getStoredTableDataChildCount(sNodeIdentifier);
            // The count stored by clearTemplateElements for this identifier is used first, and 0
            // means none was stored. In that case the row's own cells are counted, which also
            // strips their text.
            if (iNTdTh == 0) iNTdTh = getTableDataChildCount(element);

            if (iNTdTh == 0) {
                throw new DimDomException("Currently processed child node of DimDomNode \"" + sNodeIdentifier + "\" doesn't contain child elements of type td or th!");
            }

            // The target column cycles through the cells using the counter kept by
            // isRepeatedCommand, plus one. With 3 cells, counter 0 gives column 1, counter 1 gives
            // column 2 and counter 2 gives column 0.
            int iIndex = (iTdThRepetitionCtr+1) % iNTdTh;

            // Index 0 for a non-repeated command starts a new row. The row is deep-copied with its
            // current cell content and stripped of its id so the id stays unique. The copy is
            // appended as the last child of the row's parent and receives the value.
            if (iIndex == 0 && !bIsRepeatedCommand) {
                // if we have completed the last td or th, but the 
                // command was not noted as a repeated command, we need to
                // clone the last table row here!! This makes sense, 
                // because if the row could only be set once, it can only be 
                // set iNTdTh times in ONE row. iNTdTh+1 would overlap 
                // to the row beneath!
                // NOTE that child nodes are not removed in this case, since
                // the element was not noted a repeated command

                Element clonedTableRow = (Element)element.cloneNode(true);

                // but we can't use the cloned table row if it has an id
                // attribute!
                clonedTableRow.removeAttribute("id");

                // need to import the cloned row
                clonedTableRow = (Element)element
                  .getOwnerDocument()
                      .importNode(clonedTableRow, true);

                element.getParentNode().appendChild(clonedTableRow);

                element = clonedTableRow;
            }
            
            // set the value to the correct column and only to the correct 
            // column. The other columns must remain untouched!!
            int iCtr = 0;

            Node childOfTR;
            // Only td and th children are counted, so whitespace text between cells does not shift
            // the column. The value goes into the leaf element of the matching cell, and the other
            // cells stay as they are.
            for (childOfTR = element.getFirstChild(); 
                 childOfTR != null; 
                 childOfTR = childOfTR.getNextSibling()) 
            {
                if (isTableDataNode(childOfTR)) {
                    // <td> or <th> found, I don't handle invalid format like
                    // text!
                    if (iCtr == iIndex) {
                        // here it is! 
                        Element currentThTd = 
                          findFirstLeafElement(childOfTR);

                        setText(currentThTd, sContent, bIsSelected);
                        return;
                    }

                    iCtr++;
                }
            }
        } else {
            // if all of this doesn't work, set the text!
            setText(element, sContent, bIsSelected);
        }
    }

    

    /** Sets content of a ValueList. Depending on the node's name, the values are set in the appropriate way. */
    protected void setContent(String sNodeIdentifier,
                              Element element, 
                              String[] sValues, 
                              boolean bIsSelectedRow,
                              int iSelectedColumn,
                              boolean bIsRepeatedCommand)
      throws DimDomException
    {
        if (element == null) {
            throw new DimDomException("Element to set content the value list to was null!");
        } else if (sValues == null || sValues.length == 0) {
            return;
        }

        ArrayList vValues = new ArrayList();
        for (int i = 0; i < sValues.length; i++) {
            vValues.add(sValues[i]);
        }

        if (isHTMLListNode(element)) {
            setTexts(element, vValues, iSelectedColumn);
        } else if (element.getNodeName().equalsIgnoreCase("option")) {

            // The first ValueList value is reserved for the value attribute!
            if (sValues[0] == null || sValues[0].equals("")) {
                // remove the value attribute - this causes the text to be set as
                // the value!
                element.removeAttribute("value");
                // make sure that the value can't be submitted!
                element.setAttribute("disabled", "on");
            } else {
                element.setAttribute("value", sValues[0]);
            }

            if (sValues.length == 1) {
                // set only the value as the text too!
                setText(element, sValues[0]);
            } else {
                // set only the first inner text of the option tag to its value
                vValues.remove(0);

                // vValues is a copy, so removing its first entry leaves sValues intact for the
                // value attribute set above. The remaining values become the visible text.
                setTexts(element, vValues, iSelectedColumn);
            }
            // the selected flag is set after the text is set
            setOptionTagSelected(element, bIsSelectedRow);
        } else if (isTableRowNode(element)) {
            // Every non-repeated call appends a copy of the row without its id, so each value row
            // gets its own tr and the template row keeps its content.
            if (!bIsRepeatedCommand) {
                // same as in the other method. If the command is not a repeated
                // command but there are multiple values in the list to set,
                // the list needs to be repeated once per list value! Since
                // we don't want to remove the children of this list, we need
                // to clone the table element!
                Element clonedTableRow = (Element)element.cloneNode(true);

                // we can't use the cloned table row if it has an id attribute!
                clonedTableRow.removeAttribute("id");
                clonedTableRow = (Element)element
                  .getOwnerDocument()
                      .importNode(clonedTableRow, true);

                element.getParentNode().appendChild(clonedTableRow);

                element = clonedTableRow;
            }
            
            int iCtr = 0;
            boolean bIsSelectedElement;

            Element firstLeaf;

            Node child;
            for (child = element.getFirstChild(); 
                 child != null; 
                 child = child.getNextSibling())
            {
                if (isTableDataNode(child)) {
                    // set the single value to the correct column
                    bIsSelectedElement = 
                        (bIsSelectedRow && (iSelectedColumn == iCtr || iSelectedColumn < 0));

                    firstLeaf = findFirstLeafElement(child);

                    // With more cells than values, the cell's leaf element is replaced by a span
                    // holding a no-break space, so the cell is not left empty.
                    if (vValues.isEmpty()) {
                        // we have more td/th elements than values, so set the
                        // remaining td/th elements content to white space!
                        // this tries to keep the table intact
                        firstLeaf
                          .getParentNode()
                            .replaceChild(
                              createEmptyTextNode(element.getOwnerDocument()),
                              firstLeaf);
                    } else {
                        setText(findFirstLeafElement(child), 
                                  (String)vValues.remove(0), 
                                  bIsSelectedElement);
                    }
                    iCtr++;
                }
            }

            // at the end, if we have anything left, we need to use the
            // last found table data element remove the text, and add
            // the remaining values instead of the current content...
            if (!vValues.isEmpty()) {
                // Values beyond the number of td/th cells all go into the last cell of the row,
                // which is found by searching from the end.
                for (child = element.getLastChild();
                     child != null;
                     child = child.getPreviousSibling())
                {
                    if (isTableDataNode(child)) {
                        // <td> or <th> found, I don't handle invalid format like
                        // text!

                        // and set all of the remaining values...
                        Element tdth = findFirstLeafElement(child);

                        // iCtr is one too high, since setting iCtr
                        // was added once too often if a new value was set!
                        vValues.add(0, findFirstText(tdth).getData());
                        // The last cell's current text goes in front of the leftovers, and iCtr
                        // becomes that cell's index, so the selected column turns into a position
                        // within this list. With 3 cells, 5 values and column 3 selected, iCtr
                        // becomes 2 and index 1 marks the fourth value.
                        iCtr--;

                        setTexts(tdth, vValues, iSelectedColumn - iCtr);

                        // and we are done!
                        return;
                    }
                }
            }
        } else {
            // Any other element shows the values as one matrix row of text, highlighted as row 0
            // when the row is selected.
            setTexts(element, vValues, sValues.length, bIsSelectedRow ? 0 : -1, iSelectedColumn);
        }
    }

    

    /** Sets the selected attribute to the specified element, if the flag is true, the value "on" is set. If the flag is false, the selected attribute is removed from the element. */
    protected final void setOptionTagSelected(Element option, boolean bIsSelected) {
        if (bIsSelected) {
            option.setAttribute("selected", "on");
        } else {
            option.removeAttribute("selected");
        }
    }
    

    /** Sets the specified text to the specified element. If it is marked as selected, it is added as a b tag to the elements content. This is used to set simple values and value lists in list elements like ol and ul. */
    protected void setText(Element element, String sText, boolean bIsSelected)
      throws DimDomException
    {
        if (!bIsSelected) {
            // if the text doesn't have to be embedded into a b tag
            setText(element, sText);
        } else {
            // if the text is selected

            // get the next text from the element
            Text previousText = findFirstText(element);

            // A selected value removes the first text found below element at any depth, and the b
            // element is appended at the end of element.
            if (previousText != null) {
                previousText.getParentNode().removeChild(previousText);
            }
            
            element.appendChild(
              createSelectedElement(element.getOwnerDocument(), sText));
        }
    }
    

    

    /** Sets the common attribute. The method finds all elements with the specified name in the specified Document and sets the common attribute. */
    protected void setCommonAttribute(Document doc, String sElementName, Attr attribute)
      throws DimDomException
    {
        if (doc == null) {
            throw new DimDomException("The Document instance for the setting of common attributes must not be null!");
        }

        // importNode gives a copy owned by doc, and the attribute passed in is left unchanged.
        attribute = (Attr)doc.importNode(attribute, true);

        Element firstElement = doc.getDocumentElement();

        // The search starts below the document element, which itself never gets the attribute.
        findAndAddCommonAttributes(firstElement, sElementName, attribute);
    }
    

    protected void parseInputStream(InputStream stream)
      throws DimDomException, IOException, SAXException
    {
        // parse the prototype
        lLastModified = 0;
        originalDoc = (new XHTMLParser()).parse(stream);

        hIDNodeList = buildListOfIDNodes(originalDoc);
    }

    protected void parseString(String sInput)
      throws DimDomException, IOException, SAXException
    {
        // parse the prototype
        lLastModified = 0;
        originalDoc = (new XHTMLParser()).parse(sInput);

        hIDNodeList = buildListOfIDNodes(originalDoc);
    }

    protected void parseFile(String sFileName)
      throws DimDomException, IOException, SAXException
    {
        parseFile(new File(sFileName));
    }

    protected void parseFile(File file)
      throws DimDomException, IOException, SAXException
    {
        // open the file
        if (!file.exists()) {
            // Existence is checked first, so a missing file fails with FileNotFoundException
            // before any parsing.
            throw new FileNotFoundException("File doesn't exist!");
        }

        boolean bIsFirstLoad = originalDoc == null;

        // The file is parsed again only when its modification time has changed. String and stream
        // parsing reset the time to 0, so a later file parse is not skipped because of an old
        // time.
        if (bIsFirstLoad 
            || lLastModified != file.lastModified())
        {
            // parse the prototype
            lLastModified = file.lastModified();
            originalDoc = (new XHTMLParser()).parse(file);
            
            hIDNodeList = buildListOfIDNodes(originalDoc);
        }
    }
    
    

    /** Sets the specified attribute to the specified element. If the value is <code>null</code> or "" and the attribute is "selected" for an option tag or "checked" for an input element, the attribute is removed from the element instead. */
    protected void setAttribute(Element element, Attr attribute)
      throws DimDomException
    {
        if (attribute == null) {
            throw new DimDomException("Attribute to set was null!");
        } else if (element == null) {
            throw new DimDomException("Element to set attribute \"" + attribute.getNodeName() + "=" + attribute.getNodeValue() + "\" was null!");
        }

        try {
            boolean bRemoveAttribute = false;

            // An empty selected on an option or checked on an input is removed, because HTML
            // treats the mere presence of these attributes as on. The name checks here are
            // case-sensitive.
            if (isEmpty(attribute.getNodeValue())) {
                // if it is null or ""...
                if (attribute.getNodeName().equals("selected")
                    && element.getNodeName().equals("option"))
                {
                    // if it is null or "" and it is the selected tag for an
                    // option tag
                    bRemoveAttribute = true;
                } else if (attribute.getNodeName().equals("checked")
                    && element.getNodeName().equals("input"))
                {
                    // same for the checked attribute
                    bRemoveAttribute = true;
                }
            }

            if (bRemoveAttribute) {
                element.removeAttribute(attribute.getNodeName());
            } else {
                element.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
            }
        } catch (DOMException de) {
            throw new DimDomException("Attribute \"" + attribute.getNodeName() + "=" + attribute.getNodeValue() + "\" couldn't be set!", de);
        }
    }
   
    

    /** Wraps the specified element with a link, using the specified embedding link for creating the wrapping link. */
    protected void wrapWithLink(Element element, DimDomNodeImpl.EmbeddingLink embeddingLink)
      throws DimDomException
    {
        if (element == null) {
            throw new DimDomException("Element to wrap with link " + embeddingLink.getHref().getNodeValue() + " having target " + embeddingLink.getTarget().getNodeValue() + " was null!");
        } else if (embeddingLink == null) {
            return;
        }

        Element linkElement = 
          element.getOwnerDocument().createElement("a");

        // set the href and target to it.
        setAttribute(linkElement, embeddingLink.getHref());
        // The target is optional, while the href is always set.
        if (embeddingLink.getTarget() != null) {
            setAttribute(linkElement, embeddingLink.getTarget());
        }

        // we can not simply wrap a tr wit the <a> tag but instead have to wrap
        // the leaf element inside
        if (isTableDataNode(element) || isTableRowNode(element)) {
            // An a element cannot sit between table rows and cells, so for tr and td/th the leaf
            // element from findFirstLeafElement is wrapped instead.
            Element firstLeaf = findFirstLeafElement(element);

            // wrap the leaf child of the element
            firstLeaf.getParentNode()
              .replaceChild(linkElement, firstLeaf);

            linkElement.appendChild(firstLeaf);
        } else {
            // wrap the element itself.
            element.getParentNode().replaceChild(linkElement, element);

            linkElement.appendChild(element);
        }
    }




    /** Hides the specified element by replacing it or its content with the specified node, or by removing it. */
    protected void hide(Element element, Node replacingNode)
      throws DimDomException
    {
        if (element == null) {
            throw new DimDomException("Element to hide was null!");
        } else if (replacingNode == null) {
            throw new DimDomException("Replacing node for the element to hide was null!");
        }

        // For a row, the height attribute is removed, and each td/th gets its child elements
        // replaced by a copy of replacingNode. Text children of the cells stay.
        if (isTableRowNode(element)) {
            // remove the height specification 
            element.removeAttribute("height");

            NodeList childNodes = element.getChildNodes();

            for (int i = 0; i < childNodes.getLength(); i++) {
                Node nextNode = childNodes.item(i);

                if (nextNode instanceof Element && isTableDataNode(nextNode)) {
                    Element nextChildElement = (Element)nextNode;
                    hideChildElements(nextChildElement, replacingNode);
                }
            }
        } else if (isTableDataNode(element)) {
            hideChildElements(element, replacingNode);
        } else if (element.getNodeName().equalsIgnoreCase("table")
                   || element.getNodeName().equalsIgnoreCase("img")
                   || element.getNodeName().equalsIgnoreCase("input")
                   || element.getNodeName().equalsIgnoreCase("textarea")
                   || element.getNodeName().equalsIgnoreCase("select"))
        {
            // these elements are removed completely
            element.getParentNode().removeChild(element);
        } else {
            // Here replacingNode is inserted itself, without import, so it must be owned by
            // element's document.
            element.getParentNode().replaceChild(replacingNode, element);
        }
    }

    

    protected Hashtable buildListOfIDNodes(Document doc)
      throws DimDomException
    {
        Hashtable hReturnValue = new Hashtable();

        findAndAddIDNodes(doc.getDocumentElement(), hReturnValue);

        return hReturnValue;
    }

   


    /** This is a standard node that is returned when a node content should be replaced with nothing. The resulting node is a span element which includes the entity "nbsp" (no break space) as its child. */
    protected Node createEmptyTextNode(Document doc) {
        // The span and its entity reference are owned by doc; use in another document needs an
        // import.
        Element returnValue = doc.createElement("span");

        EntityReference nbspEntity = doc.createEntityReference("nbsp");

        returnValue.appendChild(nbspEntity);

        return returnValue; 
    }




    /** Finds a leaf element below the start node by descending into the last child element on each level. If the specified Node is an Element node without child elements, it returns this instance. */
    protected Element findFirstLeafElement(Node node) {
        // Each element child overwrites the result, so the leaf is reached through the last
        // element child at every level. For a td holding <span/><a><img/></a>, this returns the
        // img. A node without element children returns itself, or null if it is not an Element.
        Element returnValue = (node instanceof Element) ? (Element)node : null;

        Node child;

        for (child = node.getFirstChild(); 
             child != null; 
             child = child.getNextSibling()) 
        {
            if (child instanceof Element) {
                returnValue = findFirstLeafElement(child);
            }
            // go through all child nodes...
        }

        return returnValue;
    }

   


    /** Returns whether the specified node is a node that is changed into a list for HTML or is a table row (which handles table data/heading). */
    protected boolean isDimDomListNode(Node node) {
        return isHTMLListNode(node)
          || node.getNodeName().equalsIgnoreCase("select") 
          || isTableRowNode(node);
    }

    

    /** Returns whether the specified node is a node that can contain list items within the HTML document. These nodes are ordered (ol) and unordered (ul) lists. */
    protected boolean isHTMLListNode(Node node) {
        return node.getNodeName().equalsIgnoreCase("ol")
          || node.getNodeName().equalsIgnoreCase("ul");
    }


    /** Returns whether the specified node has the name "td" or "th", which can both hold data/heading in a table. */
    protected boolean isTableDataNode(Node node) {
        return node.getNodeName().equalsIgnoreCase("td") 
          || node.getNodeName().equalsIgnoreCase("th");
    }

   

    /** Returns whether the specified node has the name "tr". */
    protected boolean isTableRowNode(Node node) {
        if (node.getNodeName().equalsIgnoreCase("tr")) {
            return true;
        }

        return false;
    }
    

    /**
     * Returns whether the identifier has repeated elements. It also counts every call per
     * identifier, which setContent uses to pick a table column. A null element returns false
     * without counting.
     */
    protected boolean isRepeatedCommand(String sNodeIdentifier, Element element) {
        boolean bReturnValue = false;

        if (element == null) return bReturnValue;

        // the command is repeated if the id has repeated elements
        if (hMicroTemplateNodes.get(sNodeIdentifier) != null) {
            bReturnValue = true;
        }

        // increase the counter of processings for this id
        Integer numberOfRepetitions = 
          (Integer)hProcessedIDs.get(sNodeIdentifier);

        // The first processing stores 0, so the stored count is one less than the number of
        // lookups: a third lookup stores 2. The count grows whether or not the command is
        // repeated, and print clears it.
        if (numberOfRepetitions == null) {
            // first processing of this id
            hProcessedIDs.put(sNodeIdentifier, new Integer(0));
        } else {
            hProcessedIDs.put(sNodeIdentifier, new Integer(numberOfRepetitions.intValue()+1));
        }

        return bReturnValue; 
    }

    

    protected int getProcessedRepetitionsCount(String sNodeIdentifier) {
        // A null or empty identifier counts as 0.
        if (sNodeIdentifier == null || sNodeIdentifier.equals("")) return 0;

        Integer numberOfRepetitions = 
          (Integer)hProcessedIDs.get(sNodeIdentifier);

        return numberOfRepetitions == null ? 0 : numberOfRepetitions.intValue();
    }



    /**
     * Depth-first in document order, including node itself; the name comparison is case-sensitive.
     */
    protected Node findFirstNodeByName(Node node, String sNodeName) {
        if (node.getNodeName().equals(sNodeName)) {
            return node;
        }

        Node returnedNode;

        for (Node child = node.getFirstChild();
             child != null;
             child = child.getNextSibling())
        {
            returnedNode = findFirstNodeByName(child, sNodeName);
            if (returnedNode != null) {
                return returnedNode;
            }
        }

        return null;
    }
  
    

    /** This method creates the next DimDom child element type for the specified element and appends it to the element, or clones the element if no child type is known. */
    protected Element createAndAddNextDimDomChild(Element element, boolean bIsRepeatedCommand)
      throws DimDomException
    {
        if (element == null) {
            throw new DimDomException("Element to add a new child to must not be null!");
        }

        Element nextListElement = null;

        // select gets an option, ol and ul get an li, form gets a hidden input and frameset gets a
        // frame; each is appended as the last child.
        if (element.getNodeName().equalsIgnoreCase("select")) {
            nextListElement = element
              .getOwnerDocument()
                .createElement("option");
        } else if (isHTMLListNode(element)) {
            nextListElement = element
              .getOwnerDocument()
                .createElement("li");
        } else if (element.getNodeName().equalsIgnoreCase("form")) {
            // for form values, the next new element that should be added
            // is an input tag and the type is hidden!
            nextListElement = element
              .getOwnerDocument()
                .createElement("input");
            nextListElement.setAttribute("type", "hidden");
        } else if (element.getNodeName().equalsIgnoreCase("frameset")) {
            nextListElement = element
              .getOwnerDocument()
                .createElement("frame");
        }

        if (nextListElement != null) {
            // if the next element was defined (not null), append it to the element
            element.appendChild(nextListElement);
        } else if (isTableRowNode(element) && bIsRepeatedCommand) {
            // if the command is a table row and is a repeated command, there is no need to
            // clone and append it. It can be added directly to the table
            // for every row, the same row is used!
            nextListElement = element;
        } else {
            // create the next element by cloning the element
            nextListElement = (Element)element.cloneNode(true);

            // we need to import the element!
            nextListElement = (Element)element
              .getOwnerDocument()
                .importNode(nextListElement, true);

            // Any other element is copied with its children, and the copy is appended as the last
            // child of its parent, so later values produce siblings of the template element.
            element.getParentNode().appendChild(nextListElement);
        }

        return nextListElement;
    }

    

    /** This method finds the repeated elements below the startnode and returns them in the ArrayList. */
    protected final void findAndAddRepeatedElements(NodeList nodes, ArrayList vRepeatedElements) 
      throws DimDomException
    {
        for (int i = 0; i < nodes.getLength(); i++) {
            Node currentNode = nodes.item(i);

            NamedNodeMap attributes = currentNode.getAttributes();
            if (attributes != null) {
                // NOTE: If an id attribute is found, everything below this
                // element is ignored! The element won't be parsed any more.
                if (attributes.getNamedItem("id") != null) {
                    // The continue also skips the recursive call below, so nothing inside an
                    // element with an id is searched. Repeated elements are therefore recorded
                    // only under the nearest enclosing id element.
                    continue;
                }

                Node dimdomAttribute = attributes.getNamedItem("dimdom");
                // Constructing a RepeatedElement strips child elements from ol, ul and select, and
                // text from the cells of a tr, so collecting also changes the document.
                if (dimdomAttribute != null) {
                    // the next found element is a repeated element
                    vRepeatedElements.add(
                      new RepeatedElement(currentNode, 
                        dimdomAttribute.getNodeValue()));
                }
            }

            findAndAddRepeatedElements(currentNode.getChildNodes(), vRepeatedElements);
        }
    }

   

    /** Returns the Elements which are repeated by this element. */
    protected RepeatedElement[] getRepeatedElements(String sNodeIdentifier) {
        return (RepeatedElement[])hMicroTemplateNodes.get(sNodeIdentifier);
    }

   

    /** Sets the Elements which are repeated by the element which is identified by the specified String. If null, they are simply removed from the Hashtable. */
    protected void setRepeatedElements(String sNodeIdentifier, RepeatedElement[] repeatedElements) {

        if (repeatedElements == null) {
            hMicroTemplateNodes.remove(sNodeIdentifier);
        } else {
            hMicroTemplateNodes.put(sNodeIdentifier, repeatedElements);
        }
    }




    /** Counts the direct td or th child elements of a table row and removes their child text nodes. */
    protected int getTableDataChildCount(Element element) {
        if (!isTableRowNode(element)) {
            return 0;
        }

        int iTdThCtr = 0;

        NodeList childNodes = element.getChildNodes();

        for (int i = 0; i < childNodes.getLength(); i++) {
            Node nextChildNode = childNodes.item(i);

            if (isTableDataNode(nextChildNode)) {
                iTdThCtr++;

                // this removes the included text
                removeChildTextNodes(nextChildNode);
            }
        }

        return iTdThCtr;
    }

    /**
     * Returns 0 when no count is stored for the identifier.
     */
    protected int getStoredTableDataChildCount(String sNodeIdentifier) {
        try {
            return ((Integer)hRepeatedTableRows.get(sNodeIdentifier)).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    

    /** This methods finds the element nodes using the specified Hashtable list of id nodes, and manipulates the accoring elements depending on the DimDomNodes of the site data. Every manipulated element is regarded to be a template element, and the template is removed at the end of the method,  after all dynamic data has been manipulated into the elements. */
    private void processDynamicData(Document clonedDoc) 
      throws DimDomException
    {
        // Without site data or an identifier, print returns the unchanged clone of the template.
        if (siteData == null || siteData.getIdentifier() == null) {
            return;
        }

        DimDomNodeImpl nextDimDomNode;
        // The id table is rebuilt from the clone because hIDNodeList points at nodes of
        // originalDoc. Repeated elements must be collected before clearTemplateElements removes
        // the child elements of ol, ul and select id nodes; otherwise repeated elements inside
        // them would be gone before they are recorded.
        Element elem;
        // this list contains ids instead of DimDomNode!

        Hashtable hClonedIDNodeList = buildListOfIDNodes(clonedDoc);

        // this builds the hMicroTemplateNodes list which is used
        // in the processing
        buildMicroTemplateNodeList(hClonedIDNodeList);

        // This method modifies the document: extracting table row elements and removing the choice lists (ol and ul elements)
        clearTemplateElements(hClonedIDNodeList);

        // setup the template using the site data
        while (siteData.hasMoreDimDomNodeImpls()) {
            // Each DimDom node is matched by lower-case id, then by tag name; identifiers without
            // a match are skipped.
            nextDimDomNode = (DimDomNodeImpl)siteData.getNextDimDomNode();

            elem = getElement(hClonedIDNodeList, 
              nextDimDomNode.getNodeIdentifier(), 
                clonedDoc);

            if (elem != null) {
                // determine whether the command is a repeated command
                boolean bIsRepeatedCommand = 
                    isRepeatedCommand(nextDimDomNode.getNodeIdentifier(), elem);

                // For repeated commands the subclass picks the element to change, and null skips
                // this node.
                if (bIsRepeatedCommand) {
                    // if the current node is a repeated command, the element
                    // that really should be changed needs to identified
                    elem = 
                        getNextRepeatedElement(nextDimDomNode.getNodeIdentifier(), 
                            elem);

                }

                // if an element was found which is not (could be) null,...
                if (elem != null) {
                    // set the node's data to it
                    processDimDomNode(nextDimDomNode, elem, bIsRepeatedCommand);
                }
            }
        }

        // Templates are removed only after all values are placed, since copies and repetitions
        // were made from them.
        removeTemplateNodes(hClonedIDNodeList, clonedDoc);
        
    }


    /** Removes the child elements of the specified element and appends an imported copy of the replacing node to it. */
    protected void hideChildElements(Element element, Node replacingNode) 
    {
        // The replacing node is imported further down, which always makes a new copy, so one node
        // can be reused for many cells.
        NodeList childNodes = element.getChildNodes();

        // remove all existing child elements
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node nextNode = childNodes.item(i);

            if (nextNode instanceof Element) {
                Element nextChildElement = (Element)childNodes.item(i);

                // remove it! The live list closes up, so the same index is read again.
                element.removeChild(nextChildElement);
                i--;
            }
        }

        // import the new element
        replacingNode = element.getOwnerDocument().importNode(replacingNode, true);

        // and append it
        element.appendChild(replacingNode);
    }

    

    /** Returns the first found Text child node of the specified Element. This method navigates recursively through all child nodes of the specified Element. */
    protected final Text findFirstText(Node node) {
        // Depth-first in document order; whitespace-only text and CDATA sections are Text nodes
        // too.
        if (node instanceof Text) {
            return (Text)node;
        }

        Text text;

        for (Node child = node.getFirstChild();
             child != null;
             child = child.getNextSibling())
        {
            text = findFirstText(child);
            if (text != null) {
                return text;
            }
        }

        return null;
    }



    private void findAndAddIDNodes(Element elem, Hashtable hIDNodeList)
      throws DimDomException
    {
        // Starts at the children of elem, so the document element's own id is never indexed. Ids
        // are keyed in lower case, and for duplicate ids the later element in document order wins.
        for (Node child = elem.getFirstChild(); 
             child != null; 
             child = child.getNextSibling()) 
        {
            Element currentElement = null;

            try {
                currentElement = (Element)child;
            } catch (ClassCastException cce) {
                // children that are not element will be rejected
                continue;
            }

            NamedNodeMap attributes = currentElement.getAttributes();
            if (attributes != null) {
                for (int i = 0; i < attributes.getLength(); i++) {
                    if (attributes.item(i)
                        .getNodeName().equalsIgnoreCase("id"))
                    {
                        // store the element by its lower case id
                        hIDNodeList.put(
                          attributes.item(i).getNodeValue().toLowerCase(),
                            currentElement);

                        break;
                    }
                }

            }

            // then restart with the method to investigate all child elements
            findAndAddIDNodes(currentElement, hIDNodeList);
        }
    }

    /**
     * Order matters here. First the repeated template elements below id nodes are removed. Then,
     * if any row count was stored, every tr with an id anywhere in the document goes. Last, every
     * tr carrying a dimdom attribute goes.
     */
    private void removeTemplateNodes(Hashtable hIDNodeList, Document doc)
      throws DimDomException
    {
        // remove all repeated elements below the id nodes
        
        ArrayList arrayElementsToDelete = new ArrayList();

        Enumeration eKeys = hIDNodeList.keys();

        while (eKeys.hasMoreElements()) {
            Node currentNode = 
              (Node)hIDNodeList.get(eKeys.nextElement());

            findAndAddRepeatedElements(currentNode.getChildNodes(), 
              arrayElementsToDelete);
        }

        // then remove all elements that have been marked for deletion:
        while (!arrayElementsToDelete.isEmpty()) {
            Node currentNodeToDelete = 
              ((RepeatedElement)arrayElementsToDelete.remove(0)).getRepeatedNode();

            // remove the marked element
            currentNodeToDelete.getParentNode().removeChild(currentNodeToDelete);
        }

        // Rows with an id are removed only when clearTemplateElements stored at least one row
        // count for this print.
        if (!hRepeatedTableRows.isEmpty()) {
            findAndAddTemplateTableRows(doc.getDocumentElement(), arrayElementsToDelete);
        }

        // and at last, after removing the templates, remove all table rows
        // that have a DimDom attribute
        findAndAddDimDomNodes(doc.getDocumentElement(), arrayElementsToDelete);

        removeNodes(arrayElementsToDelete);
    }

    

    /** Removes the nodes in the specified ArrayList from their parent nodes. */
    protected final void removeNodes(ArrayList vNodesToDelete) {
        while (!vNodesToDelete.isEmpty()) {
            Node currentNodeToDelete = (Node)vNodesToDelete.remove(0);

            // A node whose ancestor was removed earlier still has its parent and is detached from
            // it. A node that is already detached has no parent and is skipped.
            try {currentNodeToDelete.getParentNode().removeChild(currentNodeToDelete);}
            catch (NullPointerException npe) {
                // this may occur if a previously deleted parent was member
                // of the list too! Good that we ignore parents that are null
                // then!
                continue;
            }
        }
    }

    private void findAndAddTemplateTableRows(Element elem, ArrayList arrayElements)
      throws DimDomException
    {
        for (Node child = elem.getFirstChild(); 
             child != null; 
             child = child.getNextSibling()) 
        {
            Element nextElement = null;

            try {
                nextElement = (Element)child;
            } catch (ClassCastException cce) {
                // children that are not elements will be rejected
                continue;
            }

            if (isTableRowNode(nextElement)) {
                NamedNodeMap attrs = nextElement.getAttributes();

                if (attrs != null) {
                    for (int i = 0; i < attrs.getLength(); i++) {
                        if (attrs.item(i)
                            .getNodeName().equalsIgnoreCase("id"))
                        {
                            arrayElements.add(child);
                            break;
                        }
                    }
                }
            }

            findAndAddTemplateTableRows(nextElement, arrayElements);
        }
    }


    private void findAndAddDimDomNodes(Element elem, ArrayList arrayElementsToDelete)
      throws DimDomException
    {
        for (Node child = elem.getFirstChild(); 
             child != null; 
             child = child.getNextSibling()) 
        {
            Element nextElement = null;

            try {
                nextElement = (Element)child;
            } catch (ClassCastException cce) {
                // children that are not elements will be rejected
                continue;
            }

            if (isTableRowNode(nextElement)) {
                NamedNodeMap attrs = nextElement.getAttributes();

                if (attrs != null) {
                    for (int i = 0; i < attrs.getLength(); i++) {
                        if (attrs.item(i)
                            .getNodeName().equalsIgnoreCase("dimdom"))
                        {
                            arrayElementsToDelete.add(child);
                            break;
                        }
                    }
                }
            }

            findAndAddDimDomNodes(nextElement, arrayElementsToDelete);
        }
    }

    

    /** This method removes all child elements of template lists, so that when a template list is used, the list contains only those elements which have been submitted as value(s). For table rows, the number of td/th children is stored instead. */
    private void clearTemplateElements(Hashtable hIDNodeList) {

        String sNodeIdentifier;
        Element nextElement;

        // Row counts are rebuilt for each print, because the identifiers refer to elements of the
        // fresh clone.
        hRepeatedTableRows.clear();

        Enumeration eKeys = hIDNodeList.keys();

        while (eKeys.hasMoreElements()) {
            sNodeIdentifier = (String)eKeys.nextElement();

            nextElement = (Element)hIDNodeList.get(sNodeIdentifier);

            if (isDimDomListNode(nextElement)) {

                // ol, ul and select id nodes lose their child elements, so only submitted values
                // appear. tr id nodes keep their cells, whose text is stripped while counting.
                if (!isTableRowNode(nextElement)) {
                    removeChildElements(nextElement);
                } else {
                    hRepeatedTableRows.put(sNodeIdentifier, new Integer(getTableDataChildCount(nextElement)));
                }
            }
        }
    }



    /** Removes the child text nodes of the specified node. */
    protected void removeChildTextNodes(Node node) {
        // the next sibling is taken before the removal, since a removed node has none
        Node nextChild;
        for (Node childOfChild = node.getFirstChild();
             childOfChild != null;
             childOfChild = nextChild)
        {
            nextChild = childOfChild.getNextSibling();
            Text textToDelete;

            try {
                textToDelete = (Text)childOfChild;

                textToDelete.getParentNode().removeChild(textToDelete);
            } catch (Exception e) {
                continue;
            }
        }
    }



    /** Removes the child elements of the specified node. */
    protected void removeChildElements(Node node) {
        // the next sibling is taken before the removal, since a removed node has none
        Node nextChild;
        for (Node childOfChild = node.getFirstChild();
             childOfChild != null;
             childOfChild = nextChild)
        {
            nextChild = childOfChild.getNextSibling();
            Element elementToDelete;

            try {
                elementToDelete = (Element)childOfChild;

                elementToDelete.getParentNode().removeChild(elementToDelete);
            } catch (Exception e) {
                continue;
            }
        }
    }

    

    /** This method searches for the elements which have been noted as repeated elements below the id nodes (except body, head and html), and stores them by their id in the hMicroTemplateNodes hash table. */
    protected final void buildMicroTemplateNodeList(Hashtable hClonedIDNodeList)
      throws DimDomException
    {
        // Cleared for each print, since the stored RepeatedElements refer to nodes of the current
        // clone.
        hMicroTemplateNodes.clear();

        String sNextIdentifier;
        Node nextNode;
        ArrayList vNextRE;

        Enumeration eIDs = hClonedIDNodeList.keys();

        while (eIDs.hasMoreElements()) {
            
            sNextIdentifier = (String)eIDs.nextElement();
            
            nextNode = (Node)hClonedIDNodeList.get(sNextIdentifier);

            // Identifiers body, head and html are not searched for repeated elements.
            if (sNextIdentifier.equalsIgnoreCase("body")
                || sNextIdentifier.equalsIgnoreCase("head")
                || sNextIdentifier.equalsIgnoreCase("html"))
            {
                continue;
            }

            vNextRE = new ArrayList();

            findAndAddRepeatedElements(nextNode.getChildNodes(), vNextRE);
            if (!vNextRE.isEmpty()) {
                // add the command to the repeatedElements structure if the
                // command is repeated!
                hMicroTemplateNodes.put(sNextIdentifier,
                  (RepeatedElement[])vNextRE.toArray(new RepeatedElement[0]));
            }
        }
    }


    /** Check whether the given String is empty, which means, it is <code>null</code> or it equals "".*/
    protected final boolean isEmpty(String sTestString) {
        return (sTestString == null || sTestString.equals(""));
    }

   


    /** Builds a detailed description of the specified node and its attributes for exception messages. */
    private String getExtendedNodeExceptionText(Node node) {
        // A td with class="x" gives: Caught unexpected DOMException on node "td" with attributes
        // "class=x"!
        StringBuffer sb = 
          new StringBuffer("Caught unexpected DOMException "
            + "on node \"" + node.getNodeName() + "\"");

        NamedNodeMap nnm = node.getAttributes();
        Node nextAttr;
        for (int i = 0; nnm != null && i < nnm.getLength(); i++) {
            if (i == 0) {
                sb.append(" with attributes");
            }
            nextAttr = nnm.item(i);
            sb.append(" \"" + nextAttr.getNodeName() 
              + "=" + nextAttr.getNodeValue() + "\"");
        }

        return sb.append("!").toString();
    }


    //////////////////////////////////////////////////////////////////////////////
    // This method is used by setCommonAttribute.
    ///

    /** This method finds all nodes below the current node that have the specified name and adds the specified attribute. */
    private void findAndAddCommonAttributes(Element element, 
                                            String sElementName,
                                            Attr attribute)
      throws DimDomException
    {
        for (Node child = element.getFirstChild(); 
             child != null; 
             child = child.getNextSibling()) 
        {
            Element nextElement = null;

            try {
                nextElement = (Element)child;
            } catch (ClassCastException cce) {
                // children that are not elements will be rejected
                continue;
            }

            if (nextElement.getNodeName().equalsIgnoreCase(sElementName)) {
                setAttribute(nextElement, attribute);
            }
            // go through all child nodes...
            findAndAddCommonAttributes(nextElement, sElementName, attribute);
        }
    }

}
