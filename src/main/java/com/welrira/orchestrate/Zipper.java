/*
 * Wraps a byte array as the one entry, named "any", of an in-memory deflated ZIP archive, and
 * unwraps it again. compress writes that single entry and closes the stream so the archive is
 * complete; uncompress reads only the first entry of its input. The two methods are inverses when
 * uncompress is given compress's output.
 */
package com.welrira.orchestrate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zipper
{
  public static byte[] compress(byte[] bin ) throws Exception
  {
    ByteArrayOutputStream bos = new ByteArrayOutputStream() ;
    ZipOutputStream zipoutputstream = new ZipOutputStream(bos) ;
    zipoutputstream.setMethod(zipoutputstream.DEFLATED);
    CRC32 crc32 = new CRC32() ;
    ZipEntry zipentry = new ZipEntry("any");
    zipoutputstream.putNextEntry(zipentry);
    zipoutputstream.write(bin, 0, bin.length);

    zipoutputstream.closeEntry();
    // Closing writes the archive's central directory, so toByteArray is only called afterwards.
    zipoutputstream.close();
      byte [] bout		=	bos.toByteArray() ;
    return bout ;
  }

  public static byte[] uncompress(byte[] bin ) throws Exception
  {
      ByteArrayInputStream bis = new ByteArrayInputStream(bin) ;
      ZipInputStream zipinputstream = new ZipInputStream(bis) ;
      ZipEntry zipentry = zipinputstream.getNextEntry() ;

    // A null first entry means the input has no entries, including input that is not in ZIP
    // format.
    if(zipentry == null)
        throw new Exception("zip not recognised") ;
    byte [] in          =	new byte [1000] ;

    // read the whole entry, a chunk at a time
    ByteArrayOutputStream bos = new ByteArrayOutputStream() ;
    int n ;
    // read returns -1 at the end of the current entry, so any later entries in the archive are
    // never read.
    while((n = zipinputstream.read(in)) != -1)
      bos.write(in, 0, n) ;
    zipinputstream.closeEntry();
          zipinputstream.close();

    byte [] bret	=	bos.toByteArray() ;

    return bret ;
  }
}
