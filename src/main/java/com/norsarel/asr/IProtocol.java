package com.norsarel.asr;

public interface IProtocol extends IConnection {
  public String send(String message);

  public void sendNoResponse(String message);

  public String recv();
  public boolean hasLastMessageSent();

  /**
   * Returns a copy of this protocol.
   */
  public IProtocol copy();

  /**
   * The underlying connection object, where the protocol has one.
   */
  public default Object getConnection() {
    return null;
  }
}
