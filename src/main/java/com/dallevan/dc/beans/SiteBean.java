/*
 * An empty Serializable class with only a no-argument constructor; it carries no data.
 */
package com.dallevan.dc.beans;

import java.io.Serializable;

public class SiteBean implements Serializable {

    public SiteBean() {
    }
}
