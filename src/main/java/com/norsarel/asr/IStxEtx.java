/*
 * Package-private handler for response strings, with a disconnect call.
 */
package com.norsarel.asr;

interface IStxEtx {
  public void process(String response);
  public void disconnect();
}
