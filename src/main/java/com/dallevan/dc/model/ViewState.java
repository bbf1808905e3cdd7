package com.dallevan.dc.model;

/**状态值（0-11）及附带文本
 */
public class ViewState {
    private int state;
    private String text;

    /**
     * Text stays null until setText is called, so getText may return null.
     */
    public ViewState(int state) {
        this.state = state;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Each isStateN tests one exact value; a state outside 0-11 makes every one of them false.
     */
    public boolean isState0(){
        return state == 0;
    }

    public boolean isState1(){
        return state == 1;
    }

    public boolean isState2(){
        return state == 2;
    }

    public boolean isState3(){
        return state == 3;
    }

    public boolean isState4() {
        return state == 4;
    }

    public boolean isState5(){
        return state == 5;
    }

    public boolean isState6(){
        return state == 6;
    }

    public boolean isState7(){
        return state == 7;
    }

    public boolean isState8(){
        return state == 8;
    }

    public boolean isState9(){
        return state == 9;
    }

    public boolean isState10(){
        return state == 10;
    }

    public boolean isState11(){
        return state == 11;
    }

    public String getText() {
        return text;
    }
}
