/*
 * Renders an OkHttp request body as text by writing it into an okio Buffer and reading it as
 * UTF-8; an IOException yields an empty string.
 */
package com.dallevan.dc.base.util;

import java.io.IOException;

import okhttp3.RequestBody;
import okio.Buffer;

public class RequestBodyUtils {

    public static  String requestBodyToString(RequestBody requestBody){
        String body="";
        Buffer buffer = new Buffer();
        try {
            requestBody.writeTo(buffer);
            body=buffer.readUtf8();
        } catch (IOException e) {
            e.printStackTrace();

        }
        return body;
    }
}
