/*
 * Drives a serial device named CDP plus a number. pulse frames data with fixed control bytes,
 * writes it and reads a reply into the same array. It returns 0 when the first byte is ACK (6), -1
 * otherwise, and 0 if no port is open.
 */
package com.norsarel.asr;

import javax.comm.SerialPort;

class CdpIo
{ Device dev;
  SerialPort port = null;

  CdpIo(int nbr)
  { dev = new Device("CDP" + nbr);
    if(dev.name == null)
         return;
    try
    { port = dev.open(9600, 7, 1, 1); }
    catch(Exception e){ dev.error(e); } }

  int pulse(String data)
  { if(port == null) return 0;
    byte[] msg = ("\004\00202\033" + data + "\003").getBytes();
    if(dev.write(port, msg,msg.length) == 0)
       dev.read(port, msg, 1, 5);
    return msg[0] == 6?0: -1; }

  void stop()
  { if(port == null) return;
    port.close();
    port = null; } }
