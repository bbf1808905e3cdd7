/*
 * Request whose method name is passed in at construction; the hook does nothing.
 */
package com.dallevan.dc.base.net.request;

public class GenericRequest extends BaseRequest {

    public GenericRequest(String method){
        this.method = method;
    }

    @Override
    protected void method() {

    }
}
