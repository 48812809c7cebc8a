/*
 * Adapts the EFT client to the store-and-forward authorization service. create wraps a Request in
 * a MethodConnection.Method that names this object's send method, its parameter types and the
 * argument, so the call can run later. send turns the client's null result into a reverse response
 * and any other result into ok. Approval then reads the stored return object and answers approved
 * or retry. The constructor writes a static client, so every instance uses the client passed in
 * most recently.
 */
package com.norsarel.asr.jsoneft;

import com.norsarel.asr.AuthorizationServiceTrx;
import com.norsarel.asr.IApprovalFactory;
import com.norsarel.asr.MethodConnection;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.jsoneft.model.Request;
import com.norsarel.jutils.Log;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class SafConnection implements Serializable {

    /**
     * Parameter types of send, given to the Method so it can find send by name. This array must
     * change whenever the parameters of send change.
     */
    private static final Class[] ARGUMENTS = new Class[]{Request.class};
    private static IClient eftclient;

    /**
     * Name under which these transactions are handed to authorizeSaf.
     */
    private static final String C_NAME = "JsonEft";


    public static class Approval implements IApprovalFactory, Serializable {

        /**
         * Only a non-null return object whose isApproved is true gives R_APPROVED; a rejected
         * reply and a missing reply both give R_RETRY. An argument that is not a Method fails the
         * cast with ClassCastException.
         */
        public Response approve(RunTime runtime, Object initrequest, Object response) {
            com.norsarel.asr.MethodConnection.Method request = (com.norsarel.asr.MethodConnection.Method) initrequest;
            com.norsarel.asr.jsoneft.model.Response resp = (com.norsarel.asr.jsoneft.model.Response) request.getReturnObject();
            if (resp != null) {
                if (resp.isApproved())
                    return Response.R_APPROVED;
                return Response.R_RETRY;
            }
            return Response.R_RETRY;
        }

    }


    public SafConnection(IClient eftclient) {
        SafConnection.eftclient = eftclient;
    }


    public static void configure(final String name, final Attributes attrs) {
    }

    public static void configure(final String name, final Attributes attrs, final String elementValue) {
    }


    public MethodConnection.Method create(final Request req) {
        return new MethodConnection.Method(getClass(), "send", this, ARGUMENTS, new Object[]{req});
    }


    public MethodConnection.Response send(final Request request) {
        Log.group(SafConnection.class).info("Send:" + request);
        com.norsarel.asr.jsoneft.model.Response rta = eftclient.send(request);
        // The client returns null on failure, and that null is mapped to reverse rather than ok.
        if (rta == null) {
            return MethodConnection.Response.reverse();
        } else {
            return MethodConnection.Response.ok(rta);
        }
    }


    public void authorizeSaf(com.norsarel.asr.MethodConnection.Method method, com.norsarel.asr.MethodConnection.Method method1) {
        Log.group(SafConnection.class).info("Authorize Saf");
        AuthorizationServiceTrx.get().authorizeSaf(RunTime.get(), C_NAME, null, new Approval(), method, method1);
    }
}
