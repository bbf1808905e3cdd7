package com.dallevan.dc.model;

/**结果码和消息，结果码为66时视为成功
 */
public class ApiResult {
    /**
     * Any code other than 66 makes isSuccess false; the message is returned exactly as passed,
     * possibly null.
     */
    private int code;
    private String message;

    public ApiResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess(){
        return code == 66;
    }

    public String getMessage() {
        return message;
    }
}
