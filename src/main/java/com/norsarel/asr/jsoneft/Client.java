/*
 * Sends a Request to a remote service as a JSON POST and turns the reply body into a Response. The
 * configure overload that takes an element value sets the endpoint, the resource path and both
 * timeouts. The overload that takes only attributes does nothing, so settings must arrive as
 * element values. send builds the URL from the current settings on every call. It returns null
 * both for a non-200 status and for any exception, so callers see either a parsed Response or
 * null.
 */
package com.norsarel.asr.jsoneft;

import com.norsarel.asr.jsoneft.model.Request;
import com.norsarel.asr.jsoneft.model.Response;
import com.norsarel.jutils.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.xml.sax.Attributes;

public class Client implements IClient {

    /**
     * Both timeouts are in milliseconds, so 10000 allows ten seconds to connect and ten seconds to
     * wait for data.
     */
    private int configConnectionTimeout = 10000;
    private int configReadTimeout = 10000;
    private String configEndpoint = "http://localhost/Service";
    private String configResource = "Authorize/";

    @Override
    public void configure(final String name, final Attributes attrs) {
    }

    @Override
    public void configure(final String name, final Attributes attrs, final String elementValue) {
        // Names match case-insensitively and unknown names are ignored. A non-numeric timeout
        // makes Integer.parseInt throw NumberFormatException out of configure.
        if (name.equalsIgnoreCase("Endpoint")) {
            configEndpoint = elementValue;
        } else if (name.equalsIgnoreCase("Resource")) {
            configResource = elementValue;
        } else if (name.equalsIgnoreCase("ConnectionTimeout")) {
            configConnectionTimeout = Integer.parseInt(elementValue);
        } else if (name.equalsIgnoreCase("ReadTimeout")) {
            configReadTimeout = Integer.parseInt(elementValue);
        }

    }

    @Override
    public Response send(final Request request) {
        try {
            Log.group(getClass()).info("Query EFT with: " + request);
            String url = configEndpoint + configResource;
            Log.group(getClass()).info("Query EFT URL:" + url);

            URL obj = new URL(url);

            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setConnectTimeout(configConnectionTimeout);
            con.setReadTimeout(configReadTimeout);


            con.setRequestMethod("POST");

            con.setRequestProperty("Content-Type", "application/json");

            // setDoOutput must be true before getOutputStream, or the connection will not open a
            // request body.
            con.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            // The JSON is encoded as UTF-8, so non-ASCII characters are sent intact.
            wr.write(request.toJson().getBytes(StandardCharsets.UTF_8));
            wr.flush();
            wr.close();

            // Reading the status code sends the request. Every code other than 200, including
            // other 2xx codes, counts as failure, and the body is then not read.
            int responseCode = con.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.group(getClass()).error("Response Code : " + responseCode);
                return null;
            }
            // No charset is given here, so the reply is decoded with the platform default charset.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuilder response = new StringBuilder();

            // readLine drops line breaks, so a multi-line body is joined into one line before
            // parsing.
            while ((inputLine = in.readLine()) != null) {

                response.append(inputLine);
            }
            in.close();

            Log.group(getClass()).info("Response Query EFT with: " + response.toString());
            Response jsonResponse = Response.fromJson(response.toString());
            Log.group(getClass()).info("Response Query EFT with: " + jsonResponse.toString());
            return jsonResponse;

        } catch (Exception e) {
            // Malformed URLs, connect or read timeouts, I/O errors and parse errors all end here,
            // and send then returns null.
            Log.group(getClass()).error(e.getMessage());
            Log.group(getClass()).error(e);
        }
        return null;
    }


}
