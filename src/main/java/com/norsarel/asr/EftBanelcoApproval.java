/*
 * Decides whether a Banelco reply counts as approved. An EftMap reply is parsed into a helper
 * Response and approved only when it carries a UTPA with zero response code and zero error. That
 * UTPA is then stored on the Banelco instance. Replies with a nonzero error ask for a retry, and
 * anything else is accepted.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

/**
 *  Approval de Banelco.
 *  
 *  Aprueba los mensajes con UTPA y sin error, y guarda el UTPA recibido.
 */
public class EftBanelcoApproval implements IApprovalFactory {

    /**
     * Aprobar.
     *  
     * @see com.norsarel.asr.IApprovalFactory#approve(com.norsarel.asr.RunTime, java.lang.Object, java.lang.Object)
     */
    public Response approve(RunTime runtime, Object request, Object response) {
        if (response instanceof EftMap) {
            EftMap map = (EftMap) response;
            EftBanelcoHelper.Response r = EftBanelcoHelper.Response.create(new EftDirect.FieldMap(map.getResponse()));
            Log.group(getClass()).info("Banelco::Approval Utpa=" + r.getUtpa() + ", RspCode=" + r.getResponseCode() + ", Error=" + r.getError());
            if (r.getUtpa() != null && r.getResponseCode() == 0 && r.getError() == 0) {
                Log.group(getClass()).info("Banelco::Message Approved");
                // The stored UTPA is what later pago, anulacion and commit messages send as
                // A_D.UTPA.
                EftManager.get().getBanelco().setPersistentUtpa(r.getUtpa());
                return Response.R_APPROVED;
            } else {
                Log.group(getClass()).info("Banelco::Message NOT Approved");
                // A nonzero response code with no error, or a missing UTPA, is not retried and
                // ends up accepted.
                if (r.getError() != 0) {
                    return Response.R_RETRY;
                }
            }
        } else {
            Log.group(getClass()).info("Banelco::Wrong type: " + (response != null ? response.getClass() : null));
        }
        return Response.R_ACCEPT;
    }

}
