/*
 * Redirects System.out or System.err into a pipe and copies everything written there into a named
 * output window. The constructor creates the pipe, installs a PrintStream on the chosen system
 * stream, and starts a thread that runs run. That thread reads chunks, reopens the window if it
 * was closed, and drops repeats of two known version messages. It loops until an exception
 * escapes, then closes the window writer and both pipe ends.
 */
package org.gartarex.mpvtnb.helpers;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;

public class OutputRedirector implements Runnable {

    public static enum OutputChoice { stdout, stderr };
    String _outputWindowName;
    OutputChoice _outputChoice;
    PipedInputStream _pipeEndToReadFrom;
    PipedOutputStream _pipeEndToWriteTo;
    PrintStream _pstream;

    public OutputRedirector(OutputChoice outputChoice, String outputWindowName) {
        _outputChoice = outputChoice;
        _outputWindowName = outputWindowName;
        try {
            _pipeEndToReadFrom = new PipedInputStream();
            _pipeEndToWriteTo = new PipedOutputStream(_pipeEndToReadFrom);
            // Autoflush pushes data into the pipe on each println or array write, so the reader
            // sees text promptly.
            _pstream = new PrintStream(_pipeEndToWriteTo, true);
            if (_outputChoice == OutputChoice.stdout) {
                System.setOut(_pstream);
            } else {
                System.setErr(_pstream);
            }
        } catch (IOException e) {
            // A pipe setup failure is rethrown unchecked, so construction fails and no thread is
            // started.
            throw new IllegalArgumentException(e);
        }
        // The thread starts only after every field is set, so run sees a complete object.
        Thread t = new Thread(this);
        t.setName("Piping output to " + _outputWindowName);
        t.start();
    }
    //only the first occurrence of each of the two filtered messages is passed through
    boolean foundJavaVersionMessage = false;
    boolean foundUnknownVersionMessage = false;
    public void run() {
        InputOutput io = null;
        try {
            io = IOProvider.getDefault().getIO(_outputWindowName, false);
            io.select();
            // Each read returns at most 8192 bytes. The message filters test only the start of
            // each chunk, so a message that arrives in the middle of a chunk is written through.
            byte[] buf = new byte[8192];
            while (true) {
                int cnt = 0;
                try {
                    cnt = _pipeEndToReadFrom.read(buf);
                } catch (IOException e) {
                    // A failed read is retried after a 1 ms pause. If that sleep is interrupted,
                    // the exception escapes the loop and finally shuts everything down.
                    Thread.sleep(1);
                    continue;
                }
                if (cnt > 0) {
                    if (io.isClosed()) {
                        // Selecting the window reopens it when the user has closed it, so later
                        // output stays visible.
                        io.select();
                    }
                    String s = new String(buf, 0, cnt);
                    if(s.startsWith("Java Version is")){
                        if(foundJavaVersionMessage){
                            continue;
                        }
                        foundJavaVersionMessage = true;
                    }
                    if(s.startsWith("getJavaVersion: unknown version type")){
                        if(foundUnknownVersionMessage){
                            continue;
                        }
                        foundUnknownVersionMessage = true;
                    }
                    
                    io.getOut().write(new String(buf, 0, cnt));
                }
            }
        } catch (Exception ex) {
        } finally {
            if (io != null){
                io.getOut().close();
            }
            try {
                _pipeEndToReadFrom.close();
                _pipeEndToWriteTo.close();
            } catch (IOException ex) {
                ;
            }
        }
    }
}
