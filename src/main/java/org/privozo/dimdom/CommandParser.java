package org.privozo.dimdom;

/**
 * This parser checks the syntax of special commands like the repeat command.
 *
 *
 */
class CommandParser
{
  private static final String ERROR1A  = "Check of \"repeat\" command: Value in braces (";
  private static final String ERROR1E  = ") is neither an int > 0 nor an \"*\"!";

  /**
   * Avoids object generation from outside by declaring a private construtor.
   * <P>
   * There will be no class instances...
   *
   */
  private CommandParser() {}

  /**
   * Checks the syntax of a repeat command
   *
   * @param  sRepeatCommand String
   * @return int
   * @exception  DimDomException
   */
  static int getNumberOfRepetitions(String sRepeatCommand) throws DimDomException
  {
    // Accepts only the exact form "repeat(n)" or "repeat(*)"; spaces are not trimmed, so "repeat(
    // 3)" fails at parseInt.
    final String TOKEN = "repeat(";
    int iReturnValue = 0;
    if(sRepeatCommand.startsWith(TOKEN) && sRepeatCommand.endsWith(")"))
    {
      // Strips the prefix and the closing bracket, e.g. "repeat(12)" leaves "12".
      String sBetweenBrackets = sRepeatCommand.substring(TOKEN.length(), sRepeatCommand.length()-1);
      if(sBetweenBrackets.equals("*"))
      {
        // "*" is reported as -1.
        iReturnValue = -1;
      }
      else
      {
        try
        {
          iReturnValue = Integer.parseInt(sBetweenBrackets);
          // Rejects 0 and negatives other than -1, so "repeat(-1)" passes and yields the same -1
          // as "repeat(*)".
          if(iReturnValue <= 0 && iReturnValue != -1)
          {
            throw new DimDomException(ERROR1A + sBetweenBrackets + ERROR1E);
          }
        }
        catch(NumberFormatException nfe)
        {
          throw new DimDomException(ERROR1A + sBetweenBrackets + ERROR1E, nfe);
        }
      }
    }
    else
    {
      throw new DimDomException("Syntax error in " + sRepeatCommand + "!\n" + "Usage is \"repeat(* | n)\", with n as an int > 0.");
    }
    return iReturnValue;
  }
}
