/*
 * Base type holding two Long arrays that subclasses fill, plus a pair index.
 */
package evnera;

abstract public class Parameters
{
  public static final String DECLARATION_name = Validator.DECLARATION_name; 

  public int _indexOfPair;


  public Long _nomenclatorTari[], _categVenit[];
}
