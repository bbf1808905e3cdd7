/*
 * Pairs a problem label with a checked flag that starts false and is changed by setChecked as the
 * user picks items.
 */
package com.dallevan.dc.beans;

/**
 * 反馈问题类别及其选中状态（客户端列表项）。
 */
public class FeedbackBean {
    private String problem;
    private boolean checked;

    public FeedbackBean(String problem) {
        this.problem = problem;
    }

    public String getProblem() {
        return problem;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
