/*
 * The stored user profile, which holds the name, cell number, activation code, email, gender and
 * birth date as strings. Every field has both a getter and a setter, except birthDate, which has
 * only a setter.
 */
package com.norrivex.zavosh.sepita.model;

/**
 * The signed-in user as stored in preferences; its cell number and activation code are the login
 * credentials.
 */
public class UserObject {

    private String fullName;
    private String cellNumber;
    /**
     * Together with the cell number, this code is the stored login credential, so clearing or
     * changing it affects how the user logs in.
     */
    private String activationCode;
    private String email;
    private String gender;
    /**
     * There is no getter for the birth date, so only reflection can read it back.
     */
    private String birthDate;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCellNumber() {
        return cellNumber;
    }

    public void setCellNumber(String cellNumber) {
        this.cellNumber = cellNumber;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }
}
