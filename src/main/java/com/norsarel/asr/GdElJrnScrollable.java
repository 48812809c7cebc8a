package com.norsarel.asr;

import java.util.Vector;

/**
 * <p>Title: GdElJrnScrollable</p>
 * <p>Description: Scrollable list</p>
 */
class GdElJrnScrollable
  extends GdElJrnList
{
  private Vector<String> lines = new Vector<String>();
  private int index = 0;

  /**
   * Crea un componente de texto "scrollable".
   * @param cols Ancho en caracteres.
   * @param rows Alto, o cantidad de renglones.
   */
  GdElJrnScrollable (int cols, int rows) {
    super(cols, rows);
  }

  /**
   * Agrega un item.
   * En este caso tambien se guarda en la lista de renglones.
   */
  void add (String item, boolean down) {
    // The new item becomes the bottom visible line, so index follows the stored line count.
    lines.add(item);
      index = lines.size();
    super.add(item, down);
  }

  /**
   * Limpia la combo.
   * En este caso tambien la lista de renglones.
   */
  void clear()  {
    lines = new Vector<String>();
    index = 0;
    super.clear();
  }

  /**
   * Desplaza (avanza) un renglon.
   * @param down Direccion, arriba o abajo.
   * @return En este caso siempre es cero.
   */
  int roll(boolean down)
  {
    String  line="";
    if (down) {
      if (index >= lines.size())
        return 0;
      index++;
      line=lines.elementAt(index-1);
    } else {
      // Scrolling up stops once the top visible line is the first stored line.
      if (index <= rows)
        return 0;
      index--;
      // index-rows is the line just above the current view, e.g. 12 lines with rows 10 and index
      // 12 shows line 2.
      line=lines.elementAt(index-rows);
    }

    super.add(line, down);
    return 0;
  }

}
