/*
 * Copies every byte from one stream to another in 1024-byte chunks and rethrows IO failures as
 * unchecked exceptions.
 */
package com.calronex.kbc_abookn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * A simple utility function wrapper class.
 */
public class Utils {
     //Utility functions

    public static void CopyStream(InputStream is, OutputStream os)
    {
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
              // A read may return fewer bytes than asked, so only count bytes are written, and -1
              // ends the copy.
              int count=is.read(bytes, 0, buffer_size);
              if(count==-1)
                  break;
              os.write(bytes, 0, count);
            }
        }
        catch(IOException e)
        {
            // Neither stream is closed here, so the caller keeps ownership of both.
            throw new UncheckedIOException(e);
        }
    }
}
