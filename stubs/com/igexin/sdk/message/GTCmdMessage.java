/*
 * Stand-in for the Getui push SDK's GTCmdMessage (a push service, not rebuilt): the result of a
 * command, told apart by its action code. The stand-in sends none.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {

    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
