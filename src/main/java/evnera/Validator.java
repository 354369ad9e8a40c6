/*
 * On construction, hands the declaration name and its version table to the inherited initialize
 * method; Parameters reuses the same name constant.
 */
package evnera;

import dec.ValidatorRoot;

public class Validator extends ValidatorRoot
{
  public static final String DECLARATION_name = "d201";
  private static String _dateVersionTable[] = { "2011-01 J1.0.0 0 0 2016-01-19",
                                               "2016-01 J2.0.0 1 1 2017-01-04",
                                               "2017-01 J2.1.0 1 2 2018-01-09" };

  public Validator ()
  {
    initialize (DECLARATION_name, _dateVersionTable);
  }

}
