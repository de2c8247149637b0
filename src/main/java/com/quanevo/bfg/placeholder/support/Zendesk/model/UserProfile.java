package com.quanevo.bfg.placeholder.support.Zendesk.model;

public class UserProfile {
    public String getName() { return ""; }

    public String getEmail() { return ""; }
}
