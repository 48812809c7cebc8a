package com.norsarel.asr._switch;

/**
 * Action para realizar ActivarGiftCard sin carga
 */
public class ActionActivarSinCargaGiftCard extends ActionActivarGiftCard {

}
