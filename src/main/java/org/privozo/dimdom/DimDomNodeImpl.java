package org.privozo.dimdom;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A DimDomNode represents global meta data for a DimDom node.
 * It is represented by DimDomNodeImpl objects internally, each DimDom node knows exactly one of these objects, while
 * each DimDomNodeImpl object can be (and actually is) used by more than one different DimDom node.
 * <P>
 * For example, take a look at the following XHTML code snippet:<BR>
 * <CODE><UL>//&lt;nothing&gt; user&lt;dimdom/&gt;</UL></CODE><BR>
 * This code needs one DimDom node, which however knows one DimDomNodeImpl with two ValueObjects.
 * <P>
 * In a template containing one row (of two cells) that needs iteration over multiple user data sets, there may be
 * more than one DimDom node. The first node marks the creation of such an iterable object, be it a table row, list
 * element or whatever, while the second node marks first the end of the iterable object, then the beginning of a
 * new iterable object.
 * <P>
 * The external API however doesn't allow for sharing nodes, so there will only be one DimDom node object per XHTML
 * node.
 *
 */
public class DimDomNodeImpl implements DimDomNode {
  // internal html node identifier
  private String sNodeIdentifier;
  // nodes attributes (as far as set for template)
  private ArrayList arrayAttributes = new ArrayList();
  // nodes values
  private ArrayList arrayValueObjects = new ArrayList();
  // maybe instead of value (not visible later)
  private String sReplacement = null;
  // maybe embedding link
  private EmbeddingLink embeddingLink = null;
  // holds document informations on currently parsed template, ...
  private Document testDoc;

  /**
   * Representation of node attribute information.
   *
   */
  class AttributeObject
  {
    /**
     * Attr created on the shared test document; only its name and value are kept here.
     */
    private Attr attr;
    private boolean bIsCommon;
    /* If set to false, the DimDom object would normally set attributes with the nodes
     * parent node. Through this flag, child nodes will receive all data, this DimDomNode
     * is responsible for.
     */
    private boolean bIsChildAttribute;

    /**
     * Initializing constructor. One should use
     * DimDomNodeImpl.setAttribute(String, String, boolean)!
     * @param attr Attr
     * @param bIsCommon boolean
     * @param bIsChildAttribute boolean
     */
    private AttributeObject(Attr attr, boolean bIsCommon, boolean bIsChildAttribute)
    {
      this.attr = attr;
      this.bIsCommon = bIsCommon;
      this.bIsChildAttribute = bIsChildAttribute;
    }

    /**
     * Gets the attribute value.
     * @return Attr
     */
    Attr getAttr()
    {
      return attr;
    }

    /**
     * States whether this attribute is common to an XHTML node plus iterated
     * duplicates (e.g. table id) or node specific (e.g. href).
     * @return boolean
     */
    boolean isCommon()
    {
      return bIsCommon;
    }

    /**
     * Retrieves the characteristics of an attribute; if set to false, the DimDom object would
     * normally set attributes with the nodes parent node, which is correct
     * for some attributes and wrong for others.
     *
     * @return boolean
     */
    boolean isChildAttribute() {
      return bIsChildAttribute;
    }

  }

  /**
   * Representation of node content(s).
   *
   */
  class ValueObject
  {
    /**
     * Holds either a flat list (vData) or a 2D array (sData2D); each constructor sets exactly one.
     * Selection indexes of -1 mean nothing is selected.
     */
    private ArrayList vData;
    private String[][] sData2D;
    private int iSelectedRow = -1;
    private int iSelectedColumn = -1;
    // row based processing
    private int i2DCtr = 0;

    /**
     * Sets a single string as content.
     *
     * @param sValue String
     */
    private ValueObject(String sValue)
    {
      vData = new ArrayList();
      vData.add(sValue);
    }

    /**
     * Sets a single string as content and marks it as "selected", if requested.
     *
     * @param sValue String
     * @param bIsSelected boolean
     */
    private ValueObject(String sValue, boolean bIsSelected)
    {
      this(sValue);
      if(bIsSelected)
      {
        // A selected single value is row 0.
        iSelectedRow = 0;
      }
    }

    /**
     * Sets multiple strings as content for iteratble nodes.
     *
     * @param sValues String[]
     */
    private ValueObject(String[] sValues)
    {
      vData = new ArrayList();
      for(int i=0; i<sValues.length; i++)
      {
        vData.add(sValues[i]);
      }
    }

    /**
     * Sets multiple strings as content for iteratble nodes.
     *
     * @param vValues ArrayList
     */
    private ValueObject(ArrayList vValues)
    {
      // The caller's list is stored, not copied; getNextValue removes from it, so consuming values
      // empties that list.
      vData = vValues;
    }

    /**
     * Sets multiple strings as content for iteratble nodes.
     * Also marks a content item as selected.
     *
     * @param sValues String[]
     * @param iSelectedIndex int
     */
    private ValueObject(String[] sValues, int iSelectedIndex)
    {
      this(sValues);
      // The index is not checked against the array length.
      this.iSelectedRow = iSelectedIndex;
    }

    /**
     * Sets multiple strings as content for iteratble nodes.
     * Also marks a content item as selected.
     *
     * @param vValues ArrayList
     * @param iSelectedIndex int
     */
    private ValueObject(ArrayList vValues, int iSelectedIndex)
    {
      this(vValues);
      this.iSelectedRow = iSelectedIndex;
    }

    /**
     * Sets multiple ArrayList instances as content for iteratble nodes.
     * <P>
     * Array index values are from left to right and top to bottom (e.g. [0][0], [0][1], [1][0], [1, 1]).
     *
     * @param sValues2D String[][]
     */
    private ValueObject(String[][] sValues2D)
    {
      sData2D = sValues2D;
    }

    /**
     * Sets multiple ArrayList instances as content for iteratble nodes.
     * Also marks a row of ArrayList instances as selected.
     * <P>
     * Array index values are from left to right and top to bottom (e.g. [0][0], [0][1], [1][0], [1, 1]).
     *
     * @param sValues2D String[][]
     * @param iSelectedRow int
     */
    private ValueObject(String[][] sValues2D, int iSelectedRow)
    {
      this(sValues2D);
      this.iSelectedRow = iSelectedRow;
    }

    /**
     * Sets multiple ArrayList instances as content for iteratble nodes.
     * Also marks a row or column of ArrayList instances as selected.
     * <P>
     * Array index values are from left to right and top to bottom (e.g. [0][0], [0][1], [1][0], [1, 1]).
     *
     * @param sValues2D String[][]
     * @param iSelectedRow int
     * @param iSelectedColumn int
     */
    private ValueObject(String[][] sValues2D, int iSelectedRow, int iSelectedColumn)
    {
      this(sValues2D, iSelectedRow);
      this.iSelectedColumn = iSelectedColumn;
    }

    /**
     * Checks whether there is a selected value.
     *
     * @return boolean
     */
    boolean hasSelection()
    {
      // The -1 default means no selection; a row or column of 0 or more counts.
      return iSelectedRow >= 0 || iSelectedColumn >= 0;
    }

    /**
     * Checks whether there is only one String value inside this.
     *
     * @return boolean
     */
    boolean isSingleValue()
    {
      // False for 2D data and for an empty list; the size drops as getNextValue consumes values.
      if(vData == null)
      {
        return false;
      }
      return vData.size() == 1;
    }

    /**
     * Checks whether there are multiple String values inside this. Needed for iteratable logic generation.
     *
     * @return boolean
     */
    boolean isValueList()
    {
      // Also false for 2D data; a list with one value is single, not a list.
      if(vData == null)
      {
        return false;
      }
      return vData.size() > 1;
    }

    /**
     * Checks whether there are multiple ArrayList instances. If so, you probably need two canvases to place
     * this in one table row.
     *
     * @return boolean
     */
    boolean isValueField()
    {
      return sData2D != null;
    }

    /**
     * Gets selected item index for single or multiple data.
     *
     * @return int
     */
    int getSelectedRow()
    {
      return iSelectedRow;
    }

    /**
     * Gets selected column index in 2D array.
     *
     * @return int
     */
    int getSelectedColumn()
    {
      return iSelectedColumn;
    }

    /**
     * There are more values than the current one inside.
     * Needed for iteratable logic generation.
     *
     * @return boolean
     */
    boolean hasMoreValues()
    {
      // For lists, what remains after earlier removals. For 2D data, the total is row count times
      // the length of row 0, e.g. 3 rows of 2 give 6. An empty outer array makes sData2D[0] throw
      // ArrayIndexOutOfBoundsException.
      if(vData != null)
      {
        return !vData.isEmpty();
      }
      else if(sData2D != null)
      {
        // only works for rectangular arrays!
        return i2DCtr < sData2D.length * sData2D[0].length;
      }
      return false;
    }

    /**
     * Gets the next value inside. Null if there is none.
     * Needed for iteratable logic generation.
     *
     * @return String
     */
    String getNextValue()
    {
      if(!hasMoreValues())
      {
        return null;
      }
      if(vData != null)
      {
        // Lists are consumed from the front.
        return (String)vData.remove(0);
      }
      else if(sData2D != null)
      {
        // Row-major split of the cursor: with 2 columns, cursor 3 gives row 1, column 1.
        int iRow = i2DCtr / sData2D[0].length;
        int iColumn = i2DCtr - iRow * sData2D[0].length;
        // only works for rectangular arrays!
        i2DCtr++;
        return sData2D[iRow][iColumn];
      }
      return null;
    }

    /**
     * Gets an array of String, whose length depends on row size for the current index. Needed for
     * iterated table row logic generation from 2-dimensional tables. To do iteration over the
     * table row, you need to sift the row size. You can do so with each call of this method.
     *
     * @return String[]
     */
    String[] getNextValueRow()
    {
      if(!hasMoreValues())
      {
        return null;
      }
      if(sData2D != null)
      {
        // Advances by a whole row: with 3 columns, successive calls return rows 0, 1, 2 as the
        // cursor goes 0, 3, 6. After a mid-row getNextValue, the row holding the cursor is
        // returned.
        int iRow = i2DCtr / sData2D[0].length;
        // only works for rectangular arrays!
        i2DCtr += sData2D[0].length;
        try
        {
          return sData2D[iRow];
        }
        catch(ArrayIndexOutOfBoundsException aioobe)
        {
          // ok: if someone defined a row index larger than row number
          return null;
        }
      }
      // List data never yields rows, even while values remain.
      return null;
    }
  }

  /**
   * Representation of an embedding link.
   *
   */
  class EmbeddingLink
  {
    /**
     * Target is null when no frame was given.
     */
    private Attr href;
    private Attr target;

    /**
     * Initializing constructor.
     *
     * @param href Atrr
     * @param target Atrr
     */
    private EmbeddingLink(Attr href, Attr target)
    {
      this.href = href;
      this.target = target;
    }

    /**
     * Gets the attribute for the anchor link.
     * @return Attr
     */
    Attr getHref()
    {
      return href;
    }

    /**
     * Gets the attribute for the anchor's target.
     * @return Attr
     */
    Attr getTarget()
    {
      return target;
    }
  }

  /**
   * Standard initializing constructor.
   *
   * @param testDocument Document
   * @param sNodeIdentifier String
   */
  public DimDomNodeImpl(Document testDocument, String sNodeIdentifier) {
    // Stored in lower case, so identifiers that differ only in case end up equal.
    this.sNodeIdentifier = sNodeIdentifier.toLowerCase();
    this.testDoc = testDocument;
  }

  /**
   * {@inheritDoc}
   *
   * @param sKey String
   * @param sValue String
   * @param bIsCommon boolean
   * @exception  DimDomException
   * @see DimDomNode#setAttribute(String, String, boolean)
   */
  public void setAttribute(String sKey, String sValue, boolean bIsCommon) throws DimDomException {
    // The public variants map onto the private four-argument form: the two-argument form is
    // neither common nor child, and setChildAttribute sets only the child flag.
    setAttribute(sKey, sValue, bIsCommon, false);
  }

  /**
   * {@inheritDoc}
   *
   * @param sKey String
   * @param sValue String
   * @exception  DimDomException
   * @see DimDomNode#setAttribute(String, String)
   */
  public void setAttribute(String sKey, String sValue) throws DimDomException {
    setAttribute(sKey, sValue, false, false);
  }

  /**
   * {@inheritDoc}
   *
   * @param sKey String
   * @param sValue String
   * @exception  DimDomException
   * @see DimDomNode#setChildAttribute(String, String)
   */
  public void setChildAttribute(String sKey, String sValue) throws DimDomException {
    setAttribute(sKey, sValue, false, true);
  }

  /**
   * {@inheritDoc}
   *
   * @param sValue String
   * @see DimDomNode#addData(String)
   */
  public void addData(String sValue) {
    // Each addData call queues its own ValueObject; getNextValueObject hands them out in call
    // order.
    arrayValueObjects.add(new ValueObject(sValue));
  }

  /**
   * {@inheritDoc}
   *
   * @param sValue String
   * @param bIsSelected boolean
   * @see DimDomNode#addData(String, boolean)
   */
  public void addData(String sValue, boolean bIsSelected) {
    arrayValueObjects.add(new ValueObject(sValue, bIsSelected));
  }

  /**
   * {@inheritDoc}
   *
   * @param sValues String[]
   * @see DimDomNode#addData(String[])
   */
  public void addData(String[] sValues) {
    arrayValueObjects.add(new ValueObject(sValues));
  }

  /**
   * {@inheritDoc}
   *
   * @param vValues ArrayList
   * @see DimDomNode#addData(ArrayList)
   */
  public void addData(ArrayList vValues) {
    arrayValueObjects.add(new ValueObject(vValues));
  }

  /**
   * {@inheritDoc}
   *
   * @param sValues String[]
   * @param iSelectedIndex int
   * @see DimDomNode#addData(String[], int)
   */
  public void addData(String[] sValues, int iSelectedIndex) {
    arrayValueObjects.add(new ValueObject(sValues, iSelectedIndex));
  }

  /**
   * {@inheritDoc}
   *
   * @param sValues String[]
   * @param sSelectedEntry String
   * @see DimDomNode#addData(String[], String)
   */
  public void addData(String[] sValues, String sSelectedEntry) {
    // The entry is resolved to its first matching index; no match or a null entry gives -1, i.e.
    // no selection. For {"a","b","a"} and "a" this is 0.
    arrayValueObjects.add(new ValueObject(sValues, getIndex(sValues, sSelectedEntry)));
  }

  /**
   * {@inheritDoc}
   *
   * @param vValues ArrayList
   * @param iSelectedIndex int
   * @see DimDomNode#addData(ArrayList, int)
   */
  public void addData(ArrayList vValues, int iSelectedIndex) {
    arrayValueObjects.add(new ValueObject(vValues, iSelectedIndex));
  }

  /**
   * {@inheritDoc}
   *
   * @param vValues ArrayList
   * @param sSelectedEntry String
   * @see DimDomNode#addData(ArrayList, String)
   */
  public void addData(ArrayList vValues, String sSelectedEntry) {
    // The list is copied to String[] only for the search; a non-String element makes toArray throw
    // ArrayStoreException.
    arrayValueObjects.add(new ValueObject(vValues, getIndex((String[])vValues.toArray(new String[0]), sSelectedEntry)));
  }

  /**
   * {@inheritDoc}
   *
   * @param sValues2D String[][]
   * @see DimDomNode#addData(String[][])
   */
  public void addData(String[][] sValues2D) {
    arrayValueObjects.add(new ValueObject(sValues2D));
  }

  /**
   * {@inheritDoc}
   *
   * @param sValues2D String[][]
   * @param iSelectedRow int
   * @see DimDomNode#addData(String[][], int)
   */
  public void addData(String[][] sValues2D, int iSelectedRow) {
    arrayValueObjects.add(new ValueObject(sValues2D, iSelectedRow));
  }

  /**
   * {@inheritDoc}
   *
   * @param sValues2D String[][]
   * @param iSelectedRow int
   * @param iSelectedColumn int
   * @see DimDomNode#addData(String[][], int, int)
   */
  public void addData(String[][] sValues2D, int iSelectedRow, int iSelectedColumn) {
    arrayValueObjects.add(new ValueObject(sValues2D, iSelectedRow, iSelectedColumn));
  }

  /**
   * {@inheritDoc}
   *
   * @param bIsVisible boolean
   * @see DimDomNode#setVisible(boolean)
   */
  public void setVisible(boolean bIsVisible) {
    // Null means visible and an empty string hides the node, so setVisible(true) also discards
    // text from setReplacingText.
    if(bIsVisible)
    {
      sReplacement = null;
    }
    else
    {
      sReplacement = "";
    }
  }

  /**
   * {@inheritDoc}
   *
   * @param sReplacingText String
   * @see DimDomNode#setReplacingText(String)
   */
  public void setReplacingText(String sReplacingText) {
    // Passing null makes the node visible again, as setVisible(true) does.
    sReplacement = sReplacingText;
  }

  /**
   * {@inheritDoc}
   *
   * @param sTargetURL String
   * @exception  DimDomException
   * @see DimDomNode#setEmbeddingLink(String)
   */
  public void setEmbeddingLink(String sTargetURL) throws DimDomException
  {
    setEmbeddingLink(sTargetURL, null);
  }

  /**
   * {@inheritDoc}
   *
   * @param sTargetURL String
   * @param sTargetFrame String
   * @see DimDomNode#setEmbeddingLink(String, String)
   * @exception  DimDomException
   */
  public void setEmbeddingLink(String sTargetURL, String sTargetFrame) throws DimDomException {
    // The anchor element is built only so the DOM checks the name and value; only the Attr objects
    // end up in EmbeddingLink.
    Element testLink = null;
    Attr href = null;
    Attr target = null;
    try
    {
      // create nodes with string to be embedded
      testLink = testDoc.createElement("a");
      href = testDoc.createAttribute("href");
      href.setNodeValue(sTargetURL);
      testLink.setAttributeNode(href);
    }
    // poss. gained exceptions are bugs with XHTML compliance or other "horrible things"
    catch(DOMException de)
    {
      throw new DimDomException("Target string " + sTargetURL + " is not XHTML compliant!", de);
    }
    catch(Exception ex) {
      throw new DimDomException("Caught unexpected exception!", ex);
    }
    // trying to add a target node
    if(sTargetFrame != null)
    {
      try
      {
        target = testDoc.createAttribute("target");
        target.setNodeValue(sTargetFrame);
        testLink.setAttributeNode(target);
      }
      catch(DOMException de)
      {
        throw new DimDomException("Target frame " + sTargetFrame + " is not XHTML compliant!", de);
      }
    }
    if(testLink == null) {
      throw new DimDomException("Couldn't create link node! Please check your JVM and DimDom installations.");
    }
    // A later call replaces an earlier link.
    embeddingLink = new EmbeddingLink(href, target);
  }

  /**
   * Has more <code>ValueObject</code> objects.
   *
   * @return boolean
   */
  boolean hasMoreValueObjects() {
    return !arrayValueObjects.isEmpty();
  }

  /**
   * Gets next <code>ValueObject</code> object.
   *
   * @return ValueObject
   */
  ValueObject getNextValueObject() {
    if(!hasMoreValueObjects()) return null;
    // Removal means each ValueObject is handed out once and cannot be read again.
    return (ValueObject)arrayValueObjects.remove(0);
  }

  /**
   * Has more <code>AttributeObject</code> objects.
   *
   * @return boolean
   */
  boolean hasMoreAttributeObjects() {
    return !arrayAttributes.isEmpty();
  }

  /**
   * Gets next <code>AttributeObject</code> object.
   *
   * @return AttributeObject
   */
  AttributeObject getNextAttributeObject() {
    if(!hasMoreAttributeObjects()) return null;
    // Same one-shot queue as the value objects, in the order the attributes were set.
    return (AttributeObject)arrayAttributes.remove(0);
  }

  /**
   * Checks visibility.
   *
   * @return boolean
   */
  boolean isVisible() {
    // An empty replacement also counts as not visible.
    return sReplacement == null;
  }

  /**
   * Gets the replacing text.
   *
   * @return String
   */
  String getReplacingText() {
    return sReplacement;
  }

  /**
   * Checks for existing embedding link.
   *
   * @return boolean
   */
  boolean hasEmbeddingLink()
  {
    return embeddingLink != null;
  }

  /**
   * Gets embedding link.
   *
   * @return EmbeddingLink
   */
  EmbeddingLink getEmbeddingLink()
  {
    return embeddingLink;
  }

  /**
   *  Gets the node identifier.
   *
   * @return String
   */
  String getNodeIdentifier() {
    return sNodeIdentifier;
  }

  /**
   * Internally needed to define parents context!
   *
   * @param sKey String
   * @param sValue String
   * @param bIsCommon boolean
   * @param bIsChild boolean
   * @throws DimDomException
   */
  private void setAttribute(String sKey, String sValue, boolean bIsCommon, boolean bIsChild) throws DimDomException
  {
    Attr newAttr = null;
    // definition of key (standard XHTML parser)
    try
    {
      // createAttribute rejects names that are not valid XML names with a DOMException.
      newAttr = testDoc.createAttribute(sKey);
    }
    catch(DOMException de)
    {
      throw new DimDomException("Key " + sKey + " is not XHTML compliant!", de);
    }
    // definition of value (standard XHTML parser)
    try
    {
      newAttr.setNodeValue(sValue);
    }
    catch(DOMException de)
    {
      throw new DimDomException("Value " + sValue + " is not XHTML compliant!", de);
    }
    if(newAttr == null) {
      throw new DimDomException("Couldn't create attribute node! Please check your JVM and DimDom installations.");
    }
    // save into attribute list
    arrayAttributes.add(new AttributeObject(newAttr, bIsCommon, bIsChild));
  }

  /**
   * Tries to find a string inside a string array and returns the successful index or -1.
   *
   * @param sValues String[]
   * @param sSelectedValue String
   * @return int
   */
  private int getIndex(String[] sValues, String sSelectedValue)
  {
    // Null input gives -1. Array entries must not be null, since equals is called on each entry.
    if(sValues==null || sSelectedValue==null) {
      return -1;
    }
    for(int i=0; i<sValues.length; i++) {
      // The first match wins for duplicate entries.
      if(sValues[i].equals(sSelectedValue)) {
        return i;
      }
    }
    return -1;
  }
}
