package com.dallevan.dc.model;

/**结果码，为66时视为成功
 */
public class ResultCode {
    /**
     * There is no getter, so isOk is the only way to read the code.
     */
    private int code;

    public ResultCode(int code) {
        this.code = code;
    }

    public boolean isOk(){
        return code == 66;
    }
}
