/*
 * Checks that PayResult picks resultStatus, memo and result out of Alipay's answer by key and not
 * by position. It also checks that a result value containing its own braces is kept whole.
 */
package com.dallevan.dc.wallet;

import static org.junit.Assert.assertEquals;

import com.dallevan.dc.beans.PayResult;

import org.junit.Test;

/** The Alipay answer the pay screens branch on: resultStatus={..};memo={..};result={..}. */
public class PayResultTest {

    @Test
    public void parsesEachFieldWhateverItsPlace() {
        // Empty braces, as in result={}, come back as an empty string, not null.
        PayResult cancelled = new PayResult("resultStatus={6001};memo={用户取消};result={}");
        assertEquals("6001", cancelled.getResultStatus());
        assertEquals("用户取消", cancelled.getMemo());
        assertEquals("", cancelled.getResult());

        // The fields are in a different order here, and result holds a nested {x}. The whole inner
        // text up to the outer closing brace must survive.
        PayResult paid = new PayResult("memo={};result={out_trade_no=1&total_amount=199.00&sign={x}};resultStatus={9000}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("out_trade_no=1&total_amount=199.00&sign={x}", paid.getResult());
    }
}
