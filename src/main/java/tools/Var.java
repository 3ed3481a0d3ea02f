package tools;

/**
* User defined variables and fields.
*/

public interface Var {

  /**
   * Accessors for a named value, read and written per row part.
   */
  String getName();
  String getRadioGroup();
  String getRadioField();
  Object get(String rowpart);
  void set(Object val, String rowpart);

}
