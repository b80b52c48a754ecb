/*
 * Plain data holder for registration details, all kept as strings with a getter and setter each.
 * Two constructors fill different subsets: one takes account, password, phone, type and flag, the
 * other takes the profile fields plus password, phone, type, flag and user id but no account.
 * Fields a constructor doesn't take stay null until set.
 */
package com.fenvavia.batougongyi.model;

public class RegisterModel {
    private String account;
    private String password;
    private String tel;
    private String type;
    private String flag;
    private String userName;
    private String userSex;
    private String userCard;
    private String usclassName;
    private String zzmmName;
    private String userAdressStr;
    private String userId;

    /**
     * Leaves every field null, for filling through the setters.
     */
    public RegisterModel() {
    }

    /**
     * Fills only account, password, tel, type and flag; the profile fields and user id stay null.
     */
    public RegisterModel(String account, String password, String tel, String type, String flag) {
        this.account = account;
        this.password = password;
        this.tel = tel;
        this.type = type;
        this.flag = flag;
    }

    /**
     * Arguments do not follow field order: userSex comes between type and flag, so callers must
     * match this signature exactly. account is left null.
     */
    public RegisterModel(String userName, String password, String tel, String type, String userSex, String flag, String userCard, String usclassName, String zzmmName, String userAdressStr, String userId) {
        this.userName = userName;
        this.password = password;
        this.tel = tel;
        this.type = type;
        this.userSex = userSex;
        this.flag = flag;
        this.userCard = userCard;
        this.usclassName = usclassName;
        this.zzmmName = zzmmName;
        this.userAdressStr = userAdressStr;
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getUserCard() {
        return userCard;
    }

    public void setUserCard(String userCard) {
        this.userCard = userCard;
    }

    public String getUsclassName() {
        return usclassName;
    }

    public void setUsclassName(String usclassName) {
        this.usclassName = usclassName;
    }

    public String getZzmmName() {
        return zzmmName;
    }

    public void setZzmmName(String zzmmName) {
        this.zzmmName = zzmmName;
    }

    public String getUserAdressStr() {
        return userAdressStr;
    }

    public void setUserAdressStr(String userAdressStr) {
        this.userAdressStr = userAdressStr;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
