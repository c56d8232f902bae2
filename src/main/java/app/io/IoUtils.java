package app.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;

import org.apache.commons.io.output.StringBuilderWriter;

/**
 * <p>
 * General IO stream manipulation utilities.
 * </p><p>
 * These utilities provide minor functionality for working with streams and
 * writers. The closeQuietly method is written so that it can be called
 * within finally blocks without the risk of additional IO exceptions being thrown.
 * </p>
 */
public class IoUtils {
    
    // ***********************************************************************************************************

    public final static char fileSeparator = File.separatorChar;
    
    /**
     * The system line separator string.
     */
    public static final String lineSeparator;

    // ***********************************************************************************************************
    
    /**
     * Get the line separator.
     * This value is cached once when the class is loaded.
     */
    static {
        // Initialize this class's lineSeparator.
        // The printWriter here is used only to get the platform default line separator.
        final StringBuilderWriter writer = new StringBuilderWriter(4);
        // println writes the platform line separator, for example "\n" or "\r\n". Capturing it in
        // an in-memory writer yields that string, and capacity 4 is enough for either.
        final PrintWriter printWriter = new PrintWriter(writer);
        printWriter.println();
        lineSeparator = writer.toString();
        printWriter.close();
    }

    // ***********************************************************************************************************
    
    /**
     * Closes an <code>Closeable</code> unconditionally.
     * <p/>
     * Equivalent to {@link Closeable#close()}, except any IO exceptions will be ignored. This is typically used in
     * finally blocks.
     * 
     * @param closeable the closeable to close, may be null
     */
    public static void closeQuietly(Closeable closeable) {
        
        // Null is accepted so a finally block can pass a stream that was never opened.
        if (closeable == null) {
            return;
        }
        
        // Only IOException is swallowed; a runtime exception thrown by close still propagates.
        try {
            closeable.close();
            
        } catch (IOException ioe) {
            // ignore
        }
    }

    // ***********************************************************************************************************
    
    /**
     * Closes a <code>Reader</code> unconditionally.
     * <p>
     * Equivalent to {@link Reader#close()}, except any IO exceptions will be ignored. This is typically used in
     * finally blocks.
     * <p>
     * 
     * @param reader the reader to close, may be null or already closed
     */
    public static void closeReader(Reader reader) {
        
        // A Reader is a Closeable, so this only delegates and accepts null the same way.
        closeQuietly(reader);
    }

    // ***********************************************************************************************************
    
    /**
     * Copy chars from a <code>Reader</code> to a <code>Writer</code>.
     * <p/>
     * The given buffer is used for each read, so there is no need to use a <code>BufferedReader</code>.
     * 
     * @param input the <code>Reader</code> to read from
     * @param output the <code>Writer</code> to write to
     * @param buffer the buffer to be used for the copy
     * @return the number of characters copied
     * @throws NullPointerException if the input or output is null
     * @throws IOException if an I/O error occurs
     */
    public static long copy(Reader input, Writer output, char[] buffer) throws IOException {
        
        // An empty input returns 0 without writing anything.
        long count = 0;
        int n = 0;
        
        while (-1 != (n = input.read(buffer))) {
            // Only the first n chars are written, because the rest of the buffer may hold stale
            // data from an earlier read.
            output.write(buffer, 0, n);
            // The count is a long so totals past Integer.MAX_VALUE chars don't overflow. For
            // example, reads of 4096 and 100 chars give a count of 4196.
            count += n;
        }
        
        return count;
    }

    // ***********************************************************************************************************
}
