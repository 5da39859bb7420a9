/*
 * Plain holder pairing one apiFramework string with a list of protocol strings; it has no behavior
 * of its own.
 */
package com.obleno.adinfo.filter.vo;

import java.util.ArrayList;

public class AdMatch {
    public String apiFramework;
    public ArrayList<String> protocol;
}
