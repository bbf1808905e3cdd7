/*
 * Carries one numeric view state plus optional text; the number has no getter, so callers branch
 * on the isXxx predicates.
 */
package com.dallevan.dc.model;

/**状态值（0-11）及附带文本
 */
public class ViewState {
    /**
     * Set only by the constructor and never range-checked, so a ViewState cannot change state
     * after creation.
     */
    private int state;
    private String text;

    public ViewState(int state) {
        this.state = state;
    }

    /**
     * Text is independent of the state and stays null until set; getText returns whatever was set
     * last.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Each isXxx tests one exact value; a state outside 0-11 makes every one of them false.
     */
    public boolean isInitStatus(){
        return state == 0;
    }

    public boolean isRestoreState(){
        return state == 1;
    }

    public boolean isStatusReset(){
        return state == 2;
    }

    public boolean isReturnBike(){
        return state == 3;
    }

    public boolean isRecordSuccess() {
        return state == 4;
    }

    public boolean isRecordError(){
        return state == 5;
    }

    public boolean isMessage(){
        return state == 6;
    }

    public boolean isScanRunning(){
        return state == 7;
    }

    public boolean isConnectStart(){
        return state == 8;
    }

    public boolean isScanStopped(){
        return state == 9;
    }

    public boolean isConnecting(){
        return state == 10;
    }

    public boolean isReturnReady(){
        return state == 11;
    }

    public String getText() {
        return text;
    }
}
