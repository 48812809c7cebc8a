package com.norsarel.asr.switch_bbr;

/**
 * Title: SwitchClubLider
 * Description: provee clase abstracta para 
 * consulta o actualización de club lider o revive.
 *
 */

public abstract class SwitchClubLider {
    private String rut = "";
    private int categoryCard = 0;
    private String stateCard = "";
    private int respuestaHost = 0;

    public static final int TYPE_CLUB_LIDER = 0;
    public static final int TYPE_REVIVE = 1;

    /** Setea Rut.
      * @param rut String
    */
    public void setRut(String rut) {
        this.rut = rut;
    }

    /** Obtiene el String Rut.
      * @return String
    */
    public String getRut() {
        return rut;
    }

    /** Setea Categoria de la tarjeta.
      * @param categoryCard int
    */
    public void setCategoryCard(int categoryCard) {
        this.categoryCard = categoryCard;
    }

    /** Obtiene la Categoria de la tarjeta.
      * @return int
    */
    public int getCategoryCard() {
        return categoryCard;
    }

    /** Setea el estado de la tarjeta.
      * @param stateCard String
    */
    public void setStateCard(String stateCard) {
        this.stateCard = stateCard;
    }

    /** Obtiene el estado de la tarjeta.
      * @return String
    */
    public String getStateCard() {
        return stateCard;
    }

    /** Obtiene el mensaje adicional a mostrar.
      * @return String
    */
    public String getAdditionalMessage() {
        // A card in state "C" is still usable (see isCardAvailable) but shows an extra notice.
        if (getStateCard().equals("C")) { //BENEFICIO UTILIZADO
            return getMessageCardNotAvailable();
        }

        return null;
    }

    /** Indica si una tarjeta se puede utilizar.
      * @return boolean
    */
    public boolean isCardAvailable() {
        // Usable only with a zero host response and state "A" or "C". A null state would throw
        // here.
        if (respuestaHost == 0 && (stateCard.equals("A") || stateCard.equals("C"))) {
            return true;
        }

        return false;
    }

    /** Obtiene descripcion de una tarjeta no disponible.
      * @return String
    */
    public String getMessageCardNotAvailable() {
        // Any non-zero host response takes precedence over the card state.
        if (respuestaHost != 0) {
            return "TARJETA INEXISTENTE";
        }

        if (stateCard.equals("B")) {
            return "TARJETA BLOQUEADA";
        }

        if (stateCard.equals("I")) {
            return "TARJETA INACTIVA";
        }

        if (stateCard.equals("R")) {
            return "TARJETA REEMPLAZADA";
        }

        if (stateCard.equals("V")) {
            return "TARJETA VENCIDA";
        }

        if (stateCard.equals("C")) {
            return "BENEFICIO UTILIZADO";
        }

        if (stateCard.equals("N")) {
            return "EMPRESA NO AUTORIZADA";
        }

        if (stateCard.equals("F")) {
            return "FUERA DE HORARIO";
        }

        return "MENSAJE NO DISPONIBLE";
    }

    /** Setea la respuesta del Host.
      * @param respuestaHost int
    */
    public void setRespuestaHost(int respuestaHost) {
        this.respuestaHost = respuestaHost;
    }

    /** Obtiene la respuesta del Host.
      * @return int
    */
    public int getRespuestaHost() {
        return respuestaHost;
    }
}
