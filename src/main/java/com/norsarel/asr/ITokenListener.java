/*
 * Listeners answer a token string within a timeout with a Token naming its owner class and value,
 * or with one of two sentinel tokens.
 */
package com.norsarel.asr;

public interface ITokenListener {
  public static class Token {
    public final String value;
    public final Class owner;

    public Token(Class owner,String value) {
      this.owner=owner;
      this.value=value;
    }

    /**
     * Private constructor used only for the two sentinels, which hold null owner and value and so
     * are told apart by reference.
     */
    private Token() {
      this.owner=null;
      this.value=null;
    }
  }
  public final static Token TOKEN_NOT_INTERESTED= new Token();
  public final static Token TOKEN_CANCEL= new Token();

  public Token onTokenEvent(String token,long timeout);
}
