package com.quanevo.bfg.placeholder.helpers;

public class helperFuncs {
    public static void showToast(String text) {}
}
