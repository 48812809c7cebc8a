/*
 * Declares package-private operations taking keys such as a code and name, sequence, line or sls
 * with an LinIo or SlsIo.
 */
package com.norsarel.asr;

interface A2aServer {

    int readHsh(char code, String name, LinIo lp);

    int readHsh(char code, String name, LinIo lp, int seq);

    int readSls(int sls, int seq, LinIo lp);

    int updNews(int lin, LinIo lp);

    int readSeq(int seq, int lin, LinIo lp);

    void writeSls(int sls, int nod, SlsIo io);
}
