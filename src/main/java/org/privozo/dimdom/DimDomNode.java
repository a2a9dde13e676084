package org.privozo.dimdom;

import java.util.ArrayList;

/**
 *
 * Interface for node method access via the DimDom API.
 * <P>
 * The reader may have missed node "state" until now. Explanations may follow where
 * documentation of this class gets more extensive!
 *
 */
public interface DimDomNode {
  /**
   * Sets an arbitrary XHTML attribute. See <code>AttributeObject</code>!
   *
   * @param sKey String
   * @param sValue String
   * @param bIsCommon boolean
   * @exception  DimDomException
   */
  public void setAttribute(String sKey, String sValue, boolean bIsCommon) throws DimDomException;

  /**
   * Sets an arbitrary XHTML attribute; Iterative, row value based attribute initialization
   * is not possible if you use this method instead of setAttribute(String, String, boolean)!
   * @param sKey String
   * @param sValue String
   * @exception  DimDomException
   */
  public void setAttribute(String sKey, String sValue) throws DimDomException;

  /**
   * Sets a child attribute for a given key. If there are more than one
   * child node matching the key and the attribute can't be written there, an exception will be
   * thrown.
   *
   * @param sKey String
   * @param sValue String
   * @exception  DimDomException
   */
  public void setChildAttribute(String sKey, String sValue) throws DimDomException;

  /**
   * Adds a single XHTML value.
   *
   * @param sValue String
   */
  public void addData(String sValue);

  /**
   * Adds a single XHTML value and marks it as "selected", if requested.
   *
   * @param sValue String
   * @param bIsSelected boolean
   */
  public void addData(String sValue, boolean bIsSelected);

  /**
   * Adds an array of XHTML values.
   *
   * @param sValues String[]
   */
  public void addData(String[] sValues);

  /**
   * Add an ArrayList of XHTML values.
   *
   * @param vValues ArrayList
   */
  public void addData(ArrayList vValues);

  /**
   * Add an array of XHTML values and marks a selected value by the index of its position in the array.
   *
   * @param sValues String[]
   * @param iSelectedIndex int
   */
  public void addData(String[] sValues, int iSelectedIndex);

  /**
   * Add an array of XHTML values and marks a selected value.
   *
   * @param sValues String[]
   * @param sSelectedEntry String
   */
  public void addData(String[] sValues, String sSelectedEntry);

  /**
   * Add an ArrayList of XHTML values and marks a selected value by the index of its position in the array.
   *
   * @param vValues ArrayList
   * @param iSelectedIndex int
   */
  public void addData(ArrayList vValues, int iSelectedIndex);

  /**
   * Add an ArrayList of XHTML values and marks a selected value.
   *
   * @param vValues ArrayList
   * @param sSelectedEntry String
   */
  public void addData(ArrayList vValues, String sSelectedEntry);

  /**
   * Add 2-dimensional array of XHTML values. The array contains data from first column to last, then second last, ...
   *
   * @param sValues2D String[][]
   */
  public void addData(String[][] sValues2D);

  /**
   * Add 2-dimensional array of XHTML values. The array contains data from first column to last, then second last, ...
   * This method also marks a selected row of the 2-dimensional array that contains a list of selection items.
   *
   * @param sValues2D String[][]
   * @param iSelectedRow int
   */
  public void addData(String[][] sValues2D, int iSelectedRow);

  /**
   * Add 2-dimensional array of XHTML values. The array contains data from first column to last, then second last, ...
   * This method also marks a selected row or column of the 2-dimensional array that contains a list of selection items.
   *
   * @param sValues2D String[][]
   * @param iSelectedRow int
   * @param iSelectedColumn int
   */
  public void addData(String[][] sValues2D, int iSelectedRow, int iSelectedColumn);

  /**
   * Sets this node's visibility. Works as a shortcut for setReplacingText("").
   *
   * @param bIsVisible boolean
   */
  public void setVisible(boolean bIsVisible);

  /**
   * Replaces this node with the given string. This method covers the removal of nodes from the XHTML page.
   * It is mainly used, whenever not all of the available information is needed for the XHTML page creation.
   * As an example, consider a view to a selection box, that contains coded descriptions instead of the real
   * thing. Then, you would remove the selection box and print the text behind in its place.
   *
   * @param sReplacingText String
   */
  public void setReplacingText(String sReplacingText);

  /**
   * Sets an embedding link for the DimDom node. The anchor html tag and its "href" attribute will be created
   * automatically. You only have to provide the given href. Nodes with existing anchor html tags will be ignored!
   *
   * @param sTargetURL String
   * @exception  DimDomException
   */
  public void setEmbeddingLink(String sTargetURL) throws DimDomException;

  /**
   * Sets an embedding link for the DimDom node. The anchor html tag and its "href" attribute will be created
   * automatically. You only have to provide the given href. The "target" attribute will be automatically added.
   * Nodes with existing anchor html tags will be ignored!
   *
   * @param sTargetURL String
   * @param sTargetFrame String
   * @exception  DimDomException
   */
  public void setEmbeddingLink(String sTargetURL, String sTargetFrame) throws DimDomException;
}
