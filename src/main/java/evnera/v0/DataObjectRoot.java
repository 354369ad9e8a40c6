package evnera.v0;

import evnera.Parameters;

abstract public class DataObjectRoot
{
  ValidatorImpl _validator;
  Parameters _params;
  DataObjectRoot _parent;
  Object _attribFullList[];


  public DataObjectRoot (ValidatorImpl validator, DataObjectRoot parent, int nrAttributes)
  {
    _validator = validator;
    _parent = parent;
    // Must come after _validator is assigned, because setParams reads from it.
    setParams();

    // Zero attributes still gets one slot, so index 0 is always valid for startValidation and
    // endValidation.
    if (nrAttributes == 0) nrAttributes = 1;
    _attribFullList = new Object[nrAttributes];
    for (int i = 0; i < nrAttributes; ++i)
      _attribFullList [i] = null;
  } /* DataObjectRoot */


  public DataObjectRoot (ValidatorImpl validator, DataObjectRoot parent)
  {
    this (validator, parent, 1);
  } /* DataObjectRoot */


  /* Initializare: transmite validatorului lista de atribute retinuta pentru atributul curent */
  protected void startValidation (int index)
  {
    _validator.initializeAtribList (_attribFullList[index]);  
  } /* startValidation */



  /* Se termina cu un atribut: lista finalizata de validator se retine daca nu e nula */
  protected void endValidation (int index)
  {
    Object attribElem = _validator.finalizeAttribCheck ();
    // A null result keeps the list already stored at this index.
    if (attribElem != null)
      _attribFullList [index] = attribElem;
  } /* endValidation */



  public void setParent (DataObjectRoot newParent)
  {
    _parent = newParent;
  }
  

  public void setParams()
  {
    _params = (Parameters)_validator.getParams();
    // Copies the validator's current pair index into the params object taken from the validator.
    _params._indexOfPair = _validator._info._indexOfPair;
  } /* setParams */


}
