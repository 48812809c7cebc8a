/*
 * Binary-searches the sorted records of S_PLU<id>.DAT on their first fixSize characters, and walks
 * every record sharing a key prefix: start finds the first such record, then next steps forward
 * until the prefix stops matching.
 */
package com.norsarel.asr;

class BinIo extends DatIo
{ BinIo(String id, int keySize, int recSize)
  { super(id, keySize, recSize);
    open(null, "S_PLU"+id+".DAT", 0); }

  int find(String key)
  { int top = 0, end = getSize(), sts;
    // Records are numbered from 1, so recno is bumped before each read.
    while((recno = (top + end) >> 1) < end)
    { if((sts = super.read(++recno)) <= 0) return -1;
      sts = key.compareTo(pb.substring(0, fixSize));
      if(sts == 0) return pb.length();
      if(sts < 0) end = recno - 1;
      else top = recno; }
    return 0; }

  int start(String key)
  { int sts;
    if((sts = find(key)) <= 0) return sts;
    while(true)
    { if(recno == 1) return sts;
      if((super.read(--recno)) < sts) return -1;
      if(!pb.startsWith(key)) break; }
    return super.read(++recno); }

  int next(String key)
  { int sts = super.read(++recno);
    if(sts <= 0) return sts;
    return pb.startsWith(key)?sts:0; } }
