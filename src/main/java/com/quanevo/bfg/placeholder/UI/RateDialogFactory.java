package com.quanevo.bfg.placeholder.UI;

public class RateDialogFactory {
    public void StartRateDialogActivity() {}
}
