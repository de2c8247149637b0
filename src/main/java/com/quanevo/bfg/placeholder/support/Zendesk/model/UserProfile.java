/*
 * An immutable name and email pair that Global.Storage writes and reads back.
 */
package com.quanevo.bfg.placeholder.support.Zendesk.model;

public class UserProfile {
    private final String m_Name;
    private final String m_Email;

    public UserProfile(String name, String email) {
        m_Name = name;
        m_Email = email;
    }

    public String getName() { return m_Name; }

    public String getEmail() { return m_Email; }
}
