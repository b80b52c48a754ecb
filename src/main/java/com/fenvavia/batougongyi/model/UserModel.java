/*
 * Plain holder for an account and a password string, both null until set, exposed through getters
 * and setters.
 */
package com.fenvavia.batougongyi.model;

public class UserModel {
    private String account;
    private String password;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
