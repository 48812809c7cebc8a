/*
 * Stands in for the HTTP client by answering from JSON files on disk. Each request is looked up as
 * servers/jsoneft/ plus the request's toString plus ".json", relative to the working directory. A
 * missing file gives null, and an existing one is parsed into a Response. Configuration is
 * accepted and ignored.
 */
package com.norsarel.asr.jsoneft;

import com.norsarel.asr.jsoneft.model.Request;
import com.norsarel.asr.jsoneft.model.Response;
import com.norsarel.jutils.Log;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

public class Simulator implements IClient {

    private final Logger logger = Log.getLogger("jsoneft");

    @Override
    public void configure(String name, Attributes attrs) {

    }

    @Override
    public void configure(String name, Attributes attrs, String elementValue) {

    }

    @Override
    public Response send(Request request) {
        logger.info("Send: " + request + "\n");
        try {
            // For a request whose toString is "ABC", the file is servers/jsoneft/ABC.json.
            String fileName = request + ".json";
            File file = new File("servers/jsoneft/", fileName);
            if (!file.exists()) return null;

            String content = readFile(file);
            Response response = Response.fromJson(content);

            logger.info("Response: " + response.toJson() + "\n");

            return response;
        } catch (RuntimeException e) {
            logger.error(e);
            return null;
        }
    }


    private String readFile(File file) {
        FileReader reader = null;
        String content = null;
        try {
            reader = new FileReader(file);
            // The buffer is sized from the file length and filled by a single read call, and the
            // whole buffer becomes the string.
            char[] chars = new char[(int) file.length()];
            reader.read(chars);
            content = new String(chars);
            reader.close();
        } catch (IOException e) {
            logger.error(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    logger.error(e);
                }
            }
        }
        return content;
    }

}
