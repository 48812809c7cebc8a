/*
 * Transport contract: configured as an IPOSConfigure, then send maps each Request to a Response.
 */
package com.norsarel.asr.jsoneft;

import com.norsarel.asr.IPOSConfigure;
import com.norsarel.asr.jsoneft.model.Request;
import com.norsarel.asr.jsoneft.model.Response;

public interface IClient extends IPOSConfigure{
    public Response send(Request message);
}
