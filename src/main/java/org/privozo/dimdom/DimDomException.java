package org.privozo.dimdom;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Customized exception for DimDom usage.
 *
 */
public class DimDomException extends Exception {
  /**
   * Message and nested exception are kept here, not passed to the Exception superclass, so
   * getMessage below builds all text and getCause() stays unset.
   */
  private String sMessage;
  private Exception e;

  /**
   * Constructor for exceptions with textual message only.
   *
   * @param sMessage String
   */
  public DimDomException(String sMessage) {
    this(sMessage, null);
  }

  /**
   * Constructor for exceptions with nested exception only.
   *
   * @param e Exception
   */
  public DimDomException(Exception e) {
    this(null, e);
  }

  /**
   * Constructor for exceptions with textual message and nested exception.
   *
   * @param sMessage String
   * @param e Exception
   */
  public DimDomException(String sMessage, Exception e) {
    this.sMessage = sMessage;
    this.e = e;
  }

  /**
   * Custom override of old toString() method; deferes to getMessage().
   *
   * @return String
   */
  public String toString() {
    return getMessage();
  }

  /**
   * Custom override of old getMessage() method; checks for empty message and/or nested
   * exception.
   *
   * @return String
   */
  public String getMessage() {
    // With neither message nor nested exception set, the result is an empty string without the
    // class name.
    String sReturnValue = "";
    final String thisClassName = getClass().getName() + ": ";
    if (sMessage != null && e == null) {
      sReturnValue += thisClassName + sMessage;
    }
    else if (sMessage == null && e != null) {
      // The whole stack trace of the nested exception becomes part of the message text.
      sReturnValue += thisClassName + "(no description)" + "\n" + "Nested exception is: " + "\n" + formatStackTrace(e);
    }
    else if (sMessage != null && e != null) {
      sReturnValue += thisClassName + sMessage + "\n" + "Nested exception is: " + "\n" + formatStackTrace(e);
    }

    return sReturnValue;
  }

  /**
   * Formatting of the code stack trace for nested exceptions.
   *
   * @param e Exception
   * @return String
   */
  private String formatStackTrace(Exception e) {
    StringWriter s = new StringWriter();
    e.printStackTrace(new PrintWriter(s));
    // printStackTrace output already starts with the exception's toString(), so the class name
    // normally shows twice.
    return e.getClass().getName() + ": " + s.toString();
  }
}
