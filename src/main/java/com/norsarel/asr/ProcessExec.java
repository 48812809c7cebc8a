package com.norsarel.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class ProcessExec {

	/**
	 * Copies a stream line by line to redirect until end of stream. A read error ends the copying
	 * quietly.
	 */
	public static class StreamGobbler implements Runnable {
		final InputStream is;
        final PrintStream redirect;
        
		public StreamGobbler(InputStream is, PrintStream redirect) {
			this.is = is;
            this.redirect = redirect;
		}

		public void run() {
			try {
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String p = null;
				while ((p = br.readLine()) != null) {
					redirect.println(p);
				}
			} catch (IOException ioe) {
			}
		}
	}


    public static Process script(File workingDirectory, List<String> command) {
        return launch(workingDirectory, command, null);
    }
    
    public static Process script(File workingDirectory, List<String> command, boolean log) {
        return launch(workingDirectory, command, log?System.out:null);
    }

    /**
     * Runs the command through the system shell: sh -c on '/' separator systems and cmd /C
     * otherwise; the first element is the command line, the others are passed to it as its
     * arguments. Returns null if the process cannot be started.
     */
    private static Process launch(File workingDirectory, List<String> command, PrintStream out) {
        try {
            List<String> ls = new ArrayList<String>();

            if (File.separatorChar == '/') {
                ls.add("sh");
                ls.add("-c");
                // "$@" hands the further elements to the command line ($0 is the first element)
                ls.add(command.get(0) + " \"$@\"");
            } else {
                ls.add("cmd");
                ls.add("/C");
            }

            ls.addAll(command);
            ProcessBuilder proc = new ProcessBuilder(ls);

            if (workingDirectory!=null)
                proc.directory(workingDirectory);

            Process process = proc.start();

            // Without an output stream the child's output is not read, so a child that writes a
            // lot may block once its pipe buffers fill.
            if (out != null) {
                StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), out);
                StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream(), out);

                // Threads are daemons so they never keep the JVM alive, and they are named after
                // the first command word.
                Thread t1 = new Thread(errorGobbler, command.get(0) + ".stderr");
                t1.setDaemon(true);
                t1.start();

                Thread t2 = new Thread(outputGobbler, command.get(0) + ".stdout");
                t2.setDaemon(true);
                t2.start();
            }

            return process;
        } catch (Exception e) {
            if (out != null)
                out.println(e.toString());
            return null;
        }
    }
}
