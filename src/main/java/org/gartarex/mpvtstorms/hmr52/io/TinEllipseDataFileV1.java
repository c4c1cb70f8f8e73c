/*
 * Reads a version-1 ellipse header by creating an empty TinEllipseMetaDataV1 and letting it fill
 * itself from the stream at the stream's current position; any other behaviour is inherited.
 */
package org.gartarex.mpvtstorms.hmr52.io;

import org.gartarex.mpvtbase.tin.io.ellipse.TinEllipseDataFileBase;
import org.gartarex.mpvtbase.tin.io.modified.ucar.unidata.io.RandomAccessFile;

public class TinEllipseDataFileV1 extends TinEllipseDataFileBase
{
   public TinEllipseMetaDataV1 readTINHeader(RandomAccessFile fileStream) throws Exception
   {
      final TinEllipseMetaDataV1 tinHeader = new TinEllipseMetaDataV1();

      tinHeader.readMetaData(fileStream);
      return tinHeader;
   }
}
