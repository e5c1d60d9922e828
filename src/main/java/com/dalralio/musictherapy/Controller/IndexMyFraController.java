/*
 * Declares one static method whose empty body makes every call do nothing.
 */
package com.dalralio.musictherapy.Controller;

/**
 * 首页 MyFragment  Controller
 */
public class IndexMyFraController {

    public static void getMessageimData(final String Url, String failMsg, final int myLoadType) {
    }
}
