package org.privozo.dimdom;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A minimal implementaion to document actions on class DimDomNodeImpl and its subclasses and how they work. Using
 * a SimpleDocument means, reading every method's documentation and understanding its internals.
 * <P>
 * As long as you won't do weird things (know what you want to do!), you will always be able to overwrite this
 * class with this one's methods! These have been documented in all details, for them, being intended to be able
 * to ride "wild horses", namely: Go crazy ways!
 *
 */
public class SimpleDocument extends AbstractXHTMLDocument
{
  /**
   * Standard initializing constructor.
   *
   * @param siteData XHTMLSiteData
   * @throws DimDomException
   * @throws IOException
   * @throws SAXException
   */
  public SimpleDocument(XHTMLSiteData siteData) throws DimDomException, IOException, SAXException
  {
    setSiteData(siteData);
  }

  /**
   * Reflection constructor.
   *
   */
  SimpleDocument()
  {
  }

  /**
   * You may overwrite this method with some more sophisticated behaviour. Again, thank you for reading
   * the documentation of methods called and objects used with those, you want to overwrite!
   *
   * @param sNodeIdentifier String
   * @param element Element
   * @return Element
   * @throws DimDomException
   */
  protected Element getNextRepeatedElement(String sNodeIdentifier, Element element) throws DimDomException
  {
    // Returns the clone appended beside the chosen repeated node, or null when the identifier has
    // no repeated elements or none is still repeatable.
    Element returnValue = null;
    // which repetition are we in?
    int iRepetitionCtr = getProcessedRepetitionsCount(sNodeIdentifier);
    // lots of repeated nodes may correspond to the incoming node... entity messages, etc.
    AbstractXHTMLDocument.RepeatedElement[] allRepeatedElements = getRepeatedElements(sNodeIdentifier);
    if(allRepeatedElements == null)
    {
      return returnValue;
    }
    else
    {
      // micro templates?...
      int iCtr = 0;
      // modulo method overwrite choice (for simple docs)!!
      int iIndex = getIndex(iRepetitionCtr, allRepeatedElements);
      // is an outer micro-template running?
      if(iIndex == 0 && (element.getNodeName().equalsIgnoreCase("tr") || isTableDataNode(element) && containsTableNode(element)))
      {
        // clone the current micro-template table row and add to parent
        Element clonedTR = (Element)element.cloneNode(true);
        // you don't want to have two rows for one user, do you...
        clonedTR.removeAttribute("id");
        // Index 0 starts a new cycle, so for a table row (or a cell holding a table) a copy is
        // appended after it. Its id is removed so ids stay unique, and its repeated elements
        // replace the stored ones for the next repetitions.
        element.getParentNode().appendChild(clonedTR);
        // reset row storage
        ArrayList vRepElems = new ArrayList();
        // overwrite all sub RepeatedElement instances
        findAndAddRepeatedElements(clonedTR.getChildNodes(), vRepElems);
        // initialize array with new dim dom commands
        allRepeatedElements = vRepElems.size() > 0 ? (AbstractXHTMLDocument.RepeatedElement[])vRepElems.toArray(new AbstractXHTMLDocument.RepeatedElement[vRepElems.size()]) : null;
        // A cloned row without repeated elements cannot continue the cycle, so this fails instead
        // of reusing the old array.
        if(allRepeatedElements == null)
        {
          throw new DimDomException("Cloned micro-template table row doesn't contain repeated elements! Please check your code and/or template.");
        }
        // this is of course important to every AbstractXHTMLDocument implementation
        setRepeatedElements(sNodeIdentifier, allRepeatedElements);
      }
      // this takes the following object out of the array list and adds a copy of it to the parent node
      // however, also search array from beginning, since elements before the start index may still be repeatable
      boolean bIsFirstSearch = true;
      // The search starts at the modulo index, wraps once to 0 and stops at the end of the second
      // pass. With 3 elements and start 1 it visits 1, 2, 0, 1, 2.
      do
      {
        AbstractXHTMLDocument.RepeatedElement currentRepeatedElement = allRepeatedElements[iIndex];
        // The repetition is counted before cloning, so the name suffix below uses the updated
        // count.
        if(currentRepeatedElement.isRepeatable())
        {
          // increase ctr
          currentRepeatedElement.processRepetition();
          // get repeatable node + cloning of node to add via parent's append child method (for doubling at XHTML level)
          returnValue = (Element)currentRepeatedElement.getRepeatedNode().cloneNode(true);
          // remove dimdom...
          returnValue.removeAttribute("dimdom");
          // name attribute must be incremented for radio buttons, check boxes etc.
          checkNameAttribute(returnValue, currentRepeatedElement.getProcessedRepetitionsCount());
          // ...and mark processed element (cloned element will be iterated again, due to further search in repeated element array)
          currentRepeatedElement.getRepeatedNode().getParentNode().appendChild(returnValue);
          // return for iteration
          return returnValue;
        }
        iIndex++;
        // The first overrun wraps to 0 and the second ends the search.
        if(iIndex >= allRepeatedElements.length)
        {
          if(!bIsFirstSearch)
          {
            // all repeated elements are processed... nothing left to be added...
            break;
          }
          else
          {
            iIndex = 0;
            bIsFirstSearch = false;
          }
        }
      }
      while(true);
    }
    return returnValue;
  }

  /**
   * Appends the repetition counter to the name attribute of input elements, so that
   * repeated input elements get distinct names.
   *
   * @param element Element
   * @param iRepetitionCtr int
   */
  private void checkNameAttribute(Element element, int iRepetitionCtr)
  {
    // Count 0 keeps the original name; later counts are appended to it, e.g. "opt" with 2 becomes
    // "opt2". Only select, input and button elements with a non-empty name change.
    if(iRepetitionCtr == 0) return;
    NamedNodeMap attrs = element.getAttributes();
    if (attrs == null || !isInputElement(element)) return;
    for (int i=0; i<attrs.getLength(); i++)
    {
      if (attrs.item(i).getNodeName().equalsIgnoreCase("name"))
      {
        String sName = attrs.item(i).getNodeValue();
        if (sName != null && !sName.equals(""))
        {
          //add integer
          element.setAttribute("name", sName + iRepetitionCtr);
        }
      }
    }
  }

  /**
   * Checks whether the element is a select, input or button element.
   *
   * @param element Element
   * @return boolean
   */
  private boolean isInputElement(Element element)
  {
    if (element.getNodeName().equalsIgnoreCase("select") ||
        element.getNodeName().equalsIgnoreCase("input") ||
        element.getNodeName().equalsIgnoreCase("button"))
    {
      return true;
    }
    return false;
  }

  /**
   * Recursive search for an inner table node. The one implemented here actually searches through
   * the whole node tree until the end of the doc (but doesn't go any further, of course).
   *
   * @param node Node
   * @return boolean
   */
  private boolean containsTableNode(Node node)
  {
    boolean bReturnValue = false;
    // Depth-first over the descendants only, stopping at the first table found at any depth; the
    // node itself is not tested.
    for(Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if(child.getNodeName().equalsIgnoreCase("table"))
      {
        return true;
      }
      else if(bReturnValue = containsTableNode(child))
      {
        break;
      }
    }
    return bReturnValue;
  }

  /**
   * The implementation delivered in this class is very very simple: It uses a modulo operation to calculate
   * what array index to take.
   *
   * @param iRepetitionCtr int
   * @param allRepeatedElements RepeatedElement[]
   * @return int
   */
  private int getIndex(int iRepetitionCtr, AbstractXHTMLDocument.RepeatedElement[] allRepeatedElements)
  {
    // The counter wraps around the array, e.g. counter 5 with 3 elements gives index 2.
    return iRepetitionCtr % allRepeatedElements.length;
  }
}
