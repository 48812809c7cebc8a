package com.norsarel.asr;

/**
 * <p>Title: GdElJrnJournal</p>
 * <p>Description: Journal List</p>
 */
class GdElJrnJournal
  extends GdElJrnList
{
  /**
   * Crea un componente de "Journal".
   * @param cols Ancho en caracteres.
   * @param rows Alto, o cantidad de renglones.
   */
  GdElJrnJournal (int cols, int rows) {
    super(cols, rows);
  }

  /**
   * Desplaza (avanza) un renglon.
   * @param down
   * @return En este caso siempre es 7.
   */
  int roll(boolean down)
  {
    // Always returns 7, whatever the direction.
    return 7;
  }

}
